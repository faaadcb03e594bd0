/*
 * Tests the template list screen against the local content server. serverState points the app at
 * it and seeds three categories as the home screen would; each test then opens the list, with or
 * without a category extra, and waits with waitForTemplates for the expected template count.
 * Assertions compare template ids in order through ids, the category chips, the spinner and retry
 * dialog, and the intent and shared app state a template tap leaves. Connectivity is toggled
 * through TestHost to check offline and failed-request recovery.
 */
package com.valrerex.photovideomaker.videomaker.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.TestHost;
import com.valrerex.photovideomaker.videomaker.ThisApplication;
import com.valrerex.photovideomaker.videomaker.model.StyleSettings;
import com.valrerex.photovideomaker.videomaker.model.TemplateCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TemplateListActivityTest {

    /** The state Home leaves: server settings and the categories it fetched. */
    static ThisApplication serverState() throws Exception {
        // Categories get ids 1..3 in the order Love, Birthday, Travel; the chip list later puts
        // All in front, making four.
        ThisApplication app = TestHost.useContentServer();
        ArrayList<TemplateCategory> categories = new ArrayList<>();
        String[] names = {"Love", "Birthday", "Travel"};
        for (int i = 0; i < names.length; i++) {
            TemplateCategory category = new TemplateCategory();
            category.setId(i + 1);
            category.setTitle(names[i]);
            categories.add(category);
        }
        app.setTemplateCategories(categories);
        return app;
    }

    /** Lets the server answer, however busy the machine is. */
    static void waitForTemplates(TemplateListActivity list, int count) throws Exception {
        // Waits for exactly count templates, not at least count, so a stale larger list does not
        // pass.
        TestHost.runUntil(() -> list.templates.size() == count, 200, 250);
    }

    /**
     * Keeps the list's order so tests can compare sequences such as [2, 1, 3, 4, 5] as strings.
     */
    static ArrayList<Integer> ids(ArrayList<StyleSettings> templates) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (StyleSettings template : templates) {
            ids.add(template.templateId);
        }
        return ids;
    }

    @Test
    public void chipsShowTheCategoryAndTheGridLeavesHiddenOutChipReloads() throws Exception {
        ThisApplication app = serverState();
        TestHost.setOnline(true);
        // Index 2 is Travel, id 3, passed as JSON; the list must preselect that chip.
        Intent intent = new Intent(app, TemplateListActivity.class)
                .putExtra("extra_model", new Gson().toJson(app.getCategories().get(2)));
        TemplateListActivity list = Robolectric.buildActivity(TemplateListActivity.class, intent).setup().get();
        waitForTemplates(list, 1);

        assertEquals(4, list.categoryRecycler.getAdapter().getItemCount());
        assertEquals("All", list.categories.get(0).name);
        assertEquals(3, list.categoryAdapter.selectedId);
        assertEquals("[5]", ids(list.templates).toString()); // template 6 is not in production

        // Choosing All sets selectedId 0 and reloads all five templates in the server's order,
        // which is not sorted by id.
        list.onCategoryClicked(0, list.categories.get(0));
        assertEquals(0, list.categoryAdapter.selectedId);
        waitForTemplates(list, 5);
        assertEquals("[2, 1, 3, 4, 5]", ids(list.templates).toString());
        assertEquals(5, list.templateRecycler.getAdapter().getItemCount());
    }

    @Test
    public void quickSecondCategoryTapShowsOnlyThatCategory() throws Exception {
        TemplateListActivity list = openList();
        // Travel is tapped before Love's answer arrives, so a late Love answer must not replace
        // Travel's single template; the extra 1000 gives it time to arrive.
        list.onCategoryClicked(1, list.categories.get(1)); // Love
        list.onCategoryClicked(3, list.categories.get(3)); // Travel, before Love's answer
        TestHost.runUntil(() -> list.progressContainer.getVisibility() == View.GONE, 100, 100);
        TestHost.run(1000);
        assertEquals("[5]", ids(list.templates).toString());
    }

    @Test
    public void failedRequestHidesTheSpinnerAndTheNextConnectivityChangeLoadsAgain() throws Exception {
        serverState();
        // The request fails, yet the spinner must hide and dataLoaded stay false.
        ThisApplication.baseUrl = "http://127.0.0.1:1/v1/graphql"; // nothing answers there
        TestHost.setOnline(true);
        TemplateListActivity list = Robolectric.buildActivity(TemplateListActivity.class).setup().get();
        TestHost.runUntil(() -> list.progressContainer.getVisibility() == View.GONE, 100, 100);
        assertEquals(View.GONE, list.progressContainer.getVisibility());
        assertFalse(list.dataLoaded);

        ThisApplication.baseUrl = "http://127.0.0.1:8089/v1/graphql";
        // Restoring the URL and reporting online again is the connectivity change that must
        // trigger the reload.
        TestHost.setOnline(true);
        waitForTemplates(list, 5);
        assertEquals(5, list.templates.size());
        assertEquals(4, list.categories.size());
    }

    @Test
    public void afterPauseAndResumeGoingOfflineStillShowsTheRetryDialog() throws Exception {
        serverState();
        TestHost.setOnline(true);
        ActivityController<TemplateListActivity> controller = Robolectric.buildActivity(TemplateListActivity.class).setup();
        waitForTemplates(controller.get(), 5);
        controller.pause().resume(); // e.g. the screen switched off and on
        // Connectivity watching must outlive pause and resume, so going offline shows the retry
        // dialog.
        TestHost.setOnline(false);
        TestHost.run(200);
        assertTrue(controller.get().loadingDialog != null && controller.get().loadingDialog.isShowing());
    }

    /** Opens the list as "See more" does (all categories), online, with its five templates loaded. */
    static TemplateListActivity openList() throws Exception {
        // With no category extra the list covers all categories and loads five templates.
        serverState();
        TestHost.setOnline(true);
        TemplateListActivity list = Robolectric.buildActivity(TemplateListActivity.class).setup().get();
        waitForTemplates(list, 5);
        return list;
    }

    @Test
    public void templateTapOpensTheTrendingPlayerAtThatTemplate() throws Exception {
        TemplateListActivity list = openList();
        ThisApplication app = ThisApplication.getInstance();

        RecyclerView grid = list.templateRecycler;
        // The grid is measured and laid out at 320 by 2000 so the holder at position 2 exists
        // before the click.
        grid.measure(0, 0);
        grid.layout(0, 0, 320, 2000);
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(TrendingVideoPlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("position", -1));
        // assertSame requires the very objects, not copies: the tapped template and the whole list
        // are shared through the app instance.
        assertSame(list.templates.get(2), app.getStyleSettings());
        assertSame(list.templates, app.getTrendingStyles());

        list.findViewById(R.id.iv_back).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void offlineShowsRetryDialogWhoseRetryLoadsOnceOnline() throws Exception {
        serverState();
        TestHost.setOnline(false);
        TemplateListActivity list = Robolectric.buildActivity(TemplateListActivity.class).setup().get();
        TestHost.run(200);
        assertTrue(list.loadingDialog.isShowing());
        assertFalse(list.dataLoaded);

        TestHost.setNetwork(true);
        // Retry loads only once the network is back, and then all five templates arrive.
        list.loadingDialog.findViewById(R.id.btn_ok).performClick();
        waitForTemplates(list, 5);
        assertEquals(5, list.templates.size());
    }
}
