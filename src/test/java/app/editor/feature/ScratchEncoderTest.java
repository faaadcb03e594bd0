package app.editor.feature;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchEncoderTest {
    @Test
    public void encode() throws Exception {
        for (int run = 0; run < 1; run++) {
            int w = run == 0 ? 640 : 810, h = run == 0 ? 640 : 540;
            String out = "/tmp/scratch" + run + ".mp4";
            VideoEncoder e = new VideoEncoder(RuntimeEnvironment.getApplication(), out, w, h, 60f);
            e.duration = 10f;
            e.hasMusic = run == 0;
            e.musicPath = new java.io.File("stubs/content-server/assets/music/calm1.mp3").getAbsolutePath();
            e.setMusicUri(Uri.parse(e.musicPath));
            e.musicEndPosition = 4f;
            e.musicFadeDuration = 1f;
            e.setMusicStartPosition(0f);
            e.writeVideo();
            long t = System.currentTimeMillis();
            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            for (int i = 0; i < 60; i++) {
                b.eraseColor(i < 300 ? Color.RED : Color.BLUE);
                new Canvas(b).drawCircle(i, h / 2, 50, new android.graphics.Paint());
                e.addFrame(b);
            }
            System.out.println("frames ms " + (System.currentTimeMillis() - t));
            while (e.running && !e.finished && e.hasMusic) e.encodeStep();
            e.cancel(true);
            System.out.println("total ms " + (System.currentTimeMillis() - t));
        }
    }
}
