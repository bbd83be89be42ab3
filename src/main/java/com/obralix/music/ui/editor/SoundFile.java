/*
 * Reads the whole file into memory and fills the frame tables: sampleRate, channels,
 * samplesPerFrame, numFrames, frameGains and frameOffsets. create picks the reader by the file
 * extension. The editor reads the tables through the getters. writeFile, writeMiddleCutFile and
 * writeDuplicatedFile turn frame ranges into byte ranges through frameOffsets and copy those bytes
 * again from inputFile. A listener that stops the read early leaves shorter tables that still
 * agree with each other.
 */
package com.obralix.music.ui.editor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Reads an audio file into frames for the editor, in plain Java: MPEG audio layer III (MPEG 1, 2
 * and 2.5, constant or variable bit rate, ID3v2 header and ID3v1 trailer skipped) and PCM WAV
 * (8 or 16 bit, mono or stereo). For each frame it keeps the byte offset and a gain used to draw
 * the waveform. It writes a slice of frames, or two slices one after the other, to a new file of
 * the same type: MP3 frames are copied as they are, WAV gets a fresh 44-byte header.
 */
public class SoundFile {

    /**
     * Told the fraction read so far; returning false stops reading and keeps what was read.
     */
    public interface ProgressListener {
        /**
         * Called with a fraction in 0..1. Both readers call it once more with 1.0 at the end,
         * whatever it answered before, and ignore that last answer.
         */
        boolean reportProgress(double fraction);
    }

