package app.editor.feature;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.MP3TrackImpl;
import com.googlecode.mp4parser.boxes.mp4.ESDescriptorBox;
import com.googlecode.mp4parser.util.Path;
import com.valrerex.photovideomaker.videomaker.AppUtils;
import com.valrerex.photovideomaker.videomaker.sound.AudioClipEditor;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the rendered slideshow as an MP4: the frames as H.264 video (jcodec), then the music as an
 * MP3 track (isoparser). The music is cut to [start, end] on MP3 frame boundaries, played again
 * until the video's duration is filled, and faded out over the last fadeDuration seconds of each
 * play by lowering each frame's global gain.
 */
public class VideoEncoder {
    public float duration;
    public boolean hasMusic;
    public String musicPath;
    public float musicEndPosition;
    public float musicLoopCount;
    public float musicFadeDuration;
    public volatile boolean running;
    public volatile boolean finished;

    private final Context context;
    private final File outputFile;
    private final int width, height;
    private final float frameRate;
    private Uri musicUri;
    private float musicStartPosition;
    private SequenceEncoder encoder;
    private Picture picture;
    private int[] pixels;

    // The music's MP3 frames, the part [start, end] of one play, and the frames written so far.
    private List<byte[]> musicFrames;
    private int playStart, playLength;
    private float frameSeconds;
    private ByteArrayOutputStream audio;
    private int audioFrames, audioFramesNeeded, videoFrames;

