package mp3;

import audio.BitStream;
import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import mp3.FrameDecoder.FrameHeader;
import mp3.FrameDecoder.ReadState;

/**
 * Gathers the bytes of an MPEG audio stream into whole frames and decodes one frame a call into PCM:
 * Layer I through HuffmanBlockDecoder, Layers II and III through jlayer's decoder. A read returns
 * 0 when it put out a frame, 1 when it needs more bytes, -1 when the frame could not be decoded.
 */
public class FrameSource {
    /**
     * Shared by every stream this source decodes, so the derived scale table is built only once.
     */
    private final Tables tables = new Tables();
    private Synthesizer synthesizer;
    private HuffmanBlockDecoder layerOne;
    /**
     * Reads from the header's own BitStream, the same object the scanning code skips through.
     */
    private Bitstream frames;
    private Decoder decoder;

    /** A new stream, which this source decodes from now on. */
    public FrameHeader getHeader() {
        FrameHeader hdr = new FrameHeader();
        hdr.bitStream = new BitStream();
        applyHeader(hdr);
        return hdr;
    }

    /** Decodes the stream of hdr from now on, with filters that start afresh. */
    public void applyHeader(FrameHeader hdr) {
        synthesizer = new Synthesizer();
        layerOne = new HuffmanBlockDecoder(tables, synthesizer);
        // Made while nothing can be read, so that the library reads nothing ahead
        frames = new Bitstream(hdr.bitStream);
        decoder = new Decoder();
        decoder.setOutputBuffer(synthesizer);
    }

    public int readSamples(FrameHeader hdr, byte[] src, int off, int len, float[] dest, int destOff, ReadState state) {
        return read(hdr, src, off, len, dest, destOff, state, false);
    }

    /** As readSamples, with the samples rounded and held to 16 bits. */
    public int readBufferedSamples(FrameHeader hdr, byte[] src, int off, int len, float[] dest, int destOff, ReadState state) {
        return read(hdr, src, off, len, dest, destOff, state, true);
    }

    private int read(FrameHeader hdr, byte[] src, int off, int len, float[] dest, int destOff, ReadState state, boolean clip) {
        BitStream in = hdr.bitStream;
        // Appending first lets a frame split across calls be finished by later calls. A return of
        // 1 keeps the partial bytes for next time.
        in.append(src, off, len);
        int frameBytes = 0;
        while (true) {
            // Resyncs one byte at a time: any 4 bytes that fail the header checks cost a one-byte
            // slide forward.
            while (in.size() >= 4 && (frameBytes = readHeader(hdr, in)) == 0) {
                in.skip(1);
            }
            // Fewer than 4 bytes cannot hold a header, so they wait for the next chunk.
            if (in.size() < 4) {
                return 1;
            }
            // The size, less its 4 header bytes, of the frame whose header is read; FrameDecoder tells the bitrate from it
            hdr.headerFrameSize = frameBytes - 4;
            // The whole frame must be held before decoding: 417 bytes, for example, for an
            // unpadded 128 kbit/s 44.1 kHz Layer III frame.
            if (in.size() < frameBytes) {
                return 1;
            }
            // Tag frames are skipped and scanning goes on, while any other frame leaves the loop
            // to be decoded.
            if (!readInfoFrame(hdr, in, frameBytes)) {
                break;
            }
            in.skip(frameBytes);
        }
        GranuleParams gp = hdr.granuleParams;
        synthesizer.clip = clip;
        // bytesRead counts from the start of dest, so destOff in floats becomes bytes: destOff 256
        // gives 1024.
        state.bytesRead = destOff * Float.BYTES;
        if (gp.layer == 1) {
            hdr.frameData = new byte[frameBytes];
            in.limit(frameBytes);
            in.read(hdr.frameData, 0, frameBytes);
            hdr.frameDataOffset = 0;
            hdr.bitPosition = hdr.crcProtected ? 48 : 32;
            layerOne.decodeBlock(hdr, dest, state);
        } else {
            in.limit(frameBytes);
            try {
                Header h = frames.readFrame();
                // A null header means jlayer found no frame in the bytes it was given, so the
                // frame is reported as undecodable.
                if (h == null) {
                    return -1;
                }
                // Interleaving follows the channel count that readHeader parsed for this frame.
                synthesizer.setOutput(dest, destOff, gp.channels);
                decoder.decodeFrame(h, frames);
                // The first-channel cursor ends just past the last sample written, so it gives the
                // end position in bytes.
                state.bytesRead = synthesizer.position() * Float.BYTES;
            } catch (JavaLayerException e) {
                return -1;
            } finally {
                // Runs on every path, the early -1 included, so the next readFrame does not start
                // in the middle of a frame.
                frames.closeFrame();
            }
        }
        // The size, less its 4 header bytes, of the last frame decoded; FrameDecoder tells the bitrate from it
        hdr.decodedFrameSize = frameBytes - 4;
        // Cleared so the header size of a frame already decoded does not linger.
        hdr.headerFrameSize = 0;
        return 0;
    }

