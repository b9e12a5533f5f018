/*
 * Drives the home screen's coin features end to end under Robolectric, against the server that
 * AppHost starts. It covers the free-coin rows, daily gift, invites, gift codes, install-and-rate
 * rewards and coin purchases. Each test launches HomeActivity signed in or out, clicks views, and
 * waits on the main looper for a toast. It then checks the toast text, the saved UserModel, and
 * the coin title in the options menu. Where the server must agree, it also checks the server's
 * balance, fetched with a direct sign-in post. A signed-in user starts at 100 coins, and every
 * expected total builds on that.
 */
package com.solsatix.english.audiostory;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsatix.english.audiostory.dialog.BuyCoinDialog;
import com.solsatix.english.audiostory.dialog.GiftCodeDialog;
import com.solsatix.english.audiostory.dialog.InstalAndRateDialog;
import com.solsatix.english.audiostory.dialog.InviteDialog;
import com.solsatix.english.audiostory.fragment.FreeCoinFragment;
import com.solsatix.english.audiostory.fragment.LuckyCardFragment;
import com.solsatix.english.model.UserModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import standin.Billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Free coin screen, daily gift, invite, gift code, install/rate apps, buy coin, active download. */
@RunWith(RobolectricTestRunner.class)
public class CoinTest {
    AppHost host;
    ActivityController<HomeActivity> controller;
    HomeActivity activity;
    String email;

    @Before
    public void setUp() throws Exception {
        // The server is created once per JVM but re-set as proxy each test. registerServices
        // rebuilds both services and clears the shared database and player, so nothing carries
        // over between tests.
        AppHost.startServer();
        host = new AppHost().registerServices();
    }

    /**
     * The account and the storage grant are set up before the activity is built. Started-service
     * intents queued during setup are then handed to their services. When signed in, the method
     * blocks until the saved userId leaves -1, or fails after AppHost's 15-second limit.
     */
    void launch(boolean signedIn) throws Exception {
        if (signedIn) {
            email = AppHost.addGoogleAccount();
        }
        AppHost.grantStorage();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        host.deliverStartedServices();
        activity = controller.get();
        if (signedIn) {
            AppHost.waitFor(() -> user().getUserId() != -1);
        }
    }

    /**
     * Loads a new UserModel from preferences on every call, so assertions see what the app last
     * saved rather than a cached object.
     */
    UserModel user() {
        UserModel user = new UserModel();
        user.getUserInfo(activity);
        return user;
    }

    /**
     * Builds a throwaway menu and lets the activity fill it, so the coin item's title reflects the
     * balance at the moment of the call, e.g. "120 Coin" after the daily gift.
     */
    String shownCoin() {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu.findItem(HomeActivity.MENU_COIN).getTitle().toString();
    }