    public VideoEncoder(Context context, String outputPath, int width, int height, float frameRate) {
        this.context = context;
        this.outputFile = new File(outputPath);
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    public void setMusicUri(Uri uri) {
        musicUri = uri;
    }

    public void setMusicStartPosition(float seconds) {
        musicStartPosition = seconds;
    }

    /** Opens the file and the H.264 encoder; frames follow through addFrame. */
    public synchronized void writeVideo() throws IOException {
        encoder = SequenceEncoder.createSequenceEncoder(outputFile, Math.round(frameRate));
        picture = Picture.create(width, height, ColorSpace.RGB);
        pixels = new int[width * height];
        running = true;
    }

    /** Encodes one frame; frames arriving after cancel are dropped. */
    public synchronized void addFrame(Bitmap bitmap) throws IOException {
        if (!running) {
            return;
        }
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgb = picture.getPlaneData(0);
        // jcodec keeps 8-bit samples shifted to -128..127.
        for (int i = 0, j = 0; i < pixels.length; i++) {
            int p = pixels[i];
            rgb[j++] = (byte) (((p >> 16) & 0xff) - 128);
            rgb[j++] = (byte) (((p >> 8) & 0xff) - 128);
            rgb[j++] = (byte) ((p & 0xff) - 128);
        }
        encoder.encodeNativeFrame(picture);
        videoFrames++;
    }

    /** Adds the next play of the music; finished is set once the video's duration is covered. */
    public void encodeStep() throws IOException {
        if (musicFrames == null) {
            readMusic();
        }
        if (musicFrames.isEmpty() || playLength <= 0) {
            throw new IOException("No MP3 frames in " + musicPath);
        }
        int fadeFrames = Math.round(musicFadeDuration / frameSeconds);
        for (int k = 0; k < playLength && audioFrames < audioFramesNeeded; k++, audioFrames++) {
            byte[] frame = musicFrames.get(playStart + k).clone();
            int left = playLength - k;
            if (left <= fadeFrames) {
                scaleGain(frame, (float) left / (fadeFrames + 1));
            }
            audio.write(frame);
        }
        if (audioFrames >= audioFramesNeeded) {
            finished = true;
        }
    }

    /**
     * Stops encoding and closes the file. When the music is complete it is muxed in beside the
     * video; otherwise the video stays video-only.
     */
    public synchronized void cancel(boolean close) throws IOException {
        if (!running) {
            return;
        }
        running = false;
        encoder.finish();
        if (close && hasMusic && finished) {
            File mp3 = new File(outputFile.getPath() + ".mp3");
            File muxed = new File(outputFile.getPath() + ".tmp");
            try {
                FileOutputStream out = new FileOutputStream(mp3);
                audio.writeTo(out);
                out.close();
                Movie movie = MovieCreator.build(outputFile.getAbsolutePath());
                MP3TrackImpl track = new MP3TrackImpl(new FileDataSourceImpl(mp3));
                // isoparser leaves the MP3 descriptor's buffer at its end, which writes an empty esds box.
                Path.<ESDescriptorBox>getPath(track.getSampleDescriptionBox(), "mp4a/esds").getData().rewind();
                movie.addTrack(track);
                FileOutputStream mp4 = new FileOutputStream(muxed);
                new DefaultMp4Builder().build(movie).writeContainer(mp4.getChannel());
                mp4.close();
                if (!muxed.renameTo(outputFile)) {
                    throw new IOException("Can't replace " + outputFile);
                }
            } finally {
                mp3.delete();
                muxed.delete();
            }
        }
    }

    private void readMusic() throws IOException {
        InputStream in;
        if (musicPath != null && musicPath.startsWith("http")) {
            in = new URL(musicPath).openStream();
        } else if (musicPath != null && new File(musicPath).isFile()) {
            in = new FileInputStream(musicPath);
        } else {
            in = context.getContentResolver().openInputStream(musicUri);
        }
        byte[] data = AppUtils.readBytes(in);
        in.close();
        musicFrames = new ArrayList<>();
        int pos = 0;
        if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
        }
        while (pos + 4 <= data.length) {
            int length = AudioClipEditor.frameLength(data, pos);
            if (length <= 0 || pos + length > data.length) {
                pos++;
                continue;
            }
            byte[] frame = new byte[length];
            System.arraycopy(data, pos, frame, 0, length);
            String text = new String(frame, 0, Math.min(length, 48), "ISO-8859-1");
            // A leading Xing/Info frame holds the encoder's tag, not sound.
            if (!musicFrames.isEmpty() || !text.contains("Xing") && !text.contains("Info")) {
                musicFrames.add(frame);
            }
            pos += length;
        }
        if (musicFrames.isEmpty()) {
            return;
        }
        byte[] first = musicFrames.get(0);
        boolean mpeg1 = (first[1] & 0x08) != 0;
        int sampleRate = AudioClipEditor.sampleRate(first, 0);
        frameSeconds = (mpeg1 ? 1152f : 576f) / sampleRate;
        playStart = Math.min(Math.round(musicStartPosition / frameSeconds), musicFrames.size() - 1);
        int end = musicEndPosition > musicStartPosition
                ? Math.round(musicEndPosition / frameSeconds) : musicFrames.size();
        playLength = Math.min(end, musicFrames.size()) - playStart;
        // The frames encoded give the video's length; duration may hold a fraction of a frame more.
        audioFramesNeeded = Math.round(Math.min(duration, videoFrames / frameRate) / frameSeconds);
        audio = new ByteArrayOutputStream();
    }

    /** Scales a Layer III frame's volume by factor: each global_gain step is 2^(1/4). */
    private static void scaleGain(byte[] f, float factor) {
        boolean mpeg1 = (f[1] & 0x08) != 0;
        int channels = ((f[3] >> 6) & 3) == 3 ? 1 : 2;
        int bit = ((f[1] & 1) == 0 ? 6 : 4) * 8;
        int step = (int) Math.round(4 * Math.log(factor) / Math.log(2));
        int blocks = mpeg1 ? 2 * channels : channels;
        bit += mpeg1 ? 9 + (channels == 1 ? 5 : 3) + 4 * channels : 8 + channels;
        for (int b = 0; b < blocks; b++) {
            int at = bit + b * (mpeg1 ? 59 : 63) + 21;
            int gain = 0;
            for (int i = 0; i < 8; i++) {
                gain = gain << 1 | (f[(at + i) >> 3] >> (7 - ((at + i) & 7))) & 1;
            }
            gain = Math.max(0, gain + step);
            for (int i = 0; i < 8; i++) {
                int mask = 1 << (7 - ((at + i) & 7));
                int value = (gain >> (7 - i)) & 1;
                f[(at + i) >> 3] = (byte) (value != 0 ? f[(at + i) >> 3] | mask : f[(at + i) >> 3] & ~mask);
            }
        }
    }
}
