package scratch;

import com.valrerex.photovideomaker.videomaker.HomePage.HomeActivity;
import com.valrerex.photovideomaker.videomaker.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotTest {
    @Test
    public void home() throws Exception {
        HomeActivity home = com.valrerex.photovideomaker.videomaker.HomePage.HomeActivityTest.startHome(true);
        TestHost.run(3000);
        TestHost.screenshot(home, "/tmp/home.png");
    }
}