    void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        ShadowLooper.idleMainLooper();
    }

    <T extends Fragment> T shown(Class<T> type) {
        // Keeps the last added fragment of the type in the manager's list. It returns null when
        // none is added, which the signed-out test relies on.
        T found = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                found = type.cast(f);
            }
        }
        return found;
    }

    View freeCoinRow(int id) {
        // Reopens the free-coin screen from the menu before each lookup, so every row click starts
        // there even after an earlier click replaced the container.
        menu(HomeActivity.MENU_FREE_COIN);
        return shown(FreeCoinFragment.class).getView().findViewById(id);
    }

    static String tap(View view) throws Exception {
        // The count is taken before the click and the wait is for it to grow. This returns the
        // toast that this click produced, even when an earlier toast had the same text.
        int count = ShadowToast.shownToastCount();
        view.performClick();
        AppHost.waitFor(() -> ShadowToast.shownToastCount() > count);
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    String str(int id) {
        return activity.getString(id);
    }

    static JSONObject post(String endpoint, String form) throws Exception {
        // Posts a form straight to the server endpoint without going through the app, using the
        // proxy set by AppHost. The whole reply body is read and parsed as one JSON object.
        HttpURLConnection c = (HttpURLConnection) new URL("http://service-host.example/api/oxfordaudio/" + endpoint + ".php").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            for (int b; (b = in.read()) != -1; ) {
                body.write(b);
            }
        }
        return new JSONObject(body.toString("UTF-8"));
    }

    int serverCoin() throws Exception {
        // Reads the server-side balance by signing in again with this test's email. Tests compare
        // it with the saved value to prove the app and server agree.
        return post("signin", "type=1&device_id=x&email=" + email).getJSONObject("user").getInt("coin");
    }

    void install(String pkg, String cls, IntentFilter filter) {
        // Registers an activity with the given filter so intent resolution treats the package as
        // installed; addActivityIfNotPresent keeps a repeated call from adding it twice.
        ComponentName component = new ComponentName(pkg, cls);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void freeCoinRowsOpenTheirScreensWhenSignedIn() throws Exception {
        // The invite, gift-code and install rows each add a dialog, and all three stay visible
        // together. The daily-gift and ad rows instead put the lucky card in the container and set
        // the daily-card subtitle.
        launch(true);
        freeCoinRow(R.id.lnInviteFriend).performClick();
        freeCoinRow(R.id.lnGiftCode).performClick();
        freeCoinRow(R.id.lnInstallApp).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(InviteDialog.class).isVisible());
        assertTrue(shown(GiftCodeDialog.class).isVisible());
        assertTrue(shown(InstalAndRateDialog.class).isVisible());
        for (int row : new int[] {R.id.lnDailyGift, R.id.lnViewAd}) {
            freeCoinRow(row).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LuckyCardFragment);
            assertEquals(str(R.string.dailyCard), activity.getActionBar().getSubtitle());
        }
    }

    @Test
    public void signedOutEveryFreeCoinRowOnlyAsksToSignIn() throws Exception {
        // Signed out, every row shows only the not-signed-in toast. The container keeps the
        // free-coin screen, and no dialog is ever added.
        launch(false);
        for (int row : new int[] {R.id.lnDailyGift, R.id.lnInviteFriend, R.id.lnGiftCode, R.id.lnInstallApp, R.id.lnViewAd}) {
            assertEquals(str(R.string.notSignin), tap(freeCoinRow(row)));
            ShadowLooper.idleMainLooper();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FreeCoinFragment);
        }
        assertNull(shown(InviteDialog.class));
        assertNull(shown(GiftCodeDialog.class));
        assertNull(shown(InstalAndRateDialog.class));
    }

    @Test
    public void dailyGiftIsGrantedOncePerDay() throws Exception {
        // The first card tap adds 20 coins, taking the balance from 100 to 120, both saved and
        // shown in the menu. A second tap on the same day is refused, and the balance stays 120.
        launch(true);
        freeCoinRow(R.id.lnDailyGift).performClick();
        ShadowLooper.idleMainLooper();
        View card = shown(LuckyCardFragment.class).getView();
        assertEquals("You received 20 coins", tap(card.findViewById(R.id.tvCard)));
        assertEquals("You received 20 coins", text(card, R.id.tvMessage));
        assertEquals(120, user().getCoin());
        assertEquals("120 Coin", shownCoin());
        assertEquals("You already got today's gift, come back tomorrow", tap(card.findViewById(R.id.tvCard)));
        assertEquals("You already got today's gift, come back tomorrow", text(card, R.id.tvMessage));
        assertEquals(120, user().getCoin());
    }

    @Test
    public void inviteMakesFriendsWithAnotherUsersCodeAndShares() throws Exception {
        launch(true);
        // A second user is created directly on the server, so the test has a real invite code that
        // belongs to someone else.
        String friendCode = post("signin", "type=1&device_id=y&email=friend" + System.nanoTime() + "@example.com")
                .getJSONObject("user").getString("invited_code");
        freeCoinRow(R.id.lnInviteFriend).performClick();
        ShadowLooper.idleMainLooper();
        View invite = shown(InviteDialog.class).getView();
        // The user's own code is "INV" followed by the user id, e.g. "INV42" for user 42.
        assertEquals("INV" + user().getUserId(), text(invite, R.id.edYourInviteCode));
        // With the friend field empty, make-friend only asks for a code and the balance stays 100.
        assertEquals(str(R.string.inputFriendCode), tap(invite.findViewById(R.id.tvMakeFriend)));
        assertEquals(100, user().getCoin());

        EditText code = invite.findViewById(R.id.edFriendCode);
        code.setText(friendCode);
        // With a valid code both sides get 50, taking this user from 100 to 150. The code is then
        // saved as the friend code and the field is disabled so it cannot be used again.
        assertEquals("You and your friend received 50 coins", tap(invite.findViewById(R.id.tvMakeFriend)));
        assertEquals(150, user().getCoin());
        assertEquals(friendCode, user().getFriendInvitedCode());
        assertFalse(code.isEnabled());
        assertEquals("150 Coin", shownCoin());

        // No app can yet handle a plain-text send, so both share buttons start nothing. After two
        // such apps are installed, each button starts a chooser whose target is pinned to its
        // package and whose text ends with this app's store id.
        invite.findViewById(R.id.tvShareGmail).performClick();
        invite.findViewById(R.id.tvShareFacebook).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        install("com.google.android.gm", "com.google.android.gm.ComposeActivityGmailExternal", send);
        install("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandler", send);
        int[] buttons = {R.id.tvShareGmail, R.id.tvShareFacebook};
        String[] apps = {"com.google.android.gm", "com.facebook.katana"};
        for (int i = 0; i < 2; i++) {
            invite.findViewById(buttons[i]).performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(apps[i], target.getPackage());
            assertTrue(target.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.solsatix.english.audiostory"));
        }
    }

    @Test
    public void giftCodeIsCheckedAndRedeemedOnce() throws Exception {
        launch(true);
        freeCoinRow(R.id.lnGiftCode).performClick();
        ShadowLooper.idleMainLooper();
        View gift = shown(GiftCodeDialog.class).getView();
        EditText code = gift.findViewById(R.id.edGiftCode);
        View submit = gift.findViewById(R.id.tvSubmit);
        // An empty code only asks for input, and the pending spinner stays hidden.
        assertEquals(str(R.string.inputGiftCode), tap(submit));
        assertEquals(View.GONE, gift.findViewById(R.id.prPending).getVisibility());

        // An unknown code leaves both the typed text and the balance unchanged, so the user can
        // correct it.
        code.setText("NOPE");
        assertEquals("This gift code is not valid", tap(submit));
        assertEquals("This gift code is not valid", text(gift, R.id.tvMessage));
        assertEquals("NOPE", code.getText().toString());
        assertEquals(100, user().getCoin());

        // Outcomes in order: a valid code adds its coins and clears the field, reusing it is
        // refused, and a second distinct code adds again. That gives 100 + 50 + 100 = 250 in both
        // the app and the server.
        code.setText("WELCOME50");
        assertEquals("You received 50 coins", tap(submit));
        assertEquals("", code.getText().toString());
        assertEquals(150, user().getCoin());
        assertEquals("150 Coin", shownCoin());

        code.setText("WELCOME50");
        assertEquals("You have already used this gift code", tap(submit));
        assertEquals(150, user().getCoin());

        code.setText("STORY100");
        assertEquals("You received 100 coins", tap(submit));
        assertEquals(250, user().getCoin());
        assertEquals(250, serverCoin());
    }

    ListView openApps() throws Exception {
        // Rows arrive after the dialog opens, so the wait lasts until the adapter exists and one
        // child view is laid out per item; only then is getChildAt reliable.
        freeCoinRow(R.id.lnInstallApp).performClick();
        ShadowLooper.idleMainLooper();
        View dialog = shown(InstalAndRateDialog.class).getView();
        ListView list = dialog.findViewById(R.id.lvAdApp);
        AppHost.waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
        return list;
    }

    View action(ListView list, int row) {
        // Idles the looper first so any pending rebinding of the row has run before its action
        // view is read.
        ShadowLooper.idleMainLooper();
        return list.getChildAt(row).findViewById(R.id.tvAction);
    }

    void backFromStore() {
        // Pausing then resuming mimics coming back from the store page. The tests expect the list
        // to show the new installed state afterwards.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
    }

    void installWordGame() {
        // A launcher activity makes the first listed app's package count as installed and
        // startable.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        install("com.example.wordgame", "com.example.wordgame.Main", launcher);
    }

    @Test
    public void anInstalledAppEarnsCoinsThenWaitsForTheKeepReward() throws Exception {
        // Before install, the action opens the app's store page. Once the app is installed and the
        // user is back, the row offers coins and the tap grants 30, taking the balance from 100 to
        // 130. The tap also launches the app and records the claim time. The action is then hidden
        // and the two-day keep message is shown.
        launch(true);
        ListView list = openApps();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Word Game", text(list.getChildAt(0), R.id.tvTitle));
        AppHost.waitFor(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.imgIcon)).getDrawable() != null);
        TextView action = (TextView) action(list, 0);
        assertEquals(str(R.string.instal), action.getText().toString());
        action.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.wordgame",
                shadowOf(activity).getNextStartedActivity().getDataString());

        installWordGame();
        backFromStore();
        assertEquals(str(R.string.getCoin), text(list.getChildAt(0), R.id.tvAction));
        assertEquals("You received 30 coins", tap(action(list, 0)));
        assertEquals(130, user().getCoin());
        assertEquals("130 Coin", shownCoin());
        assertEquals("com.example.wordgame", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        // The claim time is stored under "app" plus app id 11 and must lie within a minute of now.
        long saved = activity.getSharedPreferences("save_data", 0).getLong("app11", 0);
        assertTrue(Math.abs(System.currentTimeMillis() - saved) < 60000);
        assertEquals(View.GONE, action(list, 0).getVisibility());
        assertEquals("Keep app in 2 day to gain 60 Coin", text(list.getChildAt(0), R.id.tvInfo));
    }

    @Test
    public void keepRewardOnlyAfterTwoDaysThenRatingEarnsCoinsAndLeavesTheList() throws Exception {
        // The install reward for app 11 is first claimed on the server with type 5, and then the
        // saved claim time is back-dated.
        launch(true);
        installWordGame();
        post("addCoinByFree", "app_id=11&type=5&user_id=" + user().getUserId());
        // 172800000 ms is 2 × 24 × 3600 × 1000, two days. The 60000 ms shifts place the saved time
        // one minute before and one minute after that boundary.
        long twoDays = 172800000L;
        activity.getSharedPreferences("save_data", 0).edit()
                .putLong("app11", System.currentTimeMillis() - twoDays + 60000).commit();
        ListView list = openApps();
        // At two days minus a minute the keep reward is still hidden.
        assertEquals(View.GONE, action(list, 0).getVisibility());
        assertEquals("Keep app in 2 day to gain 60 Coin", text(list.getChildAt(0), R.id.tvInfo));

        shown(InstalAndRateDialog.class).getView().findViewById(R.id.imgBack).performClick();
        activity.getSharedPreferences("save_data", 0).edit()
                .putLong("app11", System.currentTimeMillis() - twoDays - 60000).commit();
        list = openApps();
        // At two days plus a minute the keep reward is offered, pays 60, and brings the saved
        // balance to 190.
        assertEquals(View.VISIBLE, action(list, 0).getVisibility());
        assertEquals(str(R.string.getCoin), text(list.getChildAt(0), R.id.tvAction));
        assertEquals("You received 60 coins", tap(action(list, 0)));
        assertEquals(190, user().getCoin());
        assertEquals("com.example.wordgame", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        // After the keep reward the same action turns into rate, which opens the store page again.
        TextView action = (TextView) action(list, 0);
        assertEquals(str(R.string.rateApp), action.getText().toString());
        action.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.wordgame",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Advances three seconds of main-looper time between opening the store page and returning,
        // so any delay the app posts after the rate click has elapsed.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        backFromStore();
        assertEquals(str(R.string.getCoin), text(list.getChildAt(0), R.id.tvAction));
        // Rating pays 30 more (190 to 220) and removes the app from the list, leaving only the
        // second app as the single row.
        assertEquals("You received 30 coins", tap(action(list, 0)));
        assertEquals(220, user().getCoin());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Quick Quiz", text(action(list, 0).getRootView(), R.id.tvTitle));
    }

    @Test
    public void unpaidPurchasesAddNothing() throws Exception {
        // With Billing left unpaid, both the 1000-coin pack and active download report that
        // nothing was paid. The balance stays 100 locally, on the server and in the menu.
        launch(true);
        menu(HomeActivity.MENU_BUY_COIN);
        String unpaid = "Purchase not paid, no coin added";
        View buyCoin = shown(BuyCoinDialog.class).getView();
        assertEquals(unpaid, tap(buyCoin.findViewById(R.id.lnPack1000)));
        assertEquals(unpaid, text(buyCoin, R.id.tvMessage));
        menu(HomeActivity.MENU_ACTIVE_DOWNLOAD);
        assertEquals(unpaid, tap(activity.getSupportFragmentManager().findFragmentByTag("activeDownload").getView().findViewById(R.id.tvActive)));
        assertEquals(100, user().getCoin());
        assertEquals(100, serverCoin());
        assertEquals("100 Coin", shownCoin());
    }

    @Test
    public void paidPurchasesAreReportedToTheServer() throws Exception {
        launch(true);
        // Billing is switched to paid and always reset in finally, so later tests see unpaid
        // purchases again even if an assertion fails.
        Billing.setPaidForTest(true);
        try {
            menu(HomeActivity.MENU_BUY_COIN);
            View buyCoin = shown(BuyCoinDialog.class).getView();
            int toasts = ShadowToast.shownToastCount();
            buyCoin.findViewById(R.id.lnPack1000).performClick();
            // The in-progress text and spinner show right after the click, before the purchase
            // completes and its toast arrives.
            assertEquals(str(R.string.inprogress), text(buyCoin, R.id.tvMessage));
            assertEquals(View.VISIBLE, buyCoin.findViewById(R.id.prPending).getVisibility());
            AppHost.waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("You bought 1000 coins", ShadowToast.getTextOfLatestToast());
            assertEquals("You bought 1000 coins", text(buyCoin, R.id.tvMessage));
            assertEquals(View.GONE, buyCoin.findViewById(R.id.prPending).getVisibility());
            // The pack adds 1000 coins, taking the balance from 100 to 1100 in both the app and
            // the server.
            assertEquals(1100, user().getCoin());
            assertEquals(1100, serverCoin());
            assertEquals("1100 Coin", shownCoin());
            menu(HomeActivity.MENU_ACTIVE_DOWNLOAD);
            // Activating download after a paid purchase succeeds, and the balance is left at 1100.
            assertEquals("Download is now active", tap(activity.getSupportFragmentManager().findFragmentByTag("activeDownload").getView().findViewById(R.id.tvActive)));
            assertEquals(1100, user().getCoin());
        } finally {
            Billing.setPaidForTest(false);
        }
    }
}
