/*
 * Checks how VideoEncoder handles background music. A 3-second video of 16x16 blank frames is
 * encoded with the catalogue track cut to its first second, once plain and once with a half-second
 * fade. The MP3 samples read back from each output file are then compared frame by frame.
 */
package app.editor.feature;

import android.graphics.Bitmap;

import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class VideoEncoderTest {

    /** The audio samples of a 3 s video whose music (the 6 s catalogue track) is cut to its first second. */
    static List<Sample> encode(float fade) throws Exception {
        File out = File.createTempFile("video", ".mp4");
        // 16 by 16 pixels at 60 frames a second; the 180 frames added below make exactly the 3 s
        // set as duration.
        VideoEncoder encoder = new VideoEncoder(RuntimeEnvironment.getApplication(), out.getPath(), 16, 16, 60f);
        encoder.duration = 3f;
        encoder.hasMusic = true;
        encoder.musicPath = new File("stubs/content-server/assets/music/calm1.mp3").getAbsolutePath();
        encoder.musicEndPosition = 1f;
        encoder.musicFadeDuration = fade;
        encoder.writeVideo();
        Bitmap frame = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 180; i++) encoder.addFrame(frame);
        while (encoder.running && !encoder.finished && encoder.hasMusic) encoder.encodeStep();
        encoder.cancel(true);
        List<Track> tracks = MovieCreator.build(out.getPath()).getTracks();
        // Track 0 is the video, with one sample per added frame; track 1, the audio, is returned.
        assertEquals(180, tracks.get(0).getSamples().size());
        return tracks.get(1).getSamples();
    }

    static ByteBuffer bytes(List<Sample> samples, int i) {
        return samples.get(i).asByteBuffer();
    }

    @Test
    public void musicIsCutAtItsEndLoopedOverTheVideoAndFadedAtTheEndOfEachPlay() throws Exception {
        List<Sample> plain = encode(0f), faded = encode(0.5f);
        // 1 s is 38 MP3 frames of 1152 samples at 44.1 kHz; 3 s take 115 of them.
        assertEquals(115, plain.size());
        // Sample 3 of the first play equals sample 3 one play (38 frames) later, so the one-second
        // cut repeats from its start.
        assertEquals(bytes(plain, 3), bytes(plain, 38 + 3));
        // The fade leaves the start of a play alone but changes its last frame, 37, in the first
        // play and 75 in the second.
        assertEquals(bytes(plain, 3), bytes(faded, 3));
        assertNotEquals(bytes(plain, 37), bytes(faded, 37));
        assertNotEquals(bytes(plain, 38 + 37), bytes(faded, 38 + 37));
        // The faded frame keeps the plain frame's byte length.
        assertEquals(bytes(plain, 38 + 37).remaining(), bytes(faded, 38 + 37).remaining());
    }
}
