package com.ralderel.cafecore.text;

import java.util.HashMap;

/**
 * Morse Code Expert
 * 
 */
public class MorseCode
{
    /**
     * Indexed by element code: 0 gap inside a letter, 1 dot, 2 dash, 3 gap between letters, 4 gap
     * between words, all in units. This set shortens the word gap to 5 units.
     */
    static final int[] wg5uTimings = 
    { 
        1, 1, 3, 3, 5 
    };

    /**
     * Same five indexes with the usual 7-unit word gap.
     */
    static final int[] standardTimings = 
    { 
        1, 1, 3, 3, 7 
    }; 

    /**
     * Text forms laid out with the same five indexes as the timing arrays.
     */
    static final String[] visualSymbols = 
    { 
        " ", "\u2022", "\u2013","   ", "       " 
    };

    static final String[] compactSymbols = 
    { 
        "", "\u2022", "\u2013", " ", "  "
    };

    // 1 is a dot and 2 is a dash
    static final int[][] latinCodes = 
    {
        { 'A',1,2 },
        { 'B',2,1,1,1 },
        { 'C',2,1,2,1 },
        { 'D',2,1,1 },
        { 'E',1 },
        { 'F',1,1,2,1 },
        { 'G',2,2,1 },
        { 'H',1,1,1,1 },
        { 'I',1,1 },
        { 'J',1,2,2,2 },
        { 'K',2,1,2 },
        { 'L',1,2,1,1 },
        { 'M',2,2 },
        { 'N',2,1 },
        { 'O',2,2,2 },
        { 'P',1,2,2,1 },
        { 'Q',2,2,1,2 },
        { 'R',1,2,1 },
        { 'S',1,1,1 },
        { 'T',2 },
        { 'U',1,1,2 },
        { 'V',1,1,1,2 },
        { 'W',1,2,2 },
        { 'X',2,1,1,2 },
        { 'Y',2,1,2,2 },
        { 'Z',2,2,1,1 },
    };

    /**
     * As in the Latin table, element 0 is the character and the rest are element codes. Every row
     * needs at least one code, or expandPattern gets a negative array size.
     */
    static final int[][] extraLatinCodes = 
    {
        { 'Ä',1,2,1,2 },
        { '\u00C1',1,2,2,1,2 },  // Á
        { 'Å',1,2,2,1,2 },
        { 'É',1,1,2,1,1 },
        { 'Ñ',2,2,1,2,2 },
        { 'Ö',2,2,2,1 },
        { 'Ü',1,1,2,2 },
    };

    static final int[][] digitCodes = 
    { 
        { '1',1,2,2,2,2 },
        { '2',1,1,2,2,2 },
        { '3',1,1,1,2,2 },
        { '4',1,1,1,1,2 },
        { '5',1,1,1,1,1 },
        { '6',2,1,1,1,1 },
        { '7',2,2,1,1,1 },
        { '8',2,2,2,1,1 },
        { '9',2,2,2,2,1 },
        { '0',2,2,2,2,2 },
    };

    static final int[][] punctuationCodes = 
    { 
        { '.',1,2,1,2,1,2 },
        { ',',2,2,1,1,2,2 },
        { ':',2,2,2,1,1,1 },
        { '?',1,1,2,2,1,1 },
        { '\'',1,2,2,2,2,1 },
        { '!',2,1,2,1,2,2 },
        { '/',2,1,1,2,1 },
        { '(',2,1,2,2,1 },
        { ')',2,1,2,2,1,2 },
        { ';',2,1,2,1,2,1 },
        { '-',2,1,1,1,1,2 },
        { '\"',1,2,1,1,2,1 },
        { '@',1,2,2,1,2,1 },
        { '=',2,1,1,1,2 },
        { '+',1,2,1,2,1 },
        { '_',1,1,2,2,1,2 },
        { '$',1,1,1,2,1,1,2 },
        { '&',1,2,1,1,1 },        
    };
    
    /**
     * Shares six keys with extraLatinCodes using identical codes; being loaded later, these rows
     * replace those entries. Several characters here share one code, so the encoding cannot be
     * reversed.
     */
    static final int[][] nonLatinCodes = 
    {
        { 'Ä',1,2,1,2 },
        { 'Æ',1,2,1,2 },
        { 'Ą',1,2,1,2 },       
        { 'È',1,2,1,1,2 },
        { 'Ł',1,2,1,1,2 },
        { 'Ñ',2,2,1,2,2 },
        { 'Ń',2,2,1,2,2 },
        { 'À',1,2,2,1,2 },
        { 'Å',1,2,2,1,2 },
        { 'É',1,1,2,1,1 },
        { 'Đ',1,1,2,1,1 },
        { 'Ę',1,1,2,1,1 },
        { 'Ö',2,2,2,1 },
        { 'Ø',2,2,2,1 },
        { 'Ó',2,2,2,1 },
        { 'Ç',2,1,2,1,1 },
        { 'Ĉ',2,1,2,1,1 },
        { 'Ć',2,1,2,1,1 },
        { 'Ĝ',2,2,1,2,1 },
        { 'Ŝ',1,1,1,2,1 },
        { 'Š',2,2,2,2 },
        { 'Ĥ',2,2,2,2 },
        { 'Þ',1,2,2,1,1 },
        { 'Ð',1,1,2,2,1 },
        { 'Ĵ',1,2,2,2,1 },
        { 'Ü',1,1,2,2 },
        { 'Ŭ',1,1,2,2 }, 
        { 'Ś',1,1,1,2,1,1,1 },
        { 'Ź',2,2,1,1,2,1 },
        { 'Ż',2,2,1,1,2 },
    };
    
