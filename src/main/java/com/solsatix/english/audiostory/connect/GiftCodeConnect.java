/*
 * Asks the server to check a gift code, sending the user id, the code and the app id as request
 * parameters. The reply is not read here; ConnectSupport passes it, or the error, to the caller's
 * listener.
 */
package com.solsatix.english.audiostory.connect;

import com.solsatix.english.audiostory.util.ApiHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class GiftCodeConnect {

	/**
	 * Parameters are added in the order user_id, code, app_id, all as text supplied by the caller.
	 */
	public static void validGiftCode(String userId, String appId, String code,
			ConnectApiListener listener) {

		ConnectSupport connectSupport = new ConnectSupport();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		NameValuePair userParam = ConnectSupport.getParam("user_id", userId);
		NameValuePair codeParam = ConnectSupport.getParam("code", code);
		NameValuePair appIdParam = ConnectSupport.getParam("app_id", appId);
		nameValuePairs.add(userParam);
		nameValuePairs.add(codeParam);
		nameValuePairs.add(appIdParam);
		connectSupport.getJSONFromUrl(ApiHelper.URL_VALIDATE_GIFT_CODE,
				nameValuePairs, listener);
	}
}
