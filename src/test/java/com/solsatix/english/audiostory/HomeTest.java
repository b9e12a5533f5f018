/*
 * Robolectric tests that each get a fresh AppHost, started server and registered services in setUp
 * before launching HomeActivity through host.launch. The story grid fills asynchronously, so most
 * tests call showGrid first and only then read cards with getChildAt or cardTitle, which need the
 * RecyclerView to have laid out its children. Later steps go through menu clicks, card clicks and
 * the activity controller, idling the main looper after each step so queued work runs before the
 * assertions.
 */
package com.solsatix.english.audiostory;

import android.content.Intent;
import android.content.res.Configuration;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solsatix.english.model.UserModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home grid, the stage filter, the story pager and the sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    AppHost host;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        host = new AppHost().registerServices();
    }

    /**
     * Blocks until the adapter reports items and the RecyclerView has at least one child view.
     * Both are needed because the adapter count can be nonzero before layout has produced any
     * children for getChildAt to return.
     */
    static RecyclerView showGrid(final HomeActivity activity) throws Exception {
        final RecyclerView grid = activity.findViewById(R.id.rvListStory);
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getItemCount() > 0 && grid.getChildCount() > 0;
            }
        });
        return grid;
    }

    /**
     * i is an index among laid-out child views, not an adapter position, so it names the i-th card
     * only while the grid shows its first card first.
     */
    static String cardTitle(RecyclerView grid, int i) {
        return ((TextView) grid.getChildAt(i).findViewById(R.id.note_title)).getText().toString();
    }

    @Test
    public void homeGridShowsTheSyncedStories() throws Exception {
        // Storage access is granted before launch; the test without storage skips this call and
        // expects the lnMessage panel instead.
        AppHost.grantStorage();
        HomeActivity activity = host.launch();
        RecyclerView grid = showGrid(activity);
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals("The Lost Kite", ((TextView) grid.getChildAt(0).findViewById(R.id.note_text)).getText().toString());
        // With storage granted, the lnMessage panel stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.lnMessage).getVisibility());
    }

    @Test
    public void withoutStorageTheGridAsksForItAndOpensTheSettings() {
        // No grantStorage here, so the grid stays empty and the lnMessage panel is shown instead.
        HomeActivity activity = host.launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lnMessage).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rvListStory)).getAdapter().getItemCount());
        activity.findViewById(R.id.btnAction).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app through a "package:" URI built from its package
        // name.
        assertEquals("package:" + activity.getPackageName(), settings.getData().toString());
    }

    @Test
    public void aStageFromTheMenuShowsOnlyThatStage() throws Exception {
        AppHost.grantStorage();
        HomeActivity activity = host.launch();
        RecyclerView grid = showGrid(activity);
        // Menu ids are MENU_STAGE plus an offset. Offset 2 leaves two cards, both titled "Stage
        // 1", and offset 1 leaves one card titled "Starter " with its trailing space.
        shadowOf(activity).clickMenuItem(HomeActivity.MENU_STAGE + 2);
        // The click queues work on the main looper, so the looper is idled before the cards are
        // counted.
        ShadowLooper.idleMainLooper();
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Stage 1", cardTitle(grid, 0));
        assertEquals("Stage 1", cardTitle(grid, 1));
        shadowOf(activity).clickMenuItem(HomeActivity.MENU_STAGE + 1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("Starter ", cardTitle(grid, 0));
    }

    @Test
    public void aCardOpensTheStoryPagerWithItsScenes() throws Exception {
        AppHost.grantStorage();
        HomeActivity activity = host.launch();
        RecyclerView grid = showGrid(activity);
        // Child 1 is the second laid-out card; the pager is expected to open on page 1 of 4.
        grid.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        ViewPager pager = activity.findViewById(R.id.vpListStory);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("The Lighthouse Keeper", activity.getActionBar().getSubtitle());
        // ViewPager child order need not match page order, so the loop finds the page by the start
        // of its introduction text instead of trusting an index.
        View page = pager.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((TextView) pager.getChildAt(i).findViewById(R.id.tvIntroduce)).getText().toString().startsWith("One long stormy")) {
                page = pager.getChildAt(i);
            }
        }
        ListView scenes = page.findViewById(R.id.lvScene);
        assertEquals(2, scenes.getAdapter().getCount());
        // Paging to 2 changes only the subtitle; the action bar title stays the app name.
        pager.setCurrentItem(2);
        assertEquals("The Baker's Secret", activity.getActionBar().getSubtitle());
        assertEquals(activity.getString(R.string.app_name), activity.getActionBar().getTitle());
    }

    @Test
    public void rotatingKeepsTheStoryPagerAndARecreatedActivityStartsAtHome() throws Exception {
        AppHost.grantStorage();
        HomeActivity activity = host.launch();
        showGrid(activity).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // assertSame shows the configuration change keeps the same activity instance, and the
        // pager stays on page 1.
        host.controller.configurationChange(landscape);
        assertSame(activity, host.controller.get());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vpListStory)).getCurrentItem());
        // A full recreate, unlike the rotation, is expected to come back to the home grid with an
        // empty back stack.
        host.controller.recreate();
        HomeActivity recreated = host.controller.get();
        assertEquals(4, showGrid(recreated).getAdapter().getItemCount());
        assertEquals(0, recreated.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void signsInWithTheGoogleAccountAndShowsTheCoins() throws Exception {
        String email = AppHost.addGoogleAccount();
        final HomeActivity activity = host.launch();
        final UserModel user = new UserModel();
        // getUserInfo is re-read on each poll, and the loop treats a user id of -1 as not yet
        // signed in.
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                user.getUserInfo(activity);
                return user.getUserId() != -1;
            }
        });
        assertEquals(email, user.getEmail());
        assertEquals(100, user.getCoin());
        assertNotEquals("", user.getInvitedCode());
        // A fresh RoboMenu is filled through onCreateOptionsMenu so the coin item's title can be
        // read directly.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("100 Coin", menu.findItem(HomeActivity.MENU_COIN).getTitle().toString());
    }
}
