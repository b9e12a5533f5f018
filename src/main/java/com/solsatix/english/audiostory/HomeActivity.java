/*
 * Hosts the app's fragment screens and starts them on the story grid for all stages. It builds the
 * shared database helper once and binds the download service. Once storage permission is granted,
 * it copies and opens the database, then syncs it on a worker thread. It signs in with the
 * device's Google account when no user is saved. Purchases go from buyItem through Billing to
 * reportPurchase, which calls the server and ends in showPurchaseOutcome. A coin-pack purchase
 * uses buyCoinDialog, so the Buy coin menu item must have created that dialog before such a
 * purchase is reported.
 */
package com.solsatix.english.audiostory;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.solsatix.english.audiostory.connect.ConnectApiListener;
import com.solsatix.english.audiostory.connect.SignInConnection;
import com.solsatix.english.audiostory.connect.UpdateDbConnection;
import com.solsatix.english.audiostory.connect.UserConnect;
import com.solsatix.english.audiostory.database.DataBaseHelper;
import com.solsatix.english.audiostory.dialog.ActiveDownloadDialog;
import com.solsatix.english.audiostory.dialog.BuyCoinDialog;
import com.solsatix.english.audiostory.fragment.DownloadedFragment;
import com.solsatix.english.audiostory.fragment.FreeCoinFragment;
import com.solsatix.english.audiostory.fragment.ListStoryFragment;
import com.solsatix.english.audiostory.service.AudioService;
import com.solsatix.english.audiostory.service.DownloadService;
import com.solsatix.english.audiostory.util.UrlHelper;
import com.solsatix.english.audiostory.util.Util;
import com.solsatix.english.model.SceneModel;
import com.solsatix.english.model.StoryModel;
import com.solsatix.english.model.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import standin.Ads;
import standin.Billing;

/**
 * The start: shows the story grid, opens and syncs the bundled database once storage is granted,
 * signs in with the device's Google account, and reaches the other screens from its menu.
 */
public class HomeActivity extends FragmentActivity {

    /**
     * Static, so it outlives a recreated activity. onCreate builds it only once, and screens reach
     * it through getDatabaseHelper.
     */
    public static DataBaseHelper myDb;
    /**
     * Comma-separated ids of the scenes and stories in the last sync; UpdateDbConnection appends
     * to them, so they are reset before each sync.
     */
    public static String sceneString = "";
    public static String storyIdString = "";

    /**
     * Preferences key for the server's database code from the last complete sync. syncData sends
     * it, or 0 when none is saved, and writes the new code only after every row is stored.
     */
    static final String SERVER_DB_CODE = "server_db_code";
    static final int REQUEST_STORAGE = 1;
    /**
     * Stage items take ids from MENU_STAGE upward: 10 is All, 11 is Starter and 12 to 17 are
     * Stages 1 to 6. Ids 1 to 5 stay below that range so the switch in onOptionsItemSelected
     * catches them first.
     */
    static final int MENU_COIN = 1, MENU_DOWNLOADS = 2, MENU_FREE_COIN = 3, MENU_BUY_COIN = 4,
            MENU_ACTIVE_DOWNLOAD = 5, MENU_STAGE = 10;

    ListStoryFragment homeFragment;
    BuyCoinDialog buyCoinDialog;
    UserModel user = new UserModel();
    /**
     * Null until onServiceConnected runs. isConectedService tells whether a binder has been
     * received.
     */
    DownloadService.DownloadBind downloadBinder;
    Boolean isConectedService = false;
    /**
     * rewardedAd is loaded in onCreate and loaded again by configRewardInitial, and isLoadFail
     * reports its state.
     */
    Ads.FullScreenAd fullScreenAd = new Ads.FullScreenAd();
    Ads.RewardedAd rewardedAd = new Ads.RewardedAd();

    ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadBinder = (DownloadService.DownloadBind) service;
            isConectedService = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag drops here; downloadBinder keeps its last value, so the flag is what
            // shows whether the service is live.
            isConectedService = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screens take their stories and scenes from the one that opens them and cannot be
        // rebuilt from saved state, so a recreated activity starts again at the home screen.
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        // Built with the application context, so the static helper does not hold on to this
        // activity.
        if (myDb == null) {
            myDb = new DataBaseHelper(getApplicationContext());
        }
        // BIND_AUTO_CREATE starts the service if it is not running. This binding is undone in
        // onDestroy.
        bindService(new Intent(this, DownloadService.class), downloadConnection, Context.BIND_AUTO_CREATE);
        rewardedAd.load();

