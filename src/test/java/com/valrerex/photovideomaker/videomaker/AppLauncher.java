/*
 * Serves as a launch harness more than an assertion test. launch resolves the launcher activity
 * through the package manager and builds it through Robolectric's full lifecycle. It then lets the
 * main looper run, prints the view tree and writes a screenshot. It fails only if a step throws,
 * for instance when the package has no launcher intent and getComponent is called on null.
 */
package com.valrerex.photovideomaker.videomaker;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app: the content-server stand-in, then the manifest's launcher activity under Robolectric, online.
 * It keeps the main looper running past the splash's delays, prints the screen's views and saves target/screen.png.
 * mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        TestHost.startContentServer();
        TestHost.setOnline(true);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class name comes from the manifest at run time, so the harness follows whichever
        // activity is marked as launcher.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, launch).setup().get();
        TestHost.run(4000);
        dump(a.getWindow().getDecorView(), "");
        TestHost.screenshot(a, "target/screen.png");
        System.out.println("showing " + cls.getName() + ", screenshot target/screen.png");
    }

    static void dump(View v, String indent) {
        // Views without an id print no "#name"; getResourceEntryName throws
        // Resources.NotFoundException for an id that has no resource entry.
        String id = v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
        String shown = v.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        System.out.println(indent + v.getClass().getSimpleName() + id + " " + v.getWidth() + "x" + v.getHeight() + shown);
        // The walk is depth-first, and each child prints under its parent two spaces deeper.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
