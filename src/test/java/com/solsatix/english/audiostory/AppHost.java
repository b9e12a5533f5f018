package com.solsatix.english.audiostory;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.solsatix.english.audiostory.service.AudioService;
import com.solsatix.english.audiostory.service.DownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubserver.StoryServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part that Android and the device would do: the server replacement behind the
 * proxy setting, a Google account, storage, and the app's services started and bound as Android
 * would.
 */
public class AppHost {
    static StoryServer server;
    static int accounts = 0;
    static AudioService lastAudioService;

    public AudioService audioService;
    public DownloadService downloadService;
    public ActivityController<HomeActivity> controller;

    public static void startServer() throws Exception {
        if (server == null) {
            server = StoryServer.start();
        }
        server.useAsHttpProxy();
        server.releaseAudio();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Adds a new Google account, so each test signs in as a new user. */
    public static String addGoogleAccount() {
        String email = "reader" + (++accounts) + "." + System.nanoTime() + "@example.com";
        shadowOf(AccountManager.get(app())).addAccount(new Account(email, "com.google"));
        return email;
    }

    public static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Creates both services and registers their binders for bindService. The previous test's
     * audio service is stopped first, as Android would destroy it with its process.
     */
    public AppHost registerServices() throws Exception {
        if (lastAudioService != null) {
            Field isStop = AudioService.class.getDeclaredField("isStop");
            isStop.setAccessible(true);
            isStop.set(lastAudioService, true);
        }
        HomeActivity.myDb = null;
        AudioService.mediaplay = null;
        audioService = Robolectric.buildService(AudioService.class).create().get();
        lastAudioService = audioService;
        downloadService = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(app(), AudioService.class),
                new ComponentName(app(), AudioService.class), audioService.onBind(null));
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(app(), DownloadService.class),
                new ComponentName(app(), DownloadService.class), downloadService.onBind(null));
        return this;
    }

    /** Hands each started-service intent to its service, as Android would. */
    public void deliverStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            deliver(intent);
        }
    }

    public void deliver(Intent intent) {
        Service service = intent.getComponent().getClassName().equals(AudioService.class.getName())
                ? audioService : downloadService;
        service.onStartCommand(intent, 0, 1);
    }

    public HomeActivity launch() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        deliverStartedServices();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** Runs the main looper until the condition holds, for at most 15 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