        // -1 selects all stages, the same value the "All stages" menu item produces.
        homeFragment = new ListStoryFragment(-1);
        homeFragment.setIsHomeScreen(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, homeFragment).commit();

        // Loads the saved user. A user id of -1 means nobody is signed in, which both the sign-in
        // check and the menu's coin item test.
        user.getUserInfo(this);
        // The database needs storage access, so without it initData waits for
        // onRequestPermissionsResult. Sign-in below runs either way.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            initData();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
        if (user.getUserId() == -1) {
            signIn();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The story and scene screens close themselves while the service holds no player.
        if (AudioService.mediaplay == null) {
            startService(new Intent(this, AudioService.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(downloadConnection);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted. On denial initData never
        // runs, and the stage items then skip refreshing because the database is not open.
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initData();
        }
    }

    /**
     * Copies and opens the bundled database, then syncs new stories and scenes on a thread.
     */
    void initData() {
        // If the database cannot be created or opened, no sync is attempted.
        try {
            myDb.createDataBase();
            myDb.openDataBase();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // UpdateDbConnection.getNewData returns the reply directly, so the whole sync runs off the
        // UI thread. Only the list refresh goes back to it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                syncData();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The home fragment may have lost its view by the time the sync ends, for
                        // example when another screen replaced it, and then the refresh is
                        // skipped.
                        if (homeFragment.getView() != null) {
                            homeFragment.updateData(-1);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Asks for the rows newer than the saved db code; ids already stored are updated, the others
     * inserted.
     */
    void syncData() {
        SharedPreferences preferences = getSharedPreferences(UrlHelper.SAVE_DATA, MODE_PRIVATE);
        // On the first run no code is saved, so 0 asks for everything newer than the bundled data.
        JSONObject data = UpdateDbConnection.getNewData(this, preferences.getInt(SERVER_DB_CODE, 0));
        if (data == null) {
            return;
        }
        List<StoryModel> listStory = new ArrayList<StoryModel>();
        List<SceneModel> listScene = new ArrayList<SceneModel>();
        // The parser appends ids to these strings, so they are cleared first. Otherwise ids from
        // an earlier sync would stay in the lookup.
        sceneString = "";
        storyIdString = "";
        int serverDbCode = UpdateDbConnection.getNewDataFromJsonObject(data, listStory, listScene);
        // -1 signals a parse failure. The saved code is left unchanged, so the next launch asks
        // again for the same rows.
        if (serverDbCode == -1) {
            return;
        }
        // The match uses the bars around each id so that one id cannot hit inside another. For
        // example, story 1 does not match an entry of 12 because "|1|" is not in "|12|". A match
        // updates the row and anything else is inserted.
        String oldStory = myDb.getStoryHelper().getListOldStory(this, storyIdString);
        for (StoryModel story : listStory) {
            if (oldStory.contains("|" + story.getId() + "|")) {
                myDb.getStoryHelper().updateStory(story);
            } else {
                myDb.getStoryHelper().insertStory(story);
            }
        }
        String oldScene = myDb.getSceneHelper().getListOldScene(sceneString);
        for (SceneModel scene : listScene) {
            if (oldScene.contains("|" + scene.getId() + "|")) {
                myDb.getSceneHelper().updateSceneData(scene);
            } else {
                myDb.getSceneHelper().insertScene(scene);
            }
        }
        // Saved last, after every row is written. commit() writes synchronously, which is fine on
        // this worker thread.
        preferences.edit().putInt(SERVER_DB_CODE, serverDbCode).commit();
    }

    /**
     * Signs in with the device's first Google account; with none the user stays signed out.
     */
    void signIn() {
        // Only accounts of type "com.google" are used, and the first one found is taken.
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length == 0) {
            return;
        }
        final UserModel newUser = new UserModel();
        // The account name serves as both the name and the email.
        newUser.setName(accounts[0].name);
        newUser.setEmail(accounts[0].name);
        newUser.setDeviceId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        newUser.setType(UrlHelper.GMAL_LOGIN);
        SignInConnection.singinNew(this, newUser, new ConnectApiListener() {
            @Override
            public void connectSucessfull(JSONObject object) {
                // Only a parser result of 0 saves the user.
                if (SignInConnection.getNewDataFromJsonObject(object, newUser) == 0) {
                    newUser.saveUserInfor(HomeActivity.this);
                    // getPreferences is private to this activity, and showFulAd reads the same
                    // flag from it.
                    getPreferences(MODE_PRIVATE).edit().putBoolean(UrlHelper.REMOVED_AD, newUser.getRemovedAd() == 1).commit();
                    // ConnectSupport calls the listener on its own thread, so swapping the user
                    // and rebuilding the menu happen on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            user = newUser;
                            invalidateOptionsMenu();
                        }
                    });
                }
            }

            @Override
            public void connectError() {
            }
        });
    }

    public DataBaseHelper getDatabaseHelper() {
        return myDb;
    }

    public DownloadService.DownloadBind getDownloadBinder() {
        return downloadBinder;
    }

    public Boolean getConectedService() {
        return isConectedService;
    }

    /**
     * Saves the new balance to the signed-in user and shows it in the action bar.
     */
    public void updateCoin(int coin) {
        // Reloads the saved user first so the new balance is written onto the latest saved info,
        // such as a user that signIn just stored. invalidateOptionsMenu then redraws the "N Coin"
        // item.
        user.getUserInfo(this);
        user.setCoin(coin);
        user.saveUserInfor(this);
        invalidateOptionsMenu();
    }

    /**
     * The replaced screen goes on the back stack, so Back returns to it. A stage item pops the
     * whole stack.
     */
    public void changeFragment(Fragment fragment, String title, String subtitle) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
        getActionBar().setTitle(title);
        getActionBar().setSubtitle(subtitle);
    }

