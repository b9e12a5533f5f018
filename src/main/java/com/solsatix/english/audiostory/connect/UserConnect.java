/*
 * Wraps the server calls that change a user's coins or download access. Each method posts form
 * fields through ConnectSupport and returns at once; the reply arrives later on ConnectSupport's
 * thread.
 */
package com.solsatix.english.audiostory.connect;

import android.content.Context;

import com.solsatix.english.audiostory.util.ApiHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class UserConnect {

	/**
	 * Asks the server to credit a promoted app's coins: type 5 installed, 6 kept, 7 rated.
	 */
	public static void addCoinToUser(String appId, String userId, String type,
			ConnectApiListener listener, Context context) {

		ConnectSupport connectSupport = new ConnectSupport();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(ConnectSupport.getParam("app_id", appId));
		nameValuePairs.add(ConnectSupport.getParam("user_id", userId));
		nameValuePairs.add(ConnectSupport.getParam("type", type));
		connectSupport.getJSONFromUrl(ApiHelper.URL_ADD_COIN,
				nameValuePairs, listener);
	}

	/**
	 * Asks the server to activate downloads for the user. It sends only user_id; HomeActivity
	 * calls it after a paid REQUEST_ACTIVE_DOWNLOAD purchase.
	 */
	public static void activeDownload(String userId, ConnectApiListener listener) {

		ConnectSupport connectSupport = new ConnectSupport();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(ConnectSupport.getParam("user_id", userId));
		connectSupport.getJSONFromUrl(ApiHelper.URL_ACTIVE_DOWNLOAD,
				nameValuePairs, listener);
	}

	/**
	 * Reports a paid coin pack so the server credits its coins.
	 */
	public static void addCoinByBilling(String userId, String productId,
			ConnectApiListener listener) {

		// product_id tells the server which coin pack was bought.
		ConnectSupport connectSupport = new ConnectSupport();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(ConnectSupport.getParam("user_id", userId));
		nameValuePairs.add(ConnectSupport.getParam("product_id", productId));
		connectSupport.getJSONFromUrl(ApiHelper.URL_ADD_COIN_BILLING,
				nameValuePairs, listener);
	}
}
