/*
 * Robolectric tests for the trending template player, which opens from the template list and plays
 * the tapped template inside a feed of all loaded templates. They check four things: that back
 * stops playback, that a guide overlay appears only on the first open, and that "use" on a card
 * downloads the template's frame, effect and music into the editor's directories and then hands
 * off to photo selection. They also check that a partly cached or failing download leaves the card
 * ready to try again. The openAt and assertUseFailsAndOffersTheCardAgain helpers are shared by
 * most tests.
 */
package com.valrerex.photovideomaker.videomaker.activity;

import android.content.Intent;
import android.view.View;

import com.valrerex.photovideomaker.videomaker.AppUtils;
import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.TestHost;
import com.valrerex.photovideomaker.videomaker.ThisApplication;
import com.valrerex.photovideomaker.videomaker.model.StyleSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.gallery.adapter.GalleryAdapter;
import app.ui.overlay.GuideOverlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrendingVideoPlayActivityTest {

    /** Opens the player as the template list does: its loaded templates as the feed, the tapped position as extra. */
    static TrendingVideoPlayActivity openAt(int position) throws Exception {
        // The player gets exactly the intent that the list's own click handler starts, so its
        // extras match the real path into the player.
        TemplateListActivity list = TemplateListActivityTest.openList();
        list.onTemplateClick(position, list.templates.get(position));
        Intent intent = shadowOf(list).getNextStartedActivity();
        TrendingVideoPlayActivity player = Robolectric.buildActivity(TrendingVideoPlayActivity.class, intent).setup().get();
        // Lets the player's start-up work settle before callers inspect the feed or the playing
        // card.
        TestHost.run(300);
        return player;
    }

    @Test
    public void feedOpensAtTheTappedTemplateAndPlaysItBackStopsAndLeaves() throws Exception {
        TrendingVideoPlayActivity player = openAt(2);
        // The feed holds every template the list loaded, not only the tapped one.
        assertEquals(5, player.galleryAdapter.getItemCount());
        GalleryAdapter.GalleryViewHolder playing = (GalleryAdapter.GalleryViewHolder) player.videoRecyclerView.getHandingVideoHolder();
        // List position 2 carries template id 3, so the card in view is the tapped one.
        assertEquals(3, playing.style.templateId);
        assertEquals(View.VISIBLE, playing.playerView.getVisibility());

        // Back must hide the player view and show the thumbnail again before the activity
        // finishes.
        player.onBackPressed();
        assertEquals(View.GONE, playing.playerView.getVisibility());
        assertEquals(View.VISIBLE, playing.thumbnail.getVisibility());
        assertTrue(player.isFinishing());
    }

    @Test
    public void guideShowsOnceAndClosesOnTaps() throws Exception {
        TrendingVideoPlayActivity player = openAt(0);
        View container = player.findViewById(R.id.tipContainer);
        assertEquals(View.VISIBLE, container.getVisibility());
        GuideOverlay guide = (GuideOverlay) ((android.view.ViewGroup) container).getChildAt(0);
        // The guide closes only after two taps, each given time to animate.
        guide.performClick();
        TestHost.run(600);
        guide.performClick();
        TestHost.run(600);
        assertEquals(View.GONE, container.getVisibility());

        // A fresh instance with none of the list's extras still hides the guide, so "shown once"
        // outlives the activity.
        TrendingVideoPlayActivity again = Robolectric.buildActivity(TrendingVideoPlayActivity.class,
                new Intent(player, TrendingVideoPlayActivity.class)).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.tipContainer).getVisibility());
    }

    @Test
    public void usingATemplateDownloadsItsAssetsWhereTheEditorReadsThemThenOpensPhotoSelection() throws Exception {
        TrendingVideoPlayActivity player = openAt(0); // template 2: premium, and no rewarded ad fills
        GalleryAdapter.GalleryViewHolder card = (GalleryAdapter.GalleryViewHolder) player.videoRecyclerView.getHandingVideoHolder();
        StyleSettings style = card.style;
        assertTrue(style.isPremium());
        // A premium template with no ad to show goes straight into the download, as the status
        // text confirms.
        card.continueButton.performClick();
        assertEquals("Downloading.....", card.statusText.getText().toString());
        TestHost.runUntil(() -> player.isFinishing(), 300, 250);

        // Names combine asset type and id: this template needs frame 3, effect 2 and music 2.
        File frame = new File(AppUtils.getFrameDir(player), "Frame3.png");
        File effect = new File(AppUtils.getEffectDir(player), "Effect2.zip");
        File music = new File(AppUtils.getMusicDir(player), "Music2.mp3");
        assertTrue(frame.length() > 0 && effect.length() > 0 && music.length() > 0);
        // The stored effect is the full zip the stub server serves, compared by length.
        assertEquals(new File("stubs/content-server/assets/effects/hearts.zip").length(), effect.length());
        // The template's own settings object becomes the app-wide one the editor reads, each item
        // pointing at its downloaded file.
        assertSame(style, ThisApplication.getInstance().getStyleSettings());
        assertEquals(frame.getAbsolutePath(), style.frameItem.filePath);
        assertEquals(effect.getAbsolutePath(), style.effectItem.filePath);
        assertEquals(music.getAbsolutePath(), style.musicItem.filePath);
        assertEquals(2, style.musicItem.type); // a downloaded track: AnimationView plays types other than 0
        assertEquals("com.valrerex.photovideomaker.videomaker.PhotoSelectionAndEditing.PhotoSelectionActivity",
                shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.isFinishing());
    }

    @Test
    public void partlyCachedAssetsAreAttachedAndAFailedDownloadOffersTheCardAgain() throws Exception {
        TrendingVideoPlayActivity player = openAt(1); // template 1: frame 1, effect 2, music 1
        // An empty Frame1.png already exists, so the frame counts as cached and is not fetched.
        new File(AppUtils.getFrameDir(player), "Frame1.png").createNewFile();
        // Points assets at a path the server does not serve, so every remaining download fails.
        ThisApplication.getInstance().setAssetUrl("http://127.0.0.1:8089/missing/");
        GalleryAdapter.GalleryViewHolder card = (GalleryAdapter.GalleryViewHolder) player.videoRecyclerView.getHandingVideoHolder();
        card.continueButton.performClick();
        TestHost.runUntil(() -> card.progressBar.getVisibility() != View.VISIBLE, 300, 250);
        // Extra time lets callbacks that follow the failure finish before the assertions.
        TestHost.run(1000);

        // The cached frame stays attached, while the effect, whose download failed, is left unset.
        assertNotNull(card.style.frameItem);
        assertNull(card.style.effectItem);
        assertEquals("Use template", card.statusText.getText().toString());
        assertEquals(View.GONE, card.progressBar.getVisibility());
        assertFalse(player.isFinishing());
        assertNull(shadowOf(player).getNextStartedActivity());
    }

    /** Taps "use" on the card in view and waits until its download stops; the card must be offered again. */
    static void assertUseFailsAndOffersTheCardAgain(TrendingVideoPlayActivity player, GalleryAdapter.GalleryViewHolder card) throws Exception {
        card.continueButton.performClick();
        // Waits for the progress bar to leave view, then gives trailing callbacks a second.
        TestHost.runUntil(() -> card.progressBar.getVisibility() != View.VISIBLE, 120, 250);
        TestHost.run(1000);
        assertEquals(View.GONE, card.progressBar.getVisibility());
        assertEquals("Use template", card.statusText.getText().toString());
        assertFalse(player.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as a device does
    public void aFrameThatIsNoImageFailsTheDownloadAndKeepsNoFrameFile() throws Exception {
        TrendingVideoPlayActivity player = openAt(1); // template 1: frame 1, effect 2, music 1
        ThisApplication.getInstance().setAssetUrl("http://127.0.0.1:8089/assets/effects/hearts.zip?"); // every asset is the zip
        assertUseFailsAndOffersTheCardAgain(player, (GalleryAdapter.GalleryViewHolder) player.videoRecyclerView.getHandingVideoHolder());
        // The frame that fails to decode must not be left behind as a file.
        assertFalse(new File(AppUtils.getFrameDir(player), "Frame1.png").exists());
    }

    @Test
    public void anEffectTheServerDoesNotListOffersTheCardAgain() throws Exception {
        TrendingVideoPlayActivity player = openAt(1);
        GalleryAdapter.GalleryViewHolder card = (GalleryAdapter.GalleryViewHolder) player.videoRecyclerView.getHandingVideoHolder();
        card.style.effectId = 99; // the catalogue answers an empty Effect list
        assertUseFailsAndOffersTheCardAgain(player, card);
    }
}
