/*
 * Requests the list of advertised apps for a user, sending user_id and app_id through
 * ConnectSupport and passing the reply to the listener.
 */
package com.solsatix.english.audiostory.connect;

import com.solsatix.english.audiostory.util.ApiHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class InstalOrRateConnect {

	
	public static void getListAdApp(String userId, String appId, ConnectApiListener listener) {

		ConnectSupport connectSupport = new ConnectSupport();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		NameValuePair userParam = ConnectSupport.getParam("user_id", userId);
		
		// The app_id sent is the fixed text "1".
		NameValuePair appIdParam = ConnectSupport.getParam("app_id", "1");
		
		nameValuePairs.add(userParam);
		nameValuePairs.add(appIdParam);
		connectSupport.getJSONFromUrl(ApiHelper.URL_GET_LIST_AD_APP,
				nameValuePairs, listener);
	}
}