    /**
     * Kbps for MPEG 1 layer III, indexed by the header's 4-bit bitrate index. Entries 0 and 15 are
     * never read, because readMp3 skips those indexes.
     */
    private static final int[] BITRATES_V1_L3 =
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
    /**
     * Kbps for layer III of MPEG 2 and 2.5, indexed the same way.
     */
    private static final int[] BITRATES_V2_L3 =
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};
    /**
     * MPEG 1 rates by the 2-bit rate index. readMp3 halves them for MPEG 2 and quarters them for
     * MPEG 2.5, so 44100 becomes 22050 or 11025. Index 3 is skipped before this table is read.
     */
    private static final int[] SAMPLE_RATES_V1 = {44100, 48000, 32000, 0};

    /**
     * PCM sample frames per waveform frame of a WAV file.
     */
    private static final int WAV_SAMPLES_PER_FRAME = 1024;

    /**
     * Kept so writeParts can reopen the source and copy byte ranges out of it.
     */
    private File inputFile;
    /**
     * "MP3" or "WAV". getFrameByteOffset and writeParts branch on it.
     */
    private String fileType;
    private int sampleRate;
    private int channels;
    /**
     * 1152 for MPEG 1 or 576 for MPEG 2/2.5, taken from the first frame, and WAV_SAMPLES_PER_FRAME
     * for WAV. A frame lasts samplesPerFrame / sampleRate seconds, e.g. 1152 / 44100 ≈ 26 ms.
     */
    private int samplesPerFrame;
    /**
     * For MP3 this is the mean of the per-frame bitrates; for WAV it is the exact PCM rate.
     */
    private int avgBitrateKbps;
    private int numFrames;
    /**
     * One value per frame in 0..255: the MP3 global gain, or the scaled WAV peak.
     */
    private int[] frameGains;
    /**
     * numFrames + 1 entries: the start of each frame, then the end of the last one.
     */
    private int[] frameOffsets;

    // WAV only
    private int bitsPerSample;
    /**
     * Offset of the first sample byte in the data chunk. readWav sets it to -1 before searching
     * for that chunk.
     */
    private int dataStart;
    /**
     * Clamped to the bytes actually present, so a header that claims more than the file holds
     * never indexes past the array.
     */
    private int dataLength;

    /**
     * Throws FileNotFoundException for a missing file, and returns null rather than throwing for
     * an extension other than mp3 or wav. WAV content that does not parse throws IOException from
     * readWav. MP3 content never throws: a file with no valid frame gives numFrames 0.
     */
    public static SoundFile create(String path, ProgressListener listener) throws IOException {
        File f = new File(path);
        if (!f.exists()) {
            throw new java.io.FileNotFoundException(path);
        }
        String ext = getExtension(f.getName());
        SoundFile soundFile = new SoundFile();
        soundFile.inputFile = f;
        if ("mp3".equals(ext)) {
            soundFile.readMp3(readAll(f), listener);
        } else if ("wav".equals(ext)) {
            soundFile.readWav(readAll(f), listener);
        } else {
            return null;
        }
        return soundFile;
    }

    /**
     * The extensions create accepts, lower case.
     */
    public static boolean isSupportedExtension(String name) {
        String ext = getExtension(name);
        return "mp3".equals(ext) || "wav".equals(ext);
    }

    /**
     * The text after the last dot, in lower case. A name without a dot gives "", so "tone" and
     * "tone." are both unsupported.
     */
    private static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * Holds the whole file in memory. If the stream ends early, the bytes not read stay zero.
     */
    private static byte[] readAll(File f) throws IOException {
        long length = f.length();
        // Java arrays are indexed by int, which caps the size of a file that can be read.
        if (length > Integer.MAX_VALUE) {
            throw new IOException("File too large");
        }
        byte[] data = new byte[(int) length];
        try (InputStream in = new FileInputStream(f)) {
            int pos = 0;
            while (pos < data.length) {
                int n = in.read(data, pos, data.length - pos);
                if (n < 0) break;
                pos += n;
            }
        }
        return data;
    }

    public String getFileType() {
        return fileType;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getAvgBitrateKbps() {
        return avgBitrateKbps;
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    /**
     * Absolute offset of a frame in the source file; frame == numFrames gives the end of the
     * audio. WAV frames are not self-contained, so WAV gives -1 (play the whole file).
     */
    public int getFrameByteOffset(int frame) {
        if ("WAV".equals(fileType)) {
            return -1;
        }
        // Out-of-range frames are clamped: -5 gives the first frame's offset, and numFrames + 3
        // gives the end of the audio.
        if (frame < 0) frame = 0;
        if (frame > numFrames) frame = numFrames;
        return frameOffsets[frame];
    }

    // ---- MP3 ----

    private void readMp3(byte[] data, ProgressListener listener) {
        fileType = "MP3";
        // The frame search starts after any ID3v2 tag and stops before any ID3v1 trailer.
        int start = 0;
        // ID3v2 header: "ID3", version, flags, synchsafe size.
        if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            // The size is synchsafe, 7 bits from each byte. Size bytes 00 00 02 01 give (2 << 7) |
            // 1 = 257, so start = 10 + 257 = 267. Flag bit 0x10 adds a 10-byte footer.
            int size = ((data[6] & 0x7F) << 21) | ((data[7] & 0x7F) << 14)
                    | ((data[8] & 0x7F) << 7) | (data[9] & 0x7F);
            start = 10 + size + ((data[5] & 0x10) != 0 ? 10 : 0);
        }
        int end = data.length;
        // ID3v1 trailer: the last 128 bytes start with "TAG".
        if (end - start >= 128 && data[end - 128] == 'T' && data[end - 127] == 'A' && data[end - 126] == 'G') {
            end -= 128;
        }

        // offsets has one slot more than gains, so the end sentinel fits after the last frame.
        // Both arrays double together when full.
        int capacity = 64;
        int[] offsets = new int[capacity + 1];
        int[] gains = new int[capacity];
        int frames = 0;
        long bitrateSum = 0;
        int pos = start;
        int lastReport = 0;
        // End of the last complete frame accepted; it becomes the final frameOffsets entry.
        int audioEnd = start;
        while (pos + 4 <= end) {
            int b0 = data[pos] & 0xFF;
            int b1 = data[pos + 1] & 0xFF;
            int b2 = data[pos + 2] & 0xFF;
            int b3 = data[pos + 3] & 0xFF;
            // No 11-bit frame sync (0xFF, then three set bits): move on one byte and try again.
            // This also steps over junk between frames.
            if (b0 != 0xFF || (b1 & 0xE0) != 0xE0) {
                pos++;
                continue;
            }
            int version = (b1 >> 3) & 3;     // 3 = MPEG 1, 2 = MPEG 2, 0 = MPEG 2.5
            int layer = (b1 >> 1) & 3;       // 1 = layer III
            int bitrateIndex = (b2 >> 4) & 0xF;
            int rateIndex = (b2 >> 2) & 3;
            // A reserved version, a layer other than III, a free or bad bitrate index, or the
            // reserved rate index: treated as a false sync.
            if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                pos++;
                continue;
            }
            boolean mpeg1 = version == 3;
            int bitrate = (mpeg1 ? BITRATES_V1_L3 : BITRATES_V2_L3)[bitrateIndex];
            int rate = SAMPLE_RATES_V1[rateIndex];
            if (version == 2) rate /= 2;
            else if (version == 0) rate /= 4;
            int padding = (b2 >> 1) & 1;
            // Bytes per frame: 144 (MPEG 1) or 72 (MPEG 2/2.5), times the bitrate in bit/s, over
            // the rate, plus the padding byte. At 128 kbps and 44100 Hz this is 18432000 / 44100 =
            // 417, or 418 with padding.
            int frameLength = (mpeg1 ? 144000 : 72000) * bitrate / rate + padding;
            if (pos + frameLength > end) {
                // A truncated last frame is left out.
                break;
            }
            boolean mono = ((b3 >> 6) & 3) == 3;
            // The protection bit is 0 when a 16-bit CRC follows the header, which moves the side
            // info 2 bytes further on.
            boolean crc = (b1 & 1) == 0;
            // Rate, channels and frame size come only from the first frame; later frames do not
            // change them.
            if (frames == 0) {
                sampleRate = rate;
                channels = mono ? 1 : 2;
                samplesPerFrame = mpeg1 ? 1152 : 576;
            }
            if (frames == capacity) {
                capacity *= 2;
                int[] o = new int[capacity + 1];
                System.arraycopy(offsets, 0, o, 0, frames);
                offsets = o;
                int[] g = new int[capacity];
                System.arraycopy(gains, 0, g, 0, frames);
                gains = g;
            }
            offsets[frames] = pos;
            gains[frames] = readGlobalGain(data, pos + 4 + (crc ? 2 : 0), mpeg1, mono, frameLength);
            bitrateSum += bitrate;
            frames++;
            pos += frameLength;
            audioEnd = pos;

            // Reported after each 32 KiB of input. The fraction counts bytes from start, not
            // frames.
            if (listener != null && pos - lastReport > 32 * 1024) {
                lastReport = pos;
                // A false answer stops the scan; the frames already found are kept.
                if (!listener.reportProgress((double) (pos - start) / Math.max(1, end - start))) {
                    break;
                }
            }
        }
        // End sentinel: the end of the last frame, or start when no frame was found. Either way
        // frameOffsets ends up with numFrames + 1 entries.
        offsets[frames] = frames == 0 ? start : audioEnd;
        numFrames = frames;
        frameOffsets = new int[frames + 1];
        System.arraycopy(offsets, 0, frameOffsets, 0, frames + 1);
        frameGains = new int[frames];
        System.arraycopy(gains, 0, frameGains, 0, frames);
        // Integer mean of the frame bitrates; 0 when there are no frames.
        avgBitrateKbps = frames == 0 ? 0 : (int) (bitrateSum / frames);
        // Keeps the frame duration above zero for a file in which no frame was found.
        if (samplesPerFrame == 0) samplesPerFrame = 1152;
        if (listener != null) listener.reportProgress(1.0);
    }

    /**
     * global_gain of granule 0, channel 0, from the side info that follows the header. Bit
     * offsets: MPEG 1 mono 39, stereo 41; MPEG 2/2.5 mono 30, stereo 31. When the side info runs
     * past the frame, the frame size stands in for it.
     */
    private static int readGlobalGain(byte[] data, int sideInfo, boolean mpeg1, boolean mono, int frameLength) {
        // Reads the 8 bits starting at that bit. Two bytes are joined and shifted right by 8 - bit
        // % 8, so bit 41 reads byte sideInfo + 5 with a shift of 7.
        int bit = mpeg1 ? (mono ? 39 : 41) : (mono ? 30 : 31);
        int byteIndex = sideInfo + bit / 8;
        // Two bytes are needed. Near the end of the array the frameLength / 4 fallback applies,
        // capped at 255: 417 gives 104.
        if (byteIndex + 1 >= data.length) {
            return Math.min(255, frameLength >> 2);
        }
        int word = ((data[byteIndex] & 0xFF) << 8) | (data[byteIndex + 1] & 0xFF);
        return (word >> (8 - bit % 8)) & 0xFF;
    }

    // ---- WAV ----

    private void readWav(byte[] data, ProgressListener listener) throws IOException {
        fileType = "WAV";
        // Only the RIFF/WAVE signature is checked here; the chunk walk below decides whether the
        // format is usable.
        if (data.length < 12 || !tag(data, 0, "RIFF") || !tag(data, 8, "WAVE")) {
            throw new IOException("Not a WAV file");
        }
        int pos = 12;
        int format = 0;
        dataStart = -1;
        // Chunks are walked in order up to the data chunk. A fmt chunk placed after data is never
        // reached, so format stays 0 and the check below rejects the file.
        while (pos + 8 <= data.length) {
            int size = le32(data, pos + 4);
            if (tag(data, pos, "fmt ")) {
                format = le16(data, pos + 8);
                channels = le16(data, pos + 10);
                sampleRate = le32(data, pos + 12);
                bitsPerSample = le16(data, pos + 22);
            } else if (tag(data, pos, "data")) {
                dataStart = pos + 8;
                // le32 returns a signed int. The unsigned mask keeps a size above 2^31 positive
                // before it is clamped to the bytes present.
                dataLength = (int) Math.min(size & 0xFFFFFFFFL, data.length - dataStart);
                break;
            }
            // Chunks are padded to an even length, so a 25-byte chunk advances 8 + 25 + 1 = 34
            // bytes.
            pos += 8 + size + (size & 1);
        }
        // Only uncompressed PCM (format 1), mono or stereo, at 8 or 16 bit, passes.
        if (format != 1 || dataStart < 0 || channels < 1 || channels > 2
                || (bitsPerSample != 8 && bitsPerSample != 16) || sampleRate <= 0) {
            throw new IOException("Unsupported WAV format");
        }
        samplesPerFrame = WAV_SAMPLES_PER_FRAME;
        // 44100 Hz stereo at 16 bit gives 44100 * 2 * 16 / 1000 = 1411 kbps.
        avgBitrateKbps = sampleRate * channels * bitsPerSample / 1000;
        int blockAlign = channels * bitsPerSample / 8;
        // A trailing partial sample frame is dropped.
        int totalSamples = dataLength / blockAlign;
        // Rounded up, so the last frame may be short: 44100 samples give 44 frames, and the last
        // holds 44100 - 43 * 1024 = 68 samples.
        int frames = (totalSamples + WAV_SAMPLES_PER_FRAME - 1) / WAV_SAMPLES_PER_FRAME;
        frameGains = new int[frames];
        frameOffsets = new int[frames + 1];
        int done = 0;
        for (int i = 0; i < frames; i++) {
            int first = i * WAV_SAMPLES_PER_FRAME;
            int last = Math.min(totalSamples, first + WAV_SAMPLES_PER_FRAME);
            frameOffsets[i] = dataStart + first * blockAlign;
            int peak = 0;
            for (int s = first; s < last; s++) {
                int at = dataStart + s * blockAlign;
                for (int c = 0; c < channels; c++) {
                    int v;
                    if (bitsPerSample == 8) {
                        // 8-bit samples are unsigned around 128. The distance from 128 is moved to
                        // the 16-bit scale, so 200 gives 72 << 8 = 18432, and the stored gain is
                        // then 18432 >> 7 = 144.
                        v = Math.abs((data[at + c] & 0xFF) - 128) << 8;
                    } else {
                        // 16-bit samples are signed little-endian; the short cast restores the
                        // sign before abs. A peak of 32767 scales to 255.
                        v = Math.abs((short) le16(data, at + 2 * c));
                    }
                    if (v > peak) peak = v;
                }
            }
            // Peak scaled to 0..255, the same range as the MP3 global gain.
            frameGains[i] = Math.min(255, peak >> 7);
            done = i + 1;
            // The listener is asked every 64 frames. A false answer stops the loop after frame i,
            // which is already counted in done.
            if (listener != null && (i & 63) == 63 && !listener.reportProgress((double) (i + 1) / frames)) {
                break;
            }
        }
        numFrames = done;
        // End sentinel: the end of the last frame read, clamped so that a short last frame ends at
        // the last sample.
        frameOffsets[done] = dataStart + Math.min(totalSamples, done * WAV_SAMPLES_PER_FRAME) * blockAlign;
        // Trims both tables to the frames read when the listener stopped early.
        if (done < frames) {
            int[] g = new int[done];
            System.arraycopy(frameGains, 0, g, 0, done);
            frameGains = g;
            int[] o = new int[done + 1];
            System.arraycopy(frameOffsets, 0, o, 0, done + 1);
            frameOffsets = o;
        }
        if (listener != null) listener.reportProgress(1.0);
    }

    /**
     * Compares four ASCII characters. Returns false when they would run past the end of the array.
     */
    private static boolean tag(byte[] d, int at, String t) {
        if (at + 4 > d.length) return false;
        for (int i = 0; i < 4; i++) {
            if (d[at + i] != t.charAt(i)) return false;
        }
        return true;
    }

    /**
     * Unsigned little-endian 16-bit value.
     */
    private static int le16(byte[] d, int at) {
        return (d[at] & 0xFF) | ((d[at + 1] & 0xFF) << 8);
    }

    /**
     * Little-endian. A top byte of 0x80 or more gives a negative int.
     */
    private static int le32(byte[] d, int at) {
        return (d[at] & 0xFF) | ((d[at + 1] & 0xFF) << 8) | ((d[at + 2] & 0xFF) << 16) | ((d[at + 3] & 0xFF) << 24);
    }

    // ---- Writing ----

    /**
     * Frames [startFrame, startFrame + numFrames).
     */
    public void writeFile(File outputFile, int startFrame, int numFrames) throws IOException {
        // A single part.
        writeParts(outputFile, new int[][]{{startFrame, numFrames}});
    }

    /**
     * Frames [start1, start1 + num1) then [start2, start2 + num2): the part between is cut out.
     */
    public void writeMiddleCutFile(File outputFile, int start1, int num1, int start2, int num2) throws IOException {
        // Same copy as writeDuplicatedFile; only the ranges the caller passes differ.
        writeParts(outputFile, new int[][]{{start1, num1}, {start2, num2}});
    }

    /**
     * Frames [start1, start1 + num1) then [start2, start2 + num2); the parts may overlap, so the
     * overlap is heard twice.
     */
    public void writeDuplicatedFile(File outputFile, int start1, int num1, int start2, int num2) throws IOException {
        writeParts(outputFile, new int[][]{{start1, num1}, {start2, num2}});
    }

    private void writeParts(File outputFile, int[][] parts) throws IOException {
        // Byte ranges of the source for each part, clamped to the frames read.
        long[][] ranges = new long[parts.length][2];
        long total = 0;
        for (int i = 0; i < parts.length; i++) {
            // Each part is clamped to [0, numFrames], and a negative count counts as 0. {numFrames
            // - 2, 10} copies the last 2 frames; {5, -3} copies nothing.
            int first = Math.max(0, Math.min(numFrames, parts[i][0]));
            int last = Math.max(first, Math.min(numFrames, parts[i][0] + Math.max(0, parts[i][1])));
            // frameOffsets[last] is the start of the first frame not copied, or the end sentinel.
            ranges[i][0] = frameOffsets[first];
            ranges[i][1] = frameOffsets[last];
            total += ranges[i][1] - ranges[i][0];
        }
        try (OutputStream out = new FileOutputStream(outputFile);
             java.io.RandomAccessFile in = new java.io.RandomAccessFile(inputFile, "r")) {
            // WAV needs a fresh header sized to the copied bytes. MP3 frames carry their own
            // headers, so the byte ranges are simply joined.
            if ("WAV".equals(fileType)) {
                out.write(wavHeader(total));
            }
            byte[] buffer = new byte[64 * 1024];
            for (long[] range : ranges) {
                // Parts are copied in the order given, each with its own seek, so overlapping
                // parts repeat their shared bytes.
                in.seek(range[0]);
                long left = range[1] - range[0];
                while (left > 0) {
                    int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                    // Ends a part early if the source holds fewer bytes than the table says.
                    if (n < 0) break;
                    out.write(buffer, 0, n);
                    left -= n;
                }
            }
        } catch (IOException e) {
            String msg = e.getMessage();
            // A full-disk error is rethrown as a new IOException with the message "No space left
            // on device". Any other IOException is rethrown unchanged.
            if (msg != null && (msg.contains("ENOSPC") || msg.contains("No space left"))) {
                throw new IOException("No space left on device");
            }
            throw e;
        }
    }

    /**
     * Standard 44-byte PCM header. The RIFF size is 36 + data bytes. The fmt chunk is 16 bytes
     * with format 1. byteRate = sampleRate * blockAlign, e.g. 44100 * 4 = 176400 for 16-bit
     * stereo.
     */
    private byte[] wavHeader(long dataBytes) {
        int blockAlign = channels * bitsPerSample / 8;
        int byteRate = sampleRate * blockAlign;
        byte[] h = new byte[44];
        put(h, 0, "RIFF");
        putLe32(h, 4, (int) (36 + dataBytes));
        put(h, 8, "WAVE");
        put(h, 12, "fmt ");
        putLe32(h, 16, 16);
        putLe16(h, 20, 1);
        putLe16(h, 22, channels);
        putLe32(h, 24, sampleRate);
        putLe32(h, 28, byteRate);
        putLe16(h, 32, blockAlign);
        putLe16(h, 34, bitsPerSample);
        put(h, 36, "data");
        putLe32(h, 40, (int) dataBytes);
        return h;
    }

    private static void put(byte[] d, int at, String t) {
        // Writes the four characters as single ASCII bytes.
        for (int i = 0; i < 4; i++) d[at + i] = (byte) t.charAt(i);
    }

    /**
     * Low byte first.
     */
    private static void putLe16(byte[] d, int at, int v) {
        d[at] = (byte) v;
        d[at + 1] = (byte) (v >> 8);
    }

    private static void putLe32(byte[] d, int at, int v) {
        d[at] = (byte) v;
        d[at + 1] = (byte) (v >> 8);
        d[at + 2] = (byte) (v >> 16);
        d[at + 3] = (byte) (v >> 24);
    }
}
