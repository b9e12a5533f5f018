/*
 * Keeps the addresses of the remote PHP endpoints the app calls, one public static string per
 * operation, such as signing in, adding coins, gift codes, ads, data updates and downloads. Two
 * base paths are used, and the friend, profit and transaction lookups sit under a different one
 * from the rest. The fields are not final, so any code can reassign one at runtime, and every
 * later reader then gets the new address.
 */
package com.solsatix.english.audiostory.util;

public class ApiHelper {

    public static String URL_ACTIVE_DOWNLOAD = "http://service-host.example/api/oxfordaudio/activeDownload.php";
    /**
     * This entry and the next three share the second base path; every other entry here uses the
     * first.
     */
    public static String URL_GET_USER_PROFIT = "http://service-host.example/moneyhunter/getUserProfit.php";
    public static String URL_GET_LIST_TRANSACTION = "http://service-host.example/moneyhunter/getListTransaction.php";
    public static String URL_GET_FRIEND_INFO = "http://service-host.example/moneyhunter/getFriendInfo.php";
    public static String URL_GET_LIST_FRIEND = "http://service-host.example/moneyhunter/getListFriend.php";
    public static String URL_MAKE_FRIEND = "http://service-host.example/api/oxfordaudio/makeFriend.php";
    public static String URL_ADD_COIN = "http://service-host.example/api/oxfordaudio/addCoinByFree.php";
    public static String URL_SIGN_IN = "http://service-host.example/api/oxfordaudio/signin.php";
    public static String URL_ADD_COIN_BY_VIEW_AD = "http://service-host.example/api/oxfordaudio/addCoinByViewAd.php";
    public static String URL_VALIDATE_GIFT_CODE = "http://service-host.example/api/oxfordaudio/validGiftCode.php";
    public static String URL_GET_LIST_AD_APP = "http://service-host.example/api/oxfordaudio/getListAdApp.php";
    public static String URL_ADD_COIN_BILLING = "http://service-host.example/api/oxfordaudio/addCoinByBilling.php";
    public static String URL_GET_DAILY_REWARD = "http://service-host.example/api/oxfordaudio/getDailyReward.php";
    public static String URL_UPDATE_DB = "http://service-host.example/api/oxfordaudio/getNewData.php";
    public static String URL_CHECK_FOR_DOWNLOAD = "http://service-host.example/api/oxfordaudio/checkForDownload.php";
    public static String URL_CHECK_AD_CONFIG = "http://service-host.example/api/oxfordaudio/checkForShowAd.php";
    public static String URL_REMOVE_AD = "http://service-host.example/api/oxfordaudio/removeAd.php";
    public static String URL_UNLOCK_SECENE = "http://service-host.example/api/oxfordaudio/unlockScene.php";

}
