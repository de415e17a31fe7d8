/*
 * Plain data holders for per-granule side information. A Granule owns two Channels, and each
 * Channel owns two BlockSideInfo records. The constructors allocate all of them eagerly, so no
 * slot is ever null. The classes have package-private fields and no behavior.
 */
package mp3;

public class DecoderStructs {

    static class BlockSideInfo {
        int part2_3_length;
        int scalefacCompress;
        int blockTypeField;
        int mixedBlock;
        int tableSelect;
        int subblockGain;
        int region0Count;
        int region1Count;
        int preflag;
        int scaleFactorScale;
        int globalGain;
        int sfbShort;
        int sfbLong;
        int sideBits;
        float[] floatBuffer;
        /**
         * The five per-region arrays are fixed at three entries each, and gainBuffers starts with
         * three null rows that must be assigned before use.
         */
        int[] tableSelects = new int[3];
        int[] subblockTables = new int[3];
        int[] regionCounts = new int[3];
        float[][] gainBuffers = new float[3][];
        int[] sfbCounts = new int[3];

        BlockSideInfo() {
        }
    }

    static class Channel {
        BlockSideInfo[] regions = new BlockSideInfo[2];

        public Channel() {
            this.regions[0] = new BlockSideInfo();
            this.regions[1] = new BlockSideInfo();
        }
    }

    static class Granule {
        Channel[] channels = new Channel[2];
        int blockCount;
        int blockType;

        public Granule() {
            this.channels[0] = new Channel();
            this.channels[1] = new Channel();
        }
    }
}