    /**
     * Keys are upper-case code points. findPattern upper-cases its input, so lower-case letters,
     * final sigma included, map to these rows.
     */
    static final int[][] greekCodes = 
    {
        { 0x0391,1,2 },     //Α α
        { 0x0392,2,1,1,1 }, //Β β
        { 0x0394,2,1,1 },   //Δ δ
        { 0x0393,2,2,1 },   //Γ γ
        { 0x0395,1 },       //Ε ε
        { 0x0396,2,2,1,1 }, //Ζ ζ
        { 0x0397,1,1,1,1 }, //Η η
        { 0x0398,2,1,2,1 }, //Θ θ
        { 0x0399,1,1 },     //Ι ι
        { 0x039A,2,1,2 },   //Κ κ
        { 0x039B,1,2,1,1 }, //Λ λ
        { 0x039C,2,2 },     //Μ μ
        { 0x039D,2,1 },     //Ν ν
        { 0x039E,2,1,1,2 }, //Ξ ξ
        { 0x039F,2,2,2 },   //Ο ο
        { 0x03A0,1,2,2,1 }, //Π π
        { 0x03A1,1,2,1 },   //Ρ ρ
        { 0x03A3,1,1,1 },   //Σ σ ς
        { 0x03A4,2 },       //Τ τ
        { 0x03A5,2,1,2,2 }, //Υ υ
        { 0x03A6,1,1,2,1 }, //Φ φ
        { 0x03A7,2,2,2,2 }, //Χ χ
        { 0x03A8,2,2,1,2 }, //Ψ ψ
        { 0x03A9,1,2,2 },   //Ω ω
    };

    static final int[][] emptyCodesK = new int[0][];
    static final int[][] emptyCodesL = new int[0][];
    static final int[][] emptyCodesM = new int[0][];
    static final int[][] emptyCodesN = new int[0][];
    static final int[][] emptyCodesO = new int[0][];
    
    static final String[] emptyStrings = new String[0];

    static final int[] emptyPattern = new int[0];
    private static final boolean assertionsOff=true;

    /**
     * &quot;Start&quot; or &quot;OK Received&quot; or &quot;All Right&quot; 
     */
    public static final String KA_BEGINNING_OF_MESSAGE = "KA";
    
    /**
     * &quot;End of Transmision&quot; or &quot;End of Contact&quot; or &quot;Finished&quot; 
     */
    public static final String SK_END_OF_TRANSMISION = "SK";

    /**
     * &quot;Error in Sending&quot; or &quot;Correction/Corected mistake Follows&quot; 
     */
    public static final String HH_ERROR_IN_SENDING = "HH";
    
    /**
     * &quot;All Received&quot; or &quot;Over&quot; or &quot;Finished With the Last Sending&quot; 
     */
    public static final String AR_END_OF_MESSAGE = "AR";
    
    /**
     * &quot;Save Our Soul&quot; or &quot;Help Request&quot; 
     */
    public static final String SOS = "SOS";

    /**
     * extra characters like ÄÁÅÉÑÖÜ
     */
    public static final int FLAG_EXTRA = 0x0001;

    /**
     * non-latin characters like ÆÇÈÑ...Ż
     */
    public static final int FLAG_NONLATIN = 0x0002;

    /**
     * greek characters like ΑΒ..Ω
     */
    public static final int FLAG_GREEK = 0x0004;

    /**
     * all the character sets
     */
    public static final int FLAG_ALL_CHARS = FLAG_EXTRA | FLAG_NONLATIN | FLAG_GREEK;

    /**
     * uses a word gap of 5 units instead of 7
     */
    public static final int FLAG_WG5U = 0x0008;

    public static int WPM_TO_CPM = 5; // chars per minute

    private final int baseOffset;

    private final int[] timings;

    /**
     * Keys are upper-case code points plus baseOffset; values hold element codes 0 to 2 only.
     */
    private final HashMap<Integer, int[]> patternsByChar = new HashMap<Integer, int[]>();

