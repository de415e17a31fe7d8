package com.ralderel.cafecore.text;

/**
 * Fixed tables with 100 per dot, 300 per dash and 100 between elements. These are the same values
 * MorseCode produces at 12 wpm.
 */
class MorseCodeConverter
{
    private static final long[] elementTiming = new long[] 
    {
        100
    };

    private static final long[] symbolTimings = new long[]
    { 
        100, 100, 300, 
        100, 100, 100, 300, 
        100, 100, 100, 300 
    };

    /**
     * Rows are indexed by digit value, so row 0 is '0' (five dashes) and row 5 is '5' (five dots).
     */
    private static final long[][] digitTimings = new long[][] 
    {
        { 300, 100, 300, 100, 300, 100, 300, 100, 300 }, 
        { 100, 100, 300, 100, 300, 100, 300, 100, 300 }, 
        { 100, 100, 100, 100, 300, 100, 300, 100, 300 }, 
        { 100, 100, 100, 100, 100, 100, 300, 100, 300 },
        { 100, 100, 100, 100, 100, 100, 100, 100, 300 }, 
        { 100, 100, 100, 100, 100, 100, 100, 100, 100 }, 
        { 300, 100, 100, 100, 100, 100, 100, 100, 100 },
        { 300, 100, 300, 100, 100, 100, 100, 100, 100 }, 
        { 300, 100, 300, 100, 300, 100, 100, 100, 100 }, 
        { 300, 100, 300, 100, 300, 100, 300, 100, 100 } 
    };

    /**
     * One row per letter from A to Z in order. Each row starts with a tone and alternates tone and
     * silence, with no leading or trailing gap stored.
     */
    private static final long[][] letterTimings = new long[][] 
    {
        { 100, 100, 300 },                          // A
        { 300, 100, 100, 100, 100, 100, 100 },      // B
        { 300, 100, 100, 100, 300, 100, 100 },      // C
        { 300, 100, 100, 100, 100 },                // D
        { 100 },                                    // E
        { 100, 100, 100, 100, 300, 100, 100 },      // F
        { 300, 100, 300, 100, 100 },                // G
        { 100, 100, 100, 100, 100, 100, 100 },      // H
        { 100, 100, 100 },                          // I
        { 100, 100, 300, 100, 300, 100, 300 },      // J
        { 300, 100, 100, 100, 300 },                // K
        { 100, 100, 300, 100, 100, 100, 100 },      // L
        { 300, 100, 300 },                          // M
        { 300, 100, 100 },                          // N
        { 300, 100, 300, 100, 300 },                // O
        { 100, 100, 300, 100, 300, 100, 100 },      // P
        { 300, 100, 300, 100, 100, 100, 300 },      // Q
        { 100, 100, 300, 100, 100 },                // R
        { 100, 100, 100, 100, 100 },                // S
        { 300 },                                    // T
        { 100, 100, 100, 100, 300 },                // U
        { 100, 100, 100, 100, 300 },                // V
        { 100, 100, 300, 100, 300 },                // W
        { 300, 100, 100, 100, 100, 100, 300 },      // X
        { 300, 100, 100, 100, 300, 100, 300 },      // Y
        { 300, 100, 300, 100, 100, 100, 100 },      // Z
    };
}
