/*
 * Exercises the creations screen under Robolectric using memory folders that makeMemory builds on
 * disk. Each test fills the memories directory, opens the activity through open, then reads its
 * list, cards, empty-state text or started intents. Card actions go through menu, which clicks a
 * card's overflow button and fires the chosen popup item straight at its listener.
 */
package com.valrerex.photovideomaker.videomaker.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.valrerex.photovideomaker.videomaker.AppUtils;
import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.ShareAndSavePage.ShareActivity;
import com.valrerex.photovideomaker.videomaker.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyCreationActivityTest {

    /**
     * A creation as the renderer leaves it: a memory folder with the video and info.txt. The host's media
     * decoder is Robolectric's, so the file's real duration (2 s) and width (160 px) are registered with it.
     */
    public static File makeMemory(String name, long modified) throws Exception {
        // The folder name, not the video's, is what the list later reports as the creation's file
        // name; Files.copy below throws if video.mp4 already exists, so each name can be used only
        // once per test.
        File folder = new File(AppUtils.getMemoriesDir(RuntimeEnvironment.getApplication()), name);
        folder.mkdirs();
        File video = new File(folder, "video.mp4");
        Files.copy(Paths.get("stubs/content-server/assets/videos/template1.mp4"), video.toPath());
        Files.write(new File(folder, "info.txt").toPath(), "{\"preset\":1}".getBytes());
        // These two entries carry the 2000 ms duration and 160 px width; the first test reads them
        // back on the card as 00:02 and the SD badge.
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), 9, "2000");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), 18, "160");
        // A value of 0 or less keeps the file system's own time, so tests that check order pass
        // distinct times to fix the newest-first sort.
        if (modified > 0) {
            folder.setLastModified(modified);
        }
        // The video is returned, not the folder; callers take getParent when they need the folder
        // path.
        return video;
    }

    private MyCreationActivity open() throws Exception {
        // setup() drives create, start and resume; TestHost.run(300) comes before any assertion
        // reads mediaList or the recycler.
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        TestHost.run(300);
        return activity;
    }

    private void menu(MyCreationActivity activity, int position, int itemId) throws Exception {
        // The holder at position must already be laid out or findViewHolderForAdapterPosition
        // gives null; the popup is never shown, its listener is called with the item looked up by
        // id.
        activity.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.creation_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        TestHost.run(300);
    }

    @Test
    public void gridShowsNewestFirstWithBadgesAndBackLeavesAfterTheAdFails() throws Exception {
        // A native ad placement is configured for this screen, so the back press below also goes
        // through the ad path and must still finish the activity.
        TestHost.setAdData("[{\"placement\":\"Native_MyCreationActivity\",\"googleAdId\":\"g\",\"facebookAdId\":\"f\",\"type\":\"2\"}]");
        makeMemory("older", 1_600_000_000_000L);
        makeMemory("newer", 1_700_000_000_000L);
        MyCreationActivity activity = open();

        assertEquals(2, activity.mediaList.size());
        // 1_700_000_000_000 ms is later than 1_600_000_000_000 ms, so "newer" sorts to position 0.
        assertEquals("newer", activity.mediaList.get(0).file.getName());
        assertEquals("older", activity.mediaList.get(1).file.getName());
        View card = activity.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("00:02", ((TextView) card.findViewById(R.id.creation_duration)).getText().toString());
        assertEquals("SD", ((TextView) card.findViewById(R.id.creation_resolution)).getText().toString());
        assertEquals(View.GONE, activity.noContentText.getVisibility());

        activity.findViewById(R.id.ic_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void creationWhoseVideoCantBeReadIsListedOnce() throws Exception {
        File video = makeMemory("broken", 0L);
        // The retriever throws for this path, yet the creation must appear exactly once, with its
        // width left at 0.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(video.getAbsolutePath()), new IllegalArgumentException());
        MyCreationActivity activity = open();
        assertEquals(1, activity.mediaList.size());
        assertEquals(0, activity.mediaList.get(0).width);
    }

    @Test
    public void noFolderAndNoAdDataShowsNoMemoryFound() throws Exception {
        // With no memories folder and no ad data, the empty-state text must show and the spinner
        // be hidden.
        MyCreationActivity activity = open();
        assertEquals(View.VISIBLE, activity.noContentText.getVisibility());
        assertEquals("No memory found!", activity.noContentText.getText().toString());
        assertEquals(View.GONE, activity.loadingProgress.getVisibility());
    }

    @Test
    public void shareOpensTheShareScreenOnTheFolderVideo() throws Exception {
        File video = makeMemory("one", 0L);
        MyCreationActivity activity = open();
        menu(activity, 0, R.id.share_menu_item);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        // The extra carries the folder, not the video; ShareActivity must find video.mp4 inside
        // it, as the two asserts after building it check.
        assertEquals(video.getParent(), intent.getStringExtra("source_dir_path"));
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        assertEquals(video.getAbsolutePath(), share.videoPath);
        assertEquals(video.getAbsolutePath(), shadowOf(share.videoView).getVideoPath());
    }

    @Test
    public void deleteRemovesOneCreation() throws Exception {
        makeMemory("older", 1_600_000_000_000L);
        makeMemory("newer", 1_700_000_000_000L);
        MyCreationActivity activity = open();
        // Position 0 is the newer creation; its folder is gone right after the menu action, while
        // touch state and adapter count are checked only after a further 600.
        menu(activity, 0, R.id.delete_menu_item);

        assertFalse(new File(AppUtils.getMemoriesDir(activity), "newer").exists());
        assertEquals(1, activity.mediaList.size());
        assertEquals("older", activity.mediaList.get(0).file.getName());
        TestHost.run(600);
        assertTrue(activity.touchEnabled);
        assertEquals(1, activity.adapter.getItemCount());
    }

    @Test
    public void deleteAllAsksThenEmptiesTheList() throws Exception {
        makeMemory("a", 0L);
        makeMemory("b", 0L);
        MyCreationActivity activity = open();
        // Delete all only asks for confirmation, so the list still holds both creations until the
        // positive button is pressed.
        menu(activity, 1, R.id.delete_all_menu_item);
        assertEquals(2, activity.mediaList.size());

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.run(300);
        // Confirming leaves the whole memories directory empty, and the empty-state text returns.
        assertEquals(0, AppUtils.getMemoriesDir(activity).listFiles().length);
        assertEquals(0, activity.adapter.getItemCount());
        assertEquals("No memory found!", activity.noContentText.getText().toString());
    }
}