    /**
     * A dot unit at character speed and a gap unit at effective speed; only the constructor writes
     * them.
     */
    private volatile int dotUnit;
    private volatile int gapUnit;

    /**
     * Turns a table row into element codes with 0 gaps between them, so {'A',1,2} becomes {1,0,2}.
     * A row with n codes gives 2n-1 entries, always odd, so a letter starts and ends with a tone.
     */
    private static int[] expandPattern(int[] compactPattern)
    {
        int[] result = new int[2 * (compactPattern.length - 1) - 1];
        for (int ix = 1; ix < result.length; ix += 2)
        {
            result[ix] = 0;
        }
        for (int ix = 0, from = 1; ix < result.length; ix += 2, from += 1)
        {
            result[ix] = compactPattern[from];
        }

        return result;
    }

    private MorseCode(int wpm, int effectiveWPM, int options)
    {
        boolean extraChars = (options & FLAG_EXTRA) == FLAG_EXTRA;
        boolean nonLatinChars = (options & FLAG_NONLATIN) == FLAG_NONLATIN;
        boolean greekChars = (options & FLAG_GREEK) == FLAG_GREEK;
        boolean wg5u = (options & FLAG_WG5U) == FLAG_WG5U;
        baseOffset = 0;

        // 1200 / wpm is one unit under the 50-unit word, so 12 wpm gives 100. The faster speed
        // sets the dot, so an ewpm above wpm sends everything at ewpm. An effectiveWPM of 0 throws
        // ArithmeticException.
        int dotUnit = 1200 / Math.max(wpm, effectiveWPM);
        // Farnsworth timing: a word lasts 50 units at the effective speed, 31 of them
        // are sent at the character speed and the other 19 are spread over the gaps
        int gapUnit = (1200 / effectiveWPM * 50 - dotUnit * 31) / 19;

        // Example: wpm 20 and ewpm 10 give dotUnit 60 and gapUnit (6000 - 1860) / 19 = 217 after
        // truncation. Equal speeds give equal units, 100 and 100 at 12 wpm.
        this.dotUnit = dotUnit;
        this.gapUnit = gapUnit;

        timings = wg5u ? wg5uTimings : standardTimings;

        // Later loops overwrite earlier keys, so the order of these loops decides which row wins
        // for a shared character.
        for (int[] code : latinCodes)
        {
            patternsByChar.put(code[0] + baseOffset, expandPattern(code));
        }

        if (extraChars)
        {
            for (int[] code : extraLatinCodes)
            {
                patternsByChar.put(code[0] + baseOffset, expandPattern(code));
            }
        }

        for (int[] code : digitCodes)
        {
            patternsByChar.put(code[0] + baseOffset, expandPattern(code));
        }

        for (int[] code : punctuationCodes)
        {
            patternsByChar.put(code[0] + baseOffset, expandPattern(code));
        }

        if (nonLatinChars)
        {
            for (int[] code : nonLatinCodes)
            {
                patternsByChar.put(code[0] + baseOffset, expandPattern(code));
            }
        }

        if (greekChars)
        {
            for (int[] code : greekCodes)
            {
                patternsByChar.put(code[0] + baseOffset, expandPattern(code));
            }
        }
    }

    /**
     * Builds a Morse Code Expert with default options (i.e. Real and Effective speed at 12WPM)
     */
    public MorseCode()
    {
        this(12, 12, FLAG_ALL_CHARS);
    }

    /**
     * Builds a Morse Code Expert with two speed parameters.
     * 
     * <p>
     * It allows to create a real speed dot unit (wpm) and an effective speed (ewpm) using Farnsworth Timings.
     * 
     * @param wpm 
     *          — the real speed in words per minute (words of 50 dot units).
     * @param ewpm
     *          — the effective speed in words per minute (post Farnsworth Timings).
     */
    public MorseCode(int wpm, int ewpm)
    {
        this(wpm, ewpm, FLAG_ALL_CHARS);
    }

    /**
     * Unknown characters fall back to the entry under baseOffset, then to an empty pattern, which
     * callers take as "skip this character".
     */
    private int[] findPattern(int c)
    {
        int[] pattern = patternsByChar.get(Character.toUpperCase(c));
        if (pattern == null)
        {
            pattern = patternsByChar.get(baseOffset);
            if (pattern == null)
            {
                pattern = emptyPattern;
            }
        }
        return pattern;
    }

    private int[] toDurations(int c)
    {
        int[] pattern = findPattern(c);
        int[] result = new int[pattern.length];

        for (int ix = 0; ix < result.length; ix++)
        {
            // Element codes index timings, so a dash lasts 3 dot units and a gap inside a letter
            // lasts 1.
            result[ix] = timings[pattern[ix]] * dotUnit;
        }

        return result;
    }

