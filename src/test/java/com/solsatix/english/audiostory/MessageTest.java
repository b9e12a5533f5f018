/*
 * Robolectric tests that seed the "save_data" preferences, launch HomeActivity and read back
 * countOfUse and showedMessage, which change as screens open. awaitMessage idles the main looper
 * and then polls the fragment manager for MessageDialog instances. The connection tests call the
 * connect classes directly with a Reply as the ConnectApiListener and block on it, so each
 * asynchronous call has finished before its result is checked. signIn performs a blocking sign-in
 * whose user the transaction and parsing tests build on.
 */
package com.solsatix.english.audiostory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.softforlifesdk.dialog.ListAppDialog;
import com.solsatix.english.audiostory.connect.ConnectApiListener;
import com.solsatix.english.audiostory.connect.ConnectSupport;
import com.solsatix.english.audiostory.connect.GiftCodeConnect;
import com.solsatix.english.audiostory.connect.SignInConnection;
import com.solsatix.english.audiostory.connect.TransactionConnect;
import com.solsatix.english.audiostory.connect.UpdateDbConnection;
import com.solsatix.english.audiostory.dialog.MessageDialog;
import com.solsatix.english.audiostory.fragment.ListStoryFragment;
import com.solsatix.english.model.SceneModel;
import com.solsatix.english.model.StoryModel;
import com.solsatix.english.model.UserModel;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The remote message, the best-apps dialog, the transaction window, sign-in and
 * db-update parsing, and ConnectSupport's error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    AppHost host;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        host = new AppHost().registerServices();
    }

    /**
     * Collects the single callback of an asynchronous request. The latch starts at one, so
     * whichever of connectSucessfull or connectError runs first releases await; data stays null on
     * error, and error stays false on success.
     */
    static class Reply implements ConnectApiListener {
        final CountDownLatch done = new CountDownLatch(1);
        JSONObject data;
        boolean error;

        public void connectSucessfull(JSONObject object) {
            data = object;
            done.countDown();
        }

        public void connectError() {
            error = true;
            done.countDown();
        }

        /**
         * Fails the test if neither callback arrives within 15 seconds. The latch's countDown
         * happens-before await returning, so fields written on the callback's thread are visible
         * to the caller afterwards.
         */
        Reply await() throws InterruptedException {
            assertTrue(done.await(15, TimeUnit.SECONDS));
            return this;
        }
    }

    /**
     * The private preferences file whose countOfUse and showedMessage values the tests seed and
     * check, opened through the test application.
     */
    static SharedPreferences saveData() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("save_data", Context.MODE_PRIVATE);
    }

    /**
     * Only fragments in the activity's own support fragment manager are scanned, not child
     * managers.
     */
    static List<MessageDialog> messages(HomeActivity activity) {
        List<MessageDialog> list = new ArrayList<MessageDialog>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageDialog) list.add((MessageDialog) f);
        }
        return list;
    }

    static List<MessageDialog> awaitMessage(final HomeActivity activity) throws Exception {
        // Tasks due within the next second run first, so delayed posts have run before polling
        // starts; polling then continues until a MessageDialog is attached.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !messages(activity).isEmpty();
            }
        });
        return messages(activity);
    }

    static UserModel signIn() {
        UserModel user = new UserModel();
        user.setName("Ann Reader");
        // The email is the address returned by addGoogleAccount with "ann+" in front.
        user.setEmail("ann+" + AppHost.addGoogleAccount());
        user.setDeviceId("device1");
        user.setType(1);
        // signIn returns the raw reply, and getNewDataFromJsonObject copies it into user; 0 is the
        // result asserted here.
        assertEquals(0, SignInConnection.getNewDataFromJsonObject(
                SignInConnection.signIn(RuntimeEnvironment.getApplication(), user), user));
        return user;
    }

    @Test
    public void theTenthOpenShowsTheNextMessageWithItsStoreLink() throws Exception {
        // Starting from 9, launching bumps countOfUse to 10, a message is expected at that count,
        // and showedMessage then reads "-1,1".
        saveData().edit().putInt("countOfUse", 9).commit();
        HomeActivity activity = host.launch();
        final MessageDialog dialog = awaitMessage(activity).get(0);
        assertEquals(10, saveData().getInt("countOfUse", 0));
        assertEquals("-1,1", saveData().getString("showedMessage", ""));
        assertEquals("New game", ((TextView) dialog.getView().findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Learn new words while you play Word Game.",
                ((TextView) dialog.getView().findViewById(R.id.tvMessage)).getText().toString());
        // The avatar arrives separately from the text, so the test waits until the ImageView has a
        // drawable before tapping the action.
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) dialog.getView().findViewById(R.id.imgAvatar)).getDrawable() != null;
            }
        });
        dialog.getView().findViewById(R.id.tvAction).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The action is expected to start an ACTION_VIEW intent for the promoted app's store page.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.wordgame", store.getDataString());
    }

    @Test
    public void onlyTheMessageOpensWithoutRemovedAdFetchAndResultTwoRestartsTheList() throws Exception {
        // The seed lists message ids -1, 1 and 2 as already shown and sets countOfUse to 10.
        saveData().edit().putInt("countOfUse", 10).putString("showedMessage", "-1,1,2").commit();
        HomeActivity activity = host.launch();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Each pass sets countOfUse to the given value, with removedAd true only for 24, and
        // reopens the story list, which adds one to the count; for example, 14 becomes 15.
        for (int before : new int[]{14, 19, 24, 39}) {
            activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("removedAd", before == 24).commit();
            saveData().edit().putInt("countOfUse", before).commit();
            // Replacing the fragment with ListStoryFragment(-1) is what counts as one more use
            // here.
            activity.changeFragment(new ListStoryFragment(-1), "", "");
            ShadowLooper.idleMainLooper();
            assertEquals(before + 1, saveData().getInt("countOfUse", 0));
            // The extra second of idling lets delayed work from each pass run before the next
            // pass, except after 39, where awaitMessage does its own idling.
            if (before < 39) ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // Across all four passes only one MessageDialog is expected, and showedMessage ends as
        // "-1,1" rather than the seeded "-1,1,2".
        assertEquals(1, awaitMessage(activity).size());
        assertEquals("-1,1", saveData().getString("showedMessage", ""));
    }

    @Test
    public void theBestAppsImageShowsTheListAppDialog() throws Exception {
        HomeActivity activity = host.launch();
        // The home fragment is fetched before the click because ListAppDialog is expected in its
        // child fragment manager, not the activity's.
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        activity.findViewById(R.id.imgBest).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(home.getChildFragmentManager().getFragments().get(0) instanceof ListAppDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.thank_string), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button of the thank-you alert is expected to close only the dialog and
        // leave the activity running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theTransactionListAsksForTheWindowFromStartToStartPlusCount() throws Exception {
        UserModel user = signIn();
        // Two gift codes are redeemed one after the other, each awaited, so the account has two
        // transactions before the list is requested.
        for (String code : new String[]{"WELCOME50", "STORY100"}) {
            Reply gift = new Reply();
            GiftCodeConnect.validGiftCode("" + user.getUserId(), "1", code, gift);
            gift.await();
        }
        Reply window = new Reply();
        // Start 1 and count 1 ask for a one-entry window; with two transactions recorded, the
        // reply holds exactly one, with amount 50.
        TransactionConnect.getListTransaction(1, 1, "0", "" + user.getUserId(), window);
        JSONArray list = window.await().data.getJSONArray("listTransaction");
        assertEquals(1, list.length());
        assertEquals(50, list.getJSONObject(0).getInt("amount"));
    }

    @Test
    public void signInAndTheDbUpdateFillTheModels() throws Exception {
        UserModel user = signIn();
        assertTrue(user.getUserId() > 0);
        Reply again = new Reply();
        // A second sign-in with the same user is expected to return the same userId.
        SignInConnection.singinNew(RuntimeEnvironment.getApplication(), user, again);
        assertEquals(user.getUserId(), again.await().data.getJSONObject("user").getInt("userId"));
        assertEquals(100, user.getCoin());
        assertEquals("INV" + user.getUserId(), user.getInvitedCode());
        assertEquals(32, user.getAccessToken().length());
        // sceneString and storyIdString are static on HomeActivity, so they are cleared before
        // parsing to keep the expected values independent of earlier writes.
        HomeActivity.sceneString = "";
        HomeActivity.storyIdString = "";
        List<StoryModel> stories = new ArrayList<StoryModel>();
        List<SceneModel> scenes = new ArrayList<SceneModel>();
        // getNewData is called with 10, and the parser fills stories and scenes and is expected to
        // return 14 while setting the static id strings.
        assertEquals(14, UpdateDbConnection.getNewDataFromJsonObject(
                UpdateDbConnection.getNewData(RuntimeEnvironment.getApplication(), 10), stories, scenes));
        assertEquals("303,401,402", HomeActivity.sceneString);
        assertEquals("4", HomeActivity.storyIdString);
        assertEquals("The Clockmaker's Apprentice", stories.get(0).getName());
        assertEquals(2, stories.get(0).getLevel());
        assertEquals("Bread for Everyone", scenes.get(0).getName());
        assertEquals(3, scenes.get(0).getStoryId());
        assertEquals(20, scenes.get(0).getCoin());
    }

    @Test
    public void aReplyThatIsNotJsonOrNoServerEndsInConnectError() throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        Reply audio = new Reply(), missing = new Reply(), refused = new Reply();
        // The audio path returns a file rather than JSON, and the php path names a missing page;
        // both are expected to end in connectError, not in a success with bad data.
        new ConnectSupport().getJSONFromUrl("http://service-host.example/audio/101.mp3", params, audio);
        new ConnectSupport().getJSONFromUrl("http://service-host.example/api/none.php", params, missing);
        assertTrue(audio.await().error);
        assertTrue(missing.await().error);
        // Binding port 0 and closing the socket yields a port number with no listener;
        // http.proxyPort is set to it so the gift-code request fails to connect.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        System.setProperty("http.proxyPort", "" + socket.getLocalPort());
        // The proxy port is a JVM-wide system property, so the finally block runs
        // AppHost.startServer again even when the assertion fails.
        try {
            GiftCodeConnect.validGiftCode("1", "1", "WELCOME50", refused);
            assertTrue(refused.await().error);
        } finally {
            AppHost.startServer();
        }
    }
}