    public void popBackStrack() {
        getSupportFragmentManager().popBackStack();
    }

    public void showFulAd() {
        // The flag defaults to false, so a user who has not signed in still sees the full-screen
        // ad.
        if (!getPreferences(MODE_PRIVATE).getBoolean(UrlHelper.REMOVED_AD, false)) {
            fullScreenAd.show(this);
        }
    }

    public Boolean isLoadFail() {
        return rewardedAd.isLoadFailed();
    }

    /**
     * Resets the ad image and starts loading the next rewarded ad.
     */
    public void configRewardInitial(ImageView imgViewAd) {
        imgViewAd.setImageResource(R.drawable.view_ad);
        rewardedAd.load();
    }

    /**
     * Buys through the store's billing; only a paid answer is reported to the server: 3003 coin
     * packs are credited, 3002 activates downloads.
     */
    public static void buyItem(int requestCode, String productId, final HomeActivity activity) {
        Billing.purchase(requestCode, productId, new Billing.PurchaseListener() {
            @Override
            public void onPurchaseResult(int requestCode, String productId, boolean paid) {
                if (paid) {
                    activity.reportPurchase(requestCode, productId);
                } else {
                    // An unpaid answer sends nothing to the server and only reports the outcome.
                    activity.showPurchaseOutcome(requestCode, "Purchase not paid, no coin added");
                }
            }
        });
    }