    // The length of the frame whose header starts the bytes held, having put its values in hdr; 0 if none starts there
    private int readHeader(FrameHeader hdr, BitStream in) {
        // The four bytes form the header big-endian, with the first byte highest.
        int h = in.byteAt(0) << 24 | in.byteAt(1) << 16 | in.byteAt(2) << 8 | in.byteAt(3);
        // Version bits: 3 is MPEG-1, 2 is MPEG-2, 0 is MPEG-2.5 and 1 is reserved. Layer bits 3, 2
        // and 1 map to layers 1, 2 and 3, and 0 maps to the rejected layer 4.
        int version = h >>> 19 & 3;
        int layer = 4 - (h >>> 17 & 3);
        int bitrateIndex = h >>> 12 & 15;
        int rateIndex = h >>> 10 & 3;
        // The top 11 bits must all be set (frame sync). A reserved version or layer, a free-format
        // or invalid bitrate index, and the reserved sample-rate index are all refused.
        if ((h & 0xFFE00000) != 0xFFE00000 || version == 1 || layer == 4 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        GranuleParams gp = hdr.granuleParams;
        gp.versionIndex = version == 3 ? 0 : 1;
        // Example: MPEG-2 with rate bits 1 gives index 4, which is 24000 Hz.
        gp.sampleRateIndex = rateIndex + (version == 3 ? 0 : version == 2 ? 3 : 6);
        gp.layer = layer;
        gp.bitrateIndex = bitrateIndex;
        gp.mode = h >>> 6 & 3;
        gp.modeExtension = h >>> 4 & 3;
        gp.channels = gp.mode == 3 ? 1 : 2;
        gp.subbandLimit = 32;
        // The protection bit is 0 when a CRC follows the header.
        hdr.crcProtected = (h >>> 16 & 1) == 0;
        int padding = h >>> 9 & 1;
        int bitsPerSecond = Tables.bitrates[gp.versionIndex][layer - 1][bitrateIndex] * 1000;
        int rate = Tables.sampleRates[gp.sampleRateIndex];
        if (layer == 1) {
            return (12 * bitsPerSecond / rate + padding) * 4;
        }
        // Layer III at MPEG-2 and 2.5 holds half as many samples per frame, hence 72. For example,
        // 64 kbit/s at 22050 Hz gives 208 bytes plus padding.
        return (layer == 3 && gp.versionIndex == 1 ? 72 : 144) * bitsPerSecond / rate + padding;
    }

    // A Layer III frame holding a Xing or Info tag carries no audio, but the stream's frame count and
    // the encoder's delay and padding, which FrameDecoder hands on
    private boolean readInfoFrame(FrameHeader hdr, BitStream in, int frameBytes) {
        GranuleParams gp = hdr.granuleParams;
        // The tag sits right after the side information, whose size depends on version and
        // channels. For MPEG-1 stereo that is 32 bytes, so the tag starts at byte 36.
        int pos = 4 + (gp.versionIndex == 0 ? (gp.channels == 1 ? 17 : 32) : (gp.channels == 1 ? 9 : 17));
        // Refuses non-Layer III frames and frames too short to hold the tag id and flags.
        if (gp.layer != 3 || pos + 8 > frameBytes || !(isTag(in, pos, "Xing") || isTag(in, pos, "Info"))) {
            return false;
        }
        int flags = readInt(in, pos + 4);
        pos += 8;
        if ((flags & 1) != 0) {
            hdr.totalFrames = readInt(in, pos);
            pos += 4;
        }
        // Flag 2 adds a 4-byte count, flag 4 a 100-entry table and flag 8 a 4-byte value. Only
        // their sizes matter here, to reach the encoder tag.
        pos += ((flags & 2) != 0 ? 4 : 0) + ((flags & 4) != 0 ? 100 : 0) + ((flags & 8) != 0 ? 4 : 0);
        // The encoder's tag follows: 12 bits of delay and 12 of padding from its 21st byte on
        pos += 21;
        // Delay and padding are read only when the frame reaches that far; otherwise the header
        // keeps whatever it held.
        if (pos + 3 <= frameBytes) {
            // Example: bytes 2, 0x41, 0x20 give delay 2<<4 | 4 = 36 and padding 1<<8 | 0x20 = 288.
            hdr.encoderDelay = in.byteAt(pos) << 4 | in.byteAt(pos + 1) >> 4;
            hdr.encoderPadding = (in.byteAt(pos + 1) & 15) << 8 | in.byteAt(pos + 2);
        }
        return true;
    }

    private static boolean isTag(BitStream in, int pos, String tag) {
        for (int i = 0; i < 4; i++) {
            // Compares byte values with characters exactly, so the match is case-sensitive.
            if (in.byteAt(pos + i) != tag.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static int readInt(BitStream in, int pos) {
        return in.byteAt(pos) << 24 | in.byteAt(pos + 1) << 16 | in.byteAt(pos + 2) << 8 | in.byteAt(pos + 3);
    }
}
