/*
 * Robolectric tests of scene playback that watch AudioService's static mediaplay, the player views
 * and the playback notification. Most tests first open a scene from the first story card through
 * openScene. setUp makes every fake MediaPlayer report a 3000 ms track before the activity
 * launches, so the timer text, seek range and track end can all be reached by advancing the main
 * looper with idle. Controls are exercised through the player views, intents delivered to
 * AudioService via tap, a phone-state broadcast and PlayButtonReceiver.
 */
package com.solsatix.english.audiostory;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solsatix.english.audiostory.receiver.PlayButtonReceiver;
import com.solsatix.english.audiostory.service.AudioService;
import com.solsatix.english.audiostory.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playing a scene (SceneDetailFragment with AudioService) and the PlayButtonReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    AppHost host;
    HomeActivity activity;

    @Before
    public void setUp() throws Exception {
        // Every data source reports a 3000 ms duration, and EMULATE makes a player called in the
        // wrong state behave as on a device instead of throwing. Both are set before launch so the
        // players created later pick them up.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        AppHost.startServer();
        host = new AppHost().registerServices();
        AppHost.grantStorage();
        activity = host.launch();
    }

    /**
     * row is the scene's position in the list of the page whose introduction starts with "A
     * windy". Clicking it opens the scene pager, which is returned, and the page is found by text
     * because pager child order need not match page order.
     */
    ViewPager openScene(int row) throws Exception {
        HomeTest.showGrid(activity).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        ViewPager stories = activity.findViewById(R.id.vpListStory);
        ListView scenes = null;
        for (int i = 0; i < stories.getChildCount(); i++) {
            if (((TextView) stories.getChildAt(i).findViewById(R.id.tvIntroduce)).getText().toString().startsWith("A windy")) {
                scenes = stories.getChildAt(i).findViewById(R.id.lvScene);
            }
        }
        // performItemClick needs a row view, so one is built from the adapter for that position.
        scenes.performItemClick(scenes.getAdapter().getView(row, null, scenes), row, 0);
        ShadowLooper.idleMainLooper();
        return activity.findViewById(R.id.vpListScene);
    }

    /**
     * Checks for null first because mediaplay is static and the clear action can set it to null.
     */
    static boolean playing() {
        return AudioService.mediaplay != null && AudioService.mediaplay.isPlaying();
    }

    boolean notified() {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by AudioService.notifyId, so only the playback
        // notification counts.
        return shadowOf(nm).getNotification(AudioService.notifyId) != null;
    }

    static void waitPlaying(boolean on) throws Exception {
        AppHost.waitFor(() -> playing() == on);
    }

    void tap(String action) {
        // Sends an intent with the given action to AudioService through the host.
        host.deliver(new Intent(action).setClass(activity, AudioService.class));
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void aSceneShowsItsTextPlaysPausesSeeksAndMovesOn() throws Exception {
        ViewPager pager = openScene(0);
        // Opening the first scene also shows an alert dialog.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(((TextView) pager.getChildAt(0).findViewById(R.id.tvContent)).getText().toString().startsWith("Tom woke up early"));
        waitPlaying(true);
        assertTrue(notified());
        View player = activity.findViewById(R.id.lnPlayer);
        assertEquals(View.VISIBLE, player.getVisibility());
        idle(1500);
        TextView time = activity.findViewById(R.id.tvDuration);
        // After 1500 ms of the 3000 ms track, the label shows elapsed and total time as 0:01 and
        // 0:03.
        AppHost.waitFor(() -> time.getText().toString().equals("0:01|0:03"));
        SeekBar bar = activity.findViewById(R.id.sbSongProgressBar);
        assertEquals(3000, bar.getMax());
        assertTrue(bar.getProgress() >= 1000);
        // btnPlay toggles: the first click pauses and removes the notification, and the second
        // resumes and posts it again.
        View play = activity.findViewById(R.id.btnPlay);
        play.performClick();
        assertFalse(playing());
        assertFalse(notified());
        play.performClick();
        assertTrue(playing());
        assertTrue(notified());
        bar.setProgress(2500);
        // setProgress alone does not seek; the seek happens when the listener's
        // onStopTrackingTouch runs, so the test calls it directly.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper();
        assertEquals(2500, AudioService.mediaplay.getCurrentPosition());
        // Seeking to 2500 and then idling 600 ms passes the 3000 ms end, which moves the pager to
        // the next scene, hides the player, stops playback and removes the notification.
        idle(600);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, player.getVisibility());
        assertFalse(playing());
        assertFalse(notified());
    }

    @Test
    public void aType1SceneHidesThePlayerUntilPagedToAnAudioScene() throws Exception {
        // Row 1 opens on page 1, where the player stays hidden and nothing plays even after 100
        // ms; paging back to the audio scene at 0 shows the player and starts it.
        ViewPager pager = openScene(1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, activity.findViewById(R.id.lnPlayer).getVisibility());
        idle(100);
        assertFalse(playing());
        pager.setCurrentItem(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lnPlayer).getVisibility());
        waitPlaying(true);
    }

    @Test
    public void theNotificationButtonsAndACallControlThePlayer() throws Exception {
        openScene(0);
        waitPlaying(true);
        tap("com.update.play.button");
        assertFalse(playing());
        tap("com.update.play.button");
        assertTrue(playing());
        // A ringing PHONE_STATE broadcast pauses playback, and the play action resumes it.
        activity.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra("state", TelephonyManager.EXTRA_STATE_RINGING));
        ShadowLooper.idleMainLooper();
        assertFalse(playing());
        tap("com.update.play.button");
        assertTrue(playing());
        host.controller.pause().resume();
        ShadowLooper.idleMainLooper();
        // While the scene screen is open, clear removes the notification and stops playback but
        // keeps mediaplay; after btnBackHome, the same action sets mediaplay to null.
        tap("com.update.play.clear");
        assertFalse(notified());
        assertFalse(playing());
        assertNotNull(AudioService.mediaplay);
        activity.findViewById(R.id.btnBackHome).performClick();
        ShadowLooper.idleMainLooper();
        tap("com.update.play.clear");
        assertNull(AudioService.mediaplay);
    }

    @Test
    public void aTrackEndingAfterTheScreenIsLeftNoLongerPagesIt() throws Exception {
        ViewPager pager = openScene(0);
        waitPlaying(true);
        activity.findViewById(R.id.btnBackHome).performClick();
        ShadowLooper.idleMainLooper();
        // 3500 ms passes the track's 3000 ms end after the scene screen was left, so playback
        // stops and the pager stays on 0.
        idle(3500);
        assertFalse(playing());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void timesOverAnHourPadTheirMinutes() {
        // 3909000 ms is 3909 s, or 1 h 5 min 9 s, so minutes and seconds are padded to two digits.
        // 309000 ms is 5 min 9 s and has no hour part. Util and AudioService are expected to
        // agree.
        assertEquals("1:05:09", Util.milliSecondsToTimer(3909000));
        assertEquals("1:05:09", host.audioService.milliSecondsToTimer(3909000));
        assertEquals("5:09", Util.milliSecondsToTimer(309000));
    }

    @Test
    public void thePlayButtonReceiverTogglesPlayback() throws Exception {
        openScene(0);
        waitPlaying(true);
        // The receiver is called directly with the activity as context; each call toggles playback
        // once the main looper has run.
        new PlayButtonReceiver().onReceive(activity, new Intent("com.update.play.button"));
        ShadowLooper.idleMainLooper();
        assertFalse(playing());
        new PlayButtonReceiver().onReceive(activity, new Intent("com.update.play.button"));
        ShadowLooper.idleMainLooper();
        assertTrue(playing());
    }
}
