/*
 * Checks the splash screen's config step under Robolectric. Online, it loads the config, stores
 * the server address and user secret, and shows a start button that leads to the home screen.
 * Offline, it shows a no-internet dialog whose retry loads the config once the network returns,
 * and this must still happen after a pause and resume.
 */
package com.valrerex.photovideomaker.videomaker.activity;

import android.content.Intent;
import android.view.View;

import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.TestHost;
import com.valrerex.photovideomaker.videomaker.ThisApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void configStepShowsStartButtonWhichLeavesForHome() throws Exception {
        TestHost.setOnline(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestHost.run(500);

        // Once loaded, the app-wide base URL points at the local content server and the user
        // secret sits in the ThisAppPreference preferences, mode 0 being private.
        assertEquals(View.VISIBLE, splash.startButton.getVisibility());
        assertEquals("http://127.0.0.1:8089/v1/graphql", ThisApplication.baseUrl);
        assertEquals("local-secret", splash.getSharedPreferences("ThisAppPreference", 0).getString("user_secret", null));

        splash.findViewById(R.id.ry_start).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Home is matched by its class name string, and the splash must be finishing as it leaves.
        assertEquals("com.valrerex.photovideomaker.videomaker.HomePage.HomeActivity", next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void afterPauseAndResumeGoingOfflineStillShowsTheNoInternetDialog() throws Exception {
        TestHost.setOnline(true);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        TestHost.run(500);
        // Connectivity watching must survive pause and resume, so going offline afterwards still
        // raises the dialog.
        controller.pause().resume(); // back from Home or an ad screen
        TestHost.setOnline(false);
        TestHost.run(200);
        assertTrue(controller.get().noInternetDialog != null && controller.get().noInternetDialog.isShowing());
    }

    @Test
    public void offlineShowsNoInternetDialogWhoseRetryFetchesOnceOnline() throws Exception {
        TestHost.setOnline(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestHost.run(200);
        assertTrue(splash.noInternetDialog.isShowing());
        assertFalse(splash.configLoaded);

        // Retry hides the dialog at once, but the config is not loaded 4000 later and is by a
        // further 1500, so the load completes between those two points.
        TestHost.setNetwork(true);
        splash.noInternetDialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(splash.noInternetDialog.isShowing());
        TestHost.run(4000);
        assertFalse(splash.configLoaded);
        TestHost.run(1500);
        assertTrue(splash.configLoaded);
        assertEquals(View.VISIBLE, splash.startButton.getVisibility());
    }
}
