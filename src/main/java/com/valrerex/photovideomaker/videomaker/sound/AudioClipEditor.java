package com.valrerex.photovideomaker.videomaker.sound;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An MP3 file read as its list of MPEG audio frames (ID3 tags and a leading Xing/Info frame left
 * out), so that a range of whole frames can be copied into a new MP3 file without decoding.
 */
public class AudioClipEditor {

    /** Told how much of the file has been read; returning false stops the reading. */
    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    private static final int[] BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

    private byte[] data;
    private int[] frameOffsets = new int[64];
    private int[] frameLengths = new int[64];
    private int numFrames;
    private int sampleRate;
    private int samplesPerFrame;

    public static AudioClipEditor create(String path, ProgressListener listener) throws IOException {
        AudioClipEditor editor = new AudioClipEditor();
        editor.read(new File(path), listener);
        return editor;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    private void read(File file, ProgressListener listener) throws IOException {
        data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
        } finally {
            in.close();
        }
        int pos = 0;
        while (pos + 10 <= data.length && data[pos] == 'I' && data[pos + 1] == 'D' && data[pos + 2] == '3') {
            // ID3v2 size: four 7-bit bytes, plus the 10-byte header and a footer when flagged
            pos += 10 + ((data[pos + 6] & 0x7f) << 21 | (data[pos + 7] & 0x7f) << 14
                    | (data[pos + 8] & 0x7f) << 7 | (data[pos + 9] & 0x7f)) + ((data[pos + 5] & 0x10) != 0 ? 10 : 0);
        }
        while (pos + 4 <= data.length) {
            int len = frameLength(data, pos);
            // A header counts when the frame fits and another frame (or the end) follows it.
            if (len <= 0 || pos + len > data.length
                    || (pos + len + 4 <= data.length && frameLength(data, pos + len) <= 0 && !isTag(pos + len))) {
                pos++;
                continue;
            }
            if (numFrames == 0) {
                int version = (data[pos + 1] >> 3) & 3;
                int mono = (data[pos + 3] & 0xc0) == 0xc0 ? 1 : 0;
                sampleRate = sampleRate(data, pos);
                samplesPerFrame = version == 3 ? 1152 : 576;
                int tag = pos + 4 + (version == 3 ? 32 - 15 * mono : 17 - 8 * mono);
                if (tag + 4 <= pos + len && (isText(tag, "Xing") || isText(tag, "Info"))) {
                    pos += len;
                    continue;
                }
            }
            if (numFrames == frameOffsets.length) {
                frameOffsets = java.util.Arrays.copyOf(frameOffsets, numFrames * 2);
                frameLengths = java.util.Arrays.copyOf(frameLengths, numFrames * 2);
            }
            frameOffsets[numFrames] = pos;
            frameLengths[numFrames++] = len;
            pos += len;
            if (listener != null && (numFrames & 63) == 0 && !listener.reportProgress((double) pos / data.length)) {
                break;
            }
        }
    }

    /** The byte length of the MPEG-1/2/2.5 Layer III frame whose header starts at pos, or 0. */
    public static int frameLength(byte[] data, int pos) {
        if (pos + 4 > data.length || (data[pos] & 0xff) != 0xff || (data[pos + 1] & 0xe0) != 0xe0) {
            return 0;
        }
        int version = (data[pos + 1] >> 3) & 3;
        int bitrateIndex = (data[pos + 2] >> 4) & 15;
        int rateIndex = (data[pos + 2] >> 2) & 3;
        if (version == 1 || ((data[pos + 1] >> 1) & 3) != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        int rate = sampleRate(data, pos);
        int bitrate = (version == 3 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex] * 1000;
        return (version == 3 ? 144 : 72) * bitrate / rate + ((data[pos + 2] >> 1) & 1);
    }

    /** The sample rate of the MPEG-1/2/2.5 frame whose header starts at pos. */
    public static int sampleRate(byte[] data, int pos) {
        int version = (data[pos + 1] >> 3) & 3;
        return SAMPLE_RATES[(data[pos + 2] >> 2) & 3] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
    }

    private boolean isTag(int pos) {
        return isText(pos, "TAG") || isText(pos, "ID3") || isText(pos, "APETAGEX");
    }

    private boolean isText(int pos, String text) {
        for (int i = 0; i < text.length(); i++) {
            if (pos + i >= data.length || data[pos + i] != text.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /** Writes numFrames frames from startFrame on (as many as the file has) to outputFile. */
    public void writeFile(File outputFile, int startFrame, int numFrames) throws IOException {
        int start = Math.max(0, Math.min(startFrame, this.numFrames));
        int end = Math.min(this.numFrames, start + Math.max(0, numFrames));
        OutputStream out = new FileOutputStream(outputFile);
        try {
            for (int i = start; i < end; i++) {
                out.write(data, frameOffsets[i], frameLengths[i]);
            }
        } finally {
            out.close();
        }
    }
}
