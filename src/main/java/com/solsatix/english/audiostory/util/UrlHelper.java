/*
 * Collects fixed values shared across the app: store link prefixes and full links, preference
 * keys, storage folder and database names, activity request codes, offer type and status codes,
 * in-app product ids and ad unit ids.
 */
package com.solsatix.english.audiostory.util;

public final class UrlHelper {
    public static final int GMAL_LOGIN = 1;
    public static final int APP_ID = 1;
    public static final int APP_LANGUAGE = 1;
    /**
     * These prefixes are meant to have a package name appended; the full links below are these
     * prefixes plus this app's own package.
     */
    public static final String STORE_REFER = "https://play.google.com/store/apps/details?id=";
    public static final String APP_REFER = "market://details?id=";
    public static final String REWARD_APP_ID = "english.story.active.download2";
    public static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.solsatix.english.audiostory";
    public static final String APP_LINK = "market://details?id=com.solsatix.english.audiostory";
    public static final String COUNT_OF_USE = "countOfUse";
    public static final int LANGUAGE = 1;
    /**
     * Starts and ends with a slash, so Util.copyMusicAssets can append it to the external storage
     * root and then append file names directly.
     */
    public static final String DB_FOLDER_NAME = "/solsatix.audio.book/";
    /**
     * Util.copyMusicAssets treats the asset named this plus ".db" as the database copy that
     * decides its return value.
     */
    public static final String DB_NAME = "audio_story_new_2";
    public static final String DOWNLOAD_SONG_FOLDER = "/solsatix.audio.book/audio/";
    public final static String SAVE_DATA = "save_data";
    public final static String IS_RATED = "is_rate";
    public final static String IS_SHARED = "is_share";
    public static final int TYPE_INSTALLED = 5;
    public static final int TYPE_KEEPAPP = 6;
    public static final int TYPE_RATEAPP = 7;
    public static final String FAN_PAGE_LINK = "https://www.facebook.com/example-fan-page";
    public static final int REQUEST_REMOVE_AD = 3001;
    public static final int REQUEST_ACTIVE_DOWNLOAD = 3002;
    public static final int REQUEST_BILLING = 3003;
    /**
     * Status values overlap: STATUS_INSTALLED and STATUS_FINAL_SCENE are both 1, and
     * STATUS_KEEP_STEP2 equals TYPE_INSTALLED, so a comparison must know which group a value comes
     * from.
     */
    public static final int STATUS_NEW = 0;
    public static final int STATUS_KEEPED = 2;
    public static final int STATUS_INSTALLED = 1;
    public static final int STATUS_RATE_STEP1 = 6;
    public static final int STATUS_RATE_STEP2 = 7;
    public static final int STATUS_INSTAL_STEP1 = 4;
    public static final int STATUS_KEEP_STEP2 = 5;
    public static final int STATUS_FINAL_SCENE = 1;


    public static final String REMOVE_AD_ID = "english.story.remove.ad7";
    public static final String ACTIVE_DOWNLOAD_ID = "english.story.active.download7";

    public static final String FULL_VIDEO_ID = "ca-app-pub-0000000000000000/1111111111";
    /**
     * Same string as FULL_VIDEO_ID, so rewarded and full-screen video requests share one ad unit.
     */
    public static final String REWARD_AD_ID = FULL_VIDEO_ID;

    public static final String REMOVED_AD = "removedAd";

    public static final String PACK1k = "english.story.coin.pack1k";
    public static final String PACK2k = "english.story.coin.pack2k";
    public static final String PACK5k = "english.story.coin.pack5k";
    public static final String PACK10k = "english.story.coin.pack10k";

    public static final String IS_CONFIG_AD = "isConfigedAd";

    public static final String FULL_AD_ID = "ca-app-pub-0000000000000000/0000000000";
}
