/*
 * Robolectric tests of scene unlocking and downloading. signIn adds an account, launches
 * HomeActivity and polls until UserModel has a user id; openStory clicks a grid card, and page
 * finds a story's scene list by its introduction text. Each scene row's imgAction icon shows the
 * scene's state, which iconRes reads back as a drawable resource: unlock while locked, download
 * once unlocked, and hidden after the audio is saved. dbScene reads the stored status, seen here
 * as -1 while locked, 0 after unlocking and 1 once downloaded, and downloads are followed through
 * their notifications and the activity's download binder.
 */
package com.solsatix.english.audiostory;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsatix.english.audiostory.dialog.UnLockDialog;
import com.solsatix.english.audiostory.fragment.DownloadingFragment;
import com.solsatix.english.audiostory.service.DownloadService;
import com.solsatix.english.audiostory.util.Util;
import com.solsatix.english.model.SceneModel;
import com.solsatix.english.model.UserModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Unlocking a scene, downloading a scene and the Downloads screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneTest {
    AppHost host;
    HomeActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        host = new AppHost().registerServices();
        AppHost.grantStorage();
    }

    /**
     * The activity is launched only after the account exists, and getUserInfo is re-read until the
     * user id is no longer -1.
     */
    UserModel signIn() throws Exception {
        AppHost.addGoogleAccount();
        activity = host.launch();
        final UserModel user = new UserModel();
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                user.getUserInfo(activity);
                return user.getUserId() != -1;
            }
        });
        return user;
    }

    ListView openStory(int card, String intro) throws Exception {
        HomeTest.showGrid(activity).getChildAt(card).performClick();
        ShadowLooper.idleMainLooper();
        return page(intro);
    }

    /**
     * Searches the laid-out pager pages by introduction prefix and fails with that prefix as the
     * message when no page matches.
     */
    ListView page(String intro) {
        ViewPager pager = activity.findViewById(R.id.vpListStory);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.tvIntroduce)).getText().toString().startsWith(intro)) {
                return page.findViewById(R.id.lvScene);
            }
        }
        throw new AssertionError(intro);
    }

    /**
     * position is an index among laid-out child rows.
     */
    static ImageView icon(ListView scenes, int position) {
        return scenes.getChildAt(position).findViewById(R.id.imgAction);
    }

    /**
     * Returns the resource id the drawable was created from, so the icon's state can be compared
     * with R.drawable constants.
     */
    static int iconRes(ImageView icon) {
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    UnLockDialog unlockDialog() {
        // Adding the dialog is committed on the main looper, so the looper is idled before
        // searching; null means no UnLockDialog is attached.
        ShadowLooper.idleMainLooper();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof UnLockDialog) {
                return (UnLockDialog) f;
            }
        }
        return null;
    }

    static String text(UnLockDialog dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    /**
     * Reads the scene at a list position of the given story id fresh from the database on each
     * call, so status changes made by the app are seen.
     */
    SceneModel dbScene(int story, int position) {
        return activity.getDatabaseHelper().getSceneHelper().getListSceneByStory(story).get(position);
    }

    ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    void waitForNotification(final int id) throws Exception {
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notifications().getNotification(id) != null;
            }
        });
    }

    @Test
    public void unlockingALockedSceneChargesTheCoinsAndOffersTheDownload() throws Exception {
        final UserModel user = signIn();
        ListView scenes = openStory(0, "A windy morning");
        // In the first story, row 1 has no action icon and row 2 is locked.
        assertEquals(View.GONE, icon(scenes, 1).getVisibility());
        assertEquals(R.drawable.unlock, iconRes(icon(scenes, 2)));
        icon(scenes, 2).performClick();
        final UnLockDialog dialog = unlockDialog();
        // The dialog states the unlock cost, 20 coins for this scene.
        assertEquals(activity.getString(R.string.unlockCost) + " 20 Coin.", text(dialog, R.id.tvMessage));
        dialog.getView().findViewById(R.id.tvUnlock).performClick();
        // The unlock request is asynchronous, and the dialog is expected to remove itself on
        // success, so the test waits for that.
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dialog.isAdded();
            }
        });
        ShadowLooper.idleMainLooper();
        user.getUserInfo(activity);
        // 100 coins minus the 20 charged leaves 80, shown in the menu; the row then offers a
        // download, and the stored status becomes 0.
        assertEquals(80, user.getCoin());
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("80 Coin", menu.findItem(HomeActivity.MENU_COIN).getTitle().toString());
        assertEquals(R.drawable.download, iconRes(icon(scenes, 2)));
        assertEquals(0, dbScene(1, 2).getStatus());
    }

    @Test
    public void tooFewCoinsShowsTheServersMessageAndChangesNothing() throws Exception {
        final UserModel user = signIn();
        // Row 1 of card 2's story costs 500, more than the 100 the new account holds.
        ListView scenes = openStory(2, "Why does");
        icon(scenes, 1).performClick();
        final UnLockDialog dialog = unlockDialog();
        assertEquals(activity.getString(R.string.unlockCost) + " 500 Coin.", text(dialog, R.id.tvMessage));
        dialog.getView().findViewById(R.id.tvUnlock).performClick();
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // On refusal the dialog stays open and replaces its message with the server's
                // text, which also appears as a toast.
                return text(dialog, R.id.tvMessage).startsWith("Not enough coin");
            }
        });
        assertEquals("Not enough coin: this scene costs 500", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());
        user.getUserInfo(activity);
        // Nothing changes: the account still has 100 coins, the row keeps the unlock icon and the
        // stored status stays -1. Cancel then removes the dialog.
        assertEquals(100, user.getCoin());
        assertEquals(R.drawable.unlock, iconRes(icon(scenes, 1)));
        assertEquals(-1, dbScene(3, 1).getStatus());
        dialog.getView().findViewById(R.id.tvCancel).performClick();
        assertNull(unlockDialog());
    }

    @Test
    public void lockedRowsAndSignedOutUsersOnlyGetAToast() throws Exception {
        // Launched without signIn, so no user is signed in.
        activity = host.launch();
        ListView scenes = openStory(0, "A windy morning");
        int screens = activity.getSupportFragmentManager().getBackStackEntryCount();
        // Tapping the locked row only toasts pleaseUnlock and pushes no screen, as the unchanged
        // back stack count shows. Tapping its unlock icon while signed out toasts notSignin and
        // opens no dialog.
        scenes.performItemClick(scenes.getChildAt(2), 2, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.pleaseUnlock), ShadowToast.getTextOfLatestToast());
        assertEquals(screens, activity.getSupportFragmentManager().getBackStackEntryCount());
        icon(scenes, 2).performClick();
        assertEquals(activity.getString(R.string.notSignin), ShadowToast.getTextOfLatestToast());
        assertNull(unlockDialog());
    }

    @Test
    public void downloadingScenesSavesTheirAudioAndEachNotificationCancelsItsOwn() throws Exception {
        signIn();
        final ListView kite = openStory(0, "A windy morning");
        final ListView lighthouse = page("One long stormy");
        assertEquals(R.drawable.download, iconRes(icon(kite, 0)));
        // holdAudio holds the audio replies until releaseAudio, so both downloads are still
        // pending when the first is cancelled.
        AppHost.server.holdAudio();
        icon(kite, 0).performClick();
        // Each download posts its own notification: 101 for the first story's scene and 201 for
        // the second story's.
        waitForNotification(101);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.downloadStarted), ShadowToast.getTextOfLatestToast());
        icon(lighthouse, 0).performClick();
        waitForNotification(201);
        // The notification's RemoteViews are inflated into a throwaway FrameLayout so its
        // imgCancel button can be clicked; deliverStartedServices then passes the resulting
        // service start to the service.
        FrameLayout shade = new FrameLayout(activity);
        notifications().getNotification(101).contentView.apply(activity, shade).findViewById(R.id.imgCancel).performClick();
        host.deliverStartedServices();
        // Cancelling 101 removes only its notification and its list entry; 201 stays queued.
        assertNull(notifications().getNotification(101));
        assertEquals(201, activity.getDownloadBinder().getListDownload().get(0).getId());
        AppHost.server.releaseAudio();
        // After release only the remaining download finishes, with status 1; the cancelled scene
        // stays at 0 until its icon is tapped again.
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dbScene(2, 0).getStatus() == 1;
            }
        });
        assertEquals(0, dbScene(1, 0).getStatus());
        icon(kite, 0).performClick();
        // Once that second download empties the list, both notifications are gone, the row icon is
        // hidden and the saved audio file exceeds 8000 bytes.
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getDownloadBinder().getListDownload().isEmpty();
            }
        });
        assertNull(notifications().getNotification(101));
        assertNull(notifications().getNotification(201));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, icon(kite, 0).getVisibility());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "solsatix.audio.book/audio/101.mp3").length() > 8000);
        assertEquals(1, dbScene(1, 0).getStatus());
    }

    @Test
    public void aDownloadTheServerRefusesShowsAnErrorAndStartsNothing() throws Exception {
        UserModel user = signIn();
        ListView kite = openStory(0, "A windy morning");
        // With user id 9999 saved, the download request is expected to be refused: an error toast
        // appears, no download is queued and notification 101 is never posted.
        user.setUserId(9999);
        user.saveUserInfor(activity);
        icon(kite, 0).performClick();
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(activity.getDownloadBinder().getListDownload().isEmpty());
        assertNull(notifications().getNotification(101));
    }

    @Test
    public void scenesQueuedTogetherEachDownloadAndAFailedOneLeavesTheList() throws Exception {
        activity = host.launch();
        HomeTest.showGrid(activity);
        final DownloadService.DownloadBind binder = activity.getDownloadBinder();
        // Two first scenes from stories 1 and 2, plus story 1's second scene, whose audio URL has
        // "102" replaced by "999" and is re-encrypted with Util.encryptString.
        SceneModel[] scenes = {dbScene(1, 0), dbScene(2, 0), dbScene(1, 1)};
        scenes[2].setAudioUrl(Util.encryptString(scenes[2].getAudioUrl().replace("102", "999")));
        // All three are queued first, and their notifications are shown afterwards.
        for (SceneModel scene : scenes) {
            binder.downloadFile(scene);
        }
        for (SceneModel scene : scenes) {
            binder.showNotify(scene);
        }
        // The list must empty even with one failure: the two unchanged scenes end at status 1, and
        // the rewritten one stays at 0.
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return binder.getListDownload().isEmpty();
            }
        });
        assertEquals(1, dbScene(1, 0).getStatus());
        assertEquals(1, dbScene(2, 0).getStatus());
        assertEquals(0, dbScene(1, 1).getStatus());
    }

    @Test
    public void theDownloadsScreenTabsSwitchBetweenDownloadedAndDownloading() throws Exception {
        activity = host.launch();
        HomeTest.showGrid(activity);
        // The Downloads menu opens a pager whose first tab has an empty grid.
        shadowOf(activity).clickMenuItem(HomeActivity.MENU_DOWNLOADS);
        ShadowLooper.idleMainLooper();
        ViewPager pager = activity.findViewById(R.id.vpDownloaded);
        View suggest = activity.findViewById(R.id.tvUnderSugest), other = activity.findViewById(R.id.tvUnderOther);
        RecyclerView grid = pager.findViewById(R.id.rvListStory);
        assertEquals(0, grid.getAdapter().getItemCount());
        SceneModel scene = dbScene(2, 0);
        // Marking story 2's scene as downloaded and broadcasting UPDATE_DOWNLOADING refreshes the
        // grid to one card for that story.
        scene.setStatus(1);
        activity.getDatabaseHelper().getSceneHelper().updateDownloadedSceneData(scene);
        activity.sendBroadcast(new Intent(DownloadingFragment.UPDATE_DOWNLOADING));
        ShadowLooper.idleMainLooper();
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("The Lighthouse Keeper", ((TextView) grid.getChildAt(0).findViewById(R.id.note_text)).getText().toString());
        // The tab buttons and paging both move the underline: suggest shows on page 0 and other on
        // page 1. Clicking btnOtherApp and then btnSuggestApp returns to page 0.
        activity.findViewById(R.id.btnOtherApp).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, suggest.getVisibility());
        assertEquals(View.VISIBLE, other.getVisibility());
        pager.setCurrentItem(0);
        assertEquals(View.VISIBLE, suggest.getVisibility());
        assertEquals(View.GONE, other.getVisibility());
        activity.findViewById(R.id.btnOtherApp).performClick();
        activity.findViewById(R.id.btnSuggestApp).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, suggest.getVisibility());

        // Leaving the screen must unregister the UPDATE_DOWNLOADING receiver.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(DownloadingFragment.UPDATE_DOWNLOADING)).isEmpty());
        // Then waits until no thread has a DownloadingFragment frame on its stack, so that
        // fragment's background work has ended.
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                    for (StackTraceElement frame : stack) {
                        if (frame.getClassName().startsWith(DownloadingFragment.class.getName())) {
                            return false;
                        }
                    }
                }
                return true;
            }
        });
    }
}