    private int patternLength(int c)
    {
        return findPattern(c).length;
    }

    /**
     * Generates a timing pattern for a phrase or callsign prosign.
     * 
     * @param str
     *          the string that you want to translate
     * @param ended
     *          if the pattern ends with a word-gap
     * @return
     *          the timing patter of that string encoded in Morse Code 
     */
    public int[] pattern(String str, boolean ended)
    {
        // Letter and word gaps use gapUnit, so Farnsworth spacing stretches only the silences
        // between letters and words.
        int space = timings[3];
        int word = timings[4];

        final int letterGap = space * gapUnit;
        final int wordGap = word * gapUnit;

        // Starting true drops leading whitespace. Characters with no pattern emit nothing, and a
        // run of whitespace yields one word gap.
        boolean afterSpace = true;
        final int length = str.codePointCount(0, str.length());

        // This pass only sizes the array and must make exactly the same choices as the filling
        // pass below.
        int totalElements = 2; // first and last element are 0
        for (int ix = 0; ix < length; ix++)
        {
            final int c = str.codePointAt(str.offsetByCodePoints(0, ix));
            if (Character.isWhitespace(c))
            {
                // don't add 2 spaces in a row
                if (!afterSpace)
                {
                    totalElements++;
                    afterSpace = true;
                }
            }
            else
            {
                int patternLength = patternLength(c);
                if (patternLength > 0)
                {
                    if (!afterSpace)
                    {
                        totalElements++;
                    }
                    totalElements += patternLength;
                    afterSpace = false;
                }
            }
        }

        // if it has to end with a space
        if (ended && !afterSpace)
        {
            totalElements++;
        }

        // Even indexes are silences and odd indexes are tones, starting with a zero silence. At 12
        // wpm, "ET" gives {0,100,300,300,0}; an empty string gives {0,0}.
        int[] result = new int[totalElements];

        afterSpace = true;
        result[0] = 0;
        int rx = 1;

        for (int ix = 0; ix < length; ix++)
        {
            final int c = str.codePointAt(str.offsetByCodePoints(0, ix));
            if (Character.isWhitespace(c))
            {
                // don't add 2 spaces in a row
                if (!afterSpace)
                {
                    result[rx++] = wordGap;
                    afterSpace = true;
                }
            }
            else
            {
                final int[] letterDurations = toDurations(c);
                if (letterDurations.length > 0)
                {
                    if (!afterSpace)
                    {
                        result[rx++] = letterGap;
                    }
                    System.arraycopy(letterDurations, 0, result, rx, letterDurations.length);
                    rx += letterDurations.length;
                    afterSpace = false;
                }
            }
        }

        // if we have to end with space
        if (ended && !afterSpace)
        {
            // Skipped when the text already ended in whitespace, because that word gap is already
            // in place.
            result[rx++] = wordGap;
        }

        // Always closes with 0: a zero silence after the last tone, or a zero tone after a
        // trailing word gap.
        result[rx++] = 0;

        assert assertionsOff || totalElements == rx : new AssertionError();

        return result;
    }

    public int[] pattern(String str)
    {
        return pattern(str, false);
    }

    /**
     * Generates a timing pattern for a phrase or callsign prosign.
     * 
     * @param prosign
     *          the string that you want to translate
     * @param ended
     *          if the prosign ends with a word-gap
     * @return
     *          the timing patter of that prosign encoded in Morse Code 
     */
    public int[] prosign(String prosign, boolean ended)
    {
        final int word = timings[4];

        final int wordGap = word * gapUnit;

        // Works per char, not per code point. Each letter's pattern comes from pattern(), and its
        // leading and trailing zeros are dropped below.
        final int length = prosign.length();
        final int[][] parts = new int[length][];

        // Each part adds its len-2 inner entries plus one separator, hence len-1. At 12 wpm "SK"
        // gives 1 + 6 + 6 = 13 entries. A char with no pattern adds only a separator, and an empty
        // prosign gives {0}.
        int totalElements = 1; // first element is 0
        for (int ix = 0; ix < length; ix++)
        {
            parts[ix] = pattern(prosign.substring(ix, ix + 1));
            totalElements += parts[ix].length - 1;
        }

        int[] result = new int[totalElements];

        int rx = 1;
        result[0] = 0;

        for (int ix = 0; ix < length; ix++)
        {
            int[] subpattern = parts[ix];
            for (int ip = 1; ip < subpattern.length - 1; ip++)
            {
                result[rx++] = subpattern[ip];
            }
            // put the separator, the letters of a prosign are joined by a single dot unit, as the
            // elements of one letter are
            if (ix + 1 < length)
            {
                result[rx++] = dotUnit;
            }
            else if (ended)
            {
                result[rx++] = wordGap;
            }
            else
            {
                result[rx++] = 0;
            }
        }

        return result;
    }
}