    void reportPurchase(final int requestCode, String productId) {
        // Both callbacks run on ConnectSupport's thread, so each moves its UI work to the UI
        // thread.
        ConnectApiListener listener = new ConnectApiListener() {
            @Override
            public void connectSucessfull(final JSONObject data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only a coin pack with errorCode 0 changes the balance. Activating
                            // downloads just shows the server's message. A missing key throws, and
                            // then the generic error text is shown.
                            if (requestCode == UrlHelper.REQUEST_BILLING && data.getInt("errorCode") == 0) {
                                updateCoin(data.getInt("coin"));
                            }
                            showPurchaseOutcome(requestCode, data.getString("message"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            showPurchaseOutcome(requestCode, getString(R.string.error));
                        }
                    }
                });
            }

            @Override
            public void connectError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPurchaseOutcome(requestCode, getString(R.string.error));
                    }
                });
            }
        };
        // The buyer is read fresh from the saved info, so the server gets the id stored by the
        // latest sign-in.
        UserModel buyer = new UserModel();
        buyer.getUserInfo(this);
        // Any request code other than these two sends nothing to the server.
        if (requestCode == UrlHelper.REQUEST_BILLING) {
            // Needs the dialog created by the Buy coin menu item.
            buyCoinDialog.showLoading();
            UserConnect.addCoinByBilling("" + buyer.getUserId(), productId, listener);
        } else if (requestCode == UrlHelper.REQUEST_ACTIVE_DOWNLOAD) {
            UserConnect.activeDownload("" + buyer.getUserId(), listener);
        }
    }

    /**
     * Toasts a purchase's outcome; a coin pack's also replaces the progress in the Buy coin dialog.
     */
    void showPurchaseOutcome(int requestCode, String message) {
        // Only coin packs have a dialog to update. Activating downloads only shows a toast.
        if (requestCode == UrlHelper.REQUEST_BILLING) {
            buyCoinDialog.hideLoading(message);
        }
        Util.showShortToast(this, message);
    }

    /**
     * A screen's setTitle names the page it shows, in place of the subtitle changeFragment set.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        getActionBar().setSubtitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The coin balance appears only for a signed-in user.
        if (user.getUserId() != -1) {
            menu.add(0, MENU_COIN, 0, user.getCoin() + " Coin").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        menu.add(0, MENU_STAGE, 1, "All stages");
        menu.add(0, MENU_STAGE + 1, 2, "Starter");
        // Stages 1 to 6 get ids 12 to 17 and orders 3 to 8. The fixed items after them use orders
        // 9 to 12, which keeps them below the stages.
        for (int stage = 1; stage <= 6; stage++) {
            menu.add(0, MENU_STAGE + 1 + stage, 2 + stage, "Stage " + stage);
        }
        menu.add(0, MENU_DOWNLOADS, 9, "Downloads");
        menu.add(0, MENU_FREE_COIN, 10, "Free coin");
        menu.add(0, MENU_BUY_COIN, 11, "Buy coin");
        menu.add(0, MENU_ACTIVE_DOWNLOAD, 12, "Active download");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case MENU_COIN:
                // The balance item takes the tap and does nothing.
                return true;
            case MENU_DOWNLOADS:
                changeFragment(new DownloadedFragment(), getString(R.string.app_name), "Downloads");
                return true;
            case MENU_FREE_COIN:
                changeFragment(new FreeCoinFragment(), getString(R.string.app_name), "Free coin");
                return true;
            case MENU_BUY_COIN:
                buyCoinDialog = new BuyCoinDialog();
                buyCoinDialog.show(getSupportFragmentManager(), "buyCoin");
                return true;
            case MENU_ACTIVE_DOWNLOAD:
                new ActiveDownloadDialog().show(getSupportFragmentManager(), "activeDownload");
                return true;
        }
        // Stage items: All = -1, Starter = 0, Stage 1..6.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // After the back stack is cleared the home grid is showing again, so the subtitle becomes
        // the stage's title.
        getActionBar().setTitle(R.string.app_name);
        getActionBar().setSubtitle(item.getTitle());
        // Maps the item id to a stage: "Stage 3" has id 14, and 14 - 10 - 1 = 3. "All stages" (id
        // 10) gives -1.
        if (myDb.getIsOpen()) {
            homeFragment.updateData(id - MENU_STAGE - 1);
        }
        return true;
    }
}
