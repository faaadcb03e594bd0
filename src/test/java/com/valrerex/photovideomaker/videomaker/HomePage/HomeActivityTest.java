/*
 * Drives HomeActivity under Robolectric against the content server that TestHost starts. The tests
 * cover the category list and the fragment's template grid, chip taps and failed loads, and the
 * storage-permission and auto-start dialogs. They also cover the create, album, see-more, category
 * and settings buttons, the exit dialog and the offline retry dialog. Most tests begin with
 * startHome, which sets server, permission and network state, then polls until the categories and
 * the grid have arrived. Started activities are read through startedClass after idling the main
 * looper. The failed-load test swaps the static ThisApplication.baseUrl and restores it before
 * reconnecting.
 */
package com.valrerex.photovideomaker.videomaker.HomePage;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.valrerex.photovideomaker.videomaker.AppUtils;
import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.Settings.SettingsActivity;
import com.valrerex.photovideomaker.videomaker.TestHost;
import com.valrerex.photovideomaker.videomaker.ThisApplication;
import com.valrerex.photovideomaker.videomaker.model.StyleSettings;
import com.valrerex.photovideomaker.videomaker.model.TemplateCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.home.HomeFragment;
import app.home.StartupDialogFragment;
import app.media.format.AspectPreset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** The state the splash leaves: server settings, storage permission granted, the device on- or offline. */
    public static HomeActivity startHome(boolean online) throws Exception {
        ThisApplication app = TestHost.useContentServer();
        // Granting before the build stands for a user who already allowed storage; the permission
        // test below builds without it and sees request 101.
        shadowOf(app).grantPermissions(AppUtils.storagePermissions());
        TestHost.setOnline(online);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Online, up to 40 rounds give the server time to answer; offline one round is enough,
        // since nothing will arrive and the retry test expects no adapter.
        waitForCategories(home, online ? 40 : 1);
        return home;
    }

    /** Lets the server answer (the categories and the fragment's grid), however busy the machine is. */
    static void waitForCategories(HomeActivity home, int tries) throws Exception {
        // After the last try the loop returns silently, so a slow server shows up as a failed
        // assertion in the calling test.
        for (int i = 0; i < tries; i++) {
            TestHost.run(250);
            HomeFragment fragment = (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // All three must hold, because the activity's list adapter, the fragment's chip
            // adapter and its template list are each filled at their own time.
            if (home.trendingList.getAdapter() != null && fragment.categoryAdapter != null && !fragment.templates.isEmpty()) {
                return;
            }
        }
    }

    static String startedClass(HomeActivity home) {
        // Idling first runs posted work, so a start queued by a click is recorded before it is
        // read; with no start recorded, getComponent throws NullPointerException instead of
        // failing an assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsServerCategoriesAndTheJoinedFragmentGridWithoutPremium() throws Exception {
        HomeActivity home = startHome(true);
        assertEquals(3, home.trendingList.getAdapter().getItemCount());
        assertEquals("Love", home.app.getCategories().get(0).name);
        assertEquals("Select TemplateVideo", home.topBar.titleView.getText().toString());

        HomeFragment fragment = (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The chip strip counts four items against the three server categories.
        assertEquals(4, fragment.categoryRecyclerView.getAdapter().getItemCount());
        assertFalse(fragment.templates.isEmpty());
        // Every template shown on the home grid must be free, so premium templates are filtered
        // out before they reach it.
        for (StyleSettings template : fragment.templates) {
            assertFalse(template.isPremium());
        }
        assertEquals(fragment.templates.size(), ((RecyclerView) fragment.getView().findViewById(R.id.ry_template)).getAdapter().getItemCount());

        // a chip reloads the grid with that category
        fragment.onCategoryClicked(3, home.app.getCategories().get(2));
        TestHost.runUntil(() -> fragment.templates.size() == 2, 200, 250);
        assertEquals(2, fragment.templates.size());
        for (StyleSettings template : fragment.templates) {
            assertEquals(3, template.templateCategoryId);
        }
    }

    @Test
    public void quickChipTapsShowOnlyTheLastCategoryAndAFailedLoadHidesTheSpinnerAndReloadsOnReconnect() throws Exception {
        HomeActivity home = startHome(true);
        HomeFragment fragment = (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView grid = fragment.templateRecyclerView;
        // Gives the grid a real 400 by 60 size, so scrollBy below acts on a laid-out list rather
        // than doing nothing.
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 400, 60);
        // Two taps land before any answer, so the category 2 result may come back after the
        // category 3 tap; only category 3 templates may remain.
        fragment.onCategoryClicked(2, home.app.getCategories().get(1));
        grid.scrollBy(0, 400); // the emptied grid scrolls before the answer comes
        fragment.onCategoryClicked(3, home.app.getCategories().get(2));
        TestHost.runUntil(() -> fragment.progressContainer.getVisibility() == View.GONE, 40, 250);
        // An extra second after the spinner hides lets a late category 2 answer arrive, so a stale
        // result would fail the checks below.
        TestHost.run(1000);
        assertEquals(2, fragment.templates.size());
        for (StyleSettings template : fragment.templates) {
            assertEquals(3, template.templateCategoryId);
        }

        String url = ThisApplication.baseUrl;
        // Nothing normally listens on port 1 of the loopback address, so this load goes down the
        // error path.
        ThisApplication.baseUrl = "http://127.0.0.1:1/v1/graphql";
        fragment.onCategoryClicked(1, home.app.getCategories().get(0));
        TestHost.runUntil(() -> fragment.progressContainer.getVisibility() == View.GONE, 40, 250);
        // A failed load must still hide the spinner.
        assertEquals(View.GONE, fragment.progressContainer.getVisibility());
        ThisApplication.baseUrl = url;
        // After the failure the reconnect alone has to refill the grid, which the non-empty
        // templates and the four chips confirm.
        TestHost.setOnline(true);
        TestHost.runUntil(() -> !fragment.templates.isEmpty(), 40, 250);
        assertFalse(fragment.templates.isEmpty());
        assertEquals(4, fragment.categoryRecyclerView.getAdapter().getItemCount());
    }

    @Test
    public void storagePermissionIsAskedThenTheAutoStartDialogShowsWhereThePhoneHasTheScreen() throws Exception {
        TestHost.startContentServer();
        TestHost.setOnline(true);
        // Registering this component lets the package manager resolve the auto-start screen, which
        // is the condition for the dialog in this test.
        ComponentName autoStart = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(autoStart);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The storage request code is 101; the same code is fed back below.
        assertEquals(101, shadowOf(home).getLastRequestedPermission().requestCode);
        assertTrue(home.getSupportFragmentManager().getFragments().get(0) instanceof HomeFragment);

        shadowOf(home.getApplication()).grantPermissions(AppUtils.storagePermissions());
        // Both results are 0, PackageManager.PERMISSION_GRANTED; the shadow grant above makes
        // later permission checks agree with them.
        home.onRequestPermissionsResult(101, AppUtils.storagePermissions(), new int[]{0, 0});
        shadowOf(Looper.getMainLooper()).idle();
        StartupDialogFragment startup = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StartupDialogFragment) {
                startup = (StartupDialogFragment) fragment;
            }
        }
        // If no StartupDialogFragment was added, startup is still null and this line throws.
        assertTrue(startup.getDialog().isShowing());
        ((AlertDialog) startup.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting records true under "autostart" in the "Utility" preferences and starts the
        // registered component.
        assertTrue(home.getSharedPreferences("Utility", 0).getBoolean("autostart", false));
        assertEquals(autoStart, shadowOf(home.getApplication()).getNextStartedActivity().getComponent());
    }

    @Test
    public void createOpensPhotoSelectionForAFreeStyleVideoAfterTheUnfilledAds() throws Exception {
        // Both placements have type 2; the interstitial's ids "g" and "f" get no fill, so neither
        // network has an ad loaded when create is tapped.
        TestHost.setAdData("[{\"placement\":\"Native_HomeActivity\",\"type\":\"2\"},"
                + "{\"placement\":\"Interstitial_HomeActivity\",\"googleAdId\":\"g\",\"facebookAdId\":\"f\",\"type\":\"2\"}]");
        HomeActivity home = startHome(true);
        assertEquals(2, home.adType);
        assertFalse(home.interstitialAd.isAdLoaded());
        assertFalse(home.interstitialHelper.isLoaded()); // the Audience Network error went on to AdMob
        home.findViewById(R.id.btn_create).performClick();
        assertEquals("com.valrerex.photovideomaker.videomaker.PhotoSelectionAndEditing.PhotoSelectionActivity", startedClass(home));
        // Create starts a free-style session: no aspect limit, a fresh session id and the
        // no-template id.
        assertEquals(AspectPreset.NO_LIMIT_STYLE, HomeActivity.sharedData.preset);
        assertNotNull(HomeActivity.sharedData.sessionId);
        assertEquals(-100000, home.app.getStyleSettings().templateId);
    }

    @Test
    public void albumSeeMoreCategoryAndSettingsOpenTheirScreens() throws Exception {
        HomeActivity home = startHome(true);
        home.findViewById(R.id.btn_album).performClick();
        assertEquals("com.valrerex.photovideomaker.videomaker.activity.MyCreationActivity", startedClass(home));

        home.findViewById(R.id.tv_seemore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent seeMore = shadowOf(home).getNextStartedActivity();
        assertEquals("com.valrerex.photovideomaker.videomaker.activity.TemplateListActivity", seeMore.getComponent().getClassName());
        // See more sends no category, unlike a category card.
        assertNull(seeMore.getStringExtra("extra_model"));

        RecyclerView list = home.trendingList;
        // measure(0, 0) passes UNSPECIFIED specs; the 1000 by 300 layout then creates view holders
        // for findViewHolderForAdapterPosition.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 300);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent category = shadowOf(home).getNextStartedActivity();
        // The card at position 1 is the second category, sent as Gson JSON under extra_model.
        assertEquals(2, new Gson().fromJson(category.getStringExtra("extra_model"), TemplateCategory.class).getId());

        home.findViewById(R.id.settings_button).performClick();
        assertEquals(SettingsActivity.class.getName(), startedClass(home));
        // Robolectric records the settings intent without starting it, so the activity is built
        // here to test its back button.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.top_bar_back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void backAsksBeforeExitCancelStaysExitLeaves() throws Exception {
        HomeActivity home = startHome(true);
        home.onBackPressed();
        // getLatestDialog returns the newest dialog, so each back press is checked against the
        // dialog it opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btncancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnexit).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void offlineShowsRetryDialogWhoseRetryFetchesOnceOnline() throws Exception {
        HomeActivity home = startHome(false);
        assertTrue(home.connectionDialog.isShowing());
        // Offline, no category fetch has filled the list.
        assertNull(home.trendingList.getAdapter());

        // The Retry click below, not this network change, is what the test relies on to start the
        // fetch.
        TestHost.setNetwork(true);
        home.connectionDialog.findViewById(R.id.btn_ok).performClick();
        TestHost.runUntil(() -> home.trendingList.getAdapter() != null, 200, 250);
        assertEquals(3, home.trendingList.getAdapter().getItemCount());
    }
}
