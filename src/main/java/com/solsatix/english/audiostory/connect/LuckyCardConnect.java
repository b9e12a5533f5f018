/*
 * Asks the server for a user's daily reward, sending the user id as the single user_id parameter
 * and passing the reply or error to the listener.
 */
package com.solsatix.english.audiostory.connect;

import android.util.Log;

import com.solsatix.english.audiostory.util.ApiHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class LuckyCardConnect {

	
	public static void getDailyReward(int userId, ConnectApiListener listener) {
		Log.e("Userid", ""+userId);
		ConnectSupport connectSupport = new ConnectSupport();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The int id becomes text by concatenation, so 42 is sent as "42".
		NameValuePair userParam = ConnectSupport.getParam("user_id", ""+userId);
		nameValuePairs.add(userParam);
		connectSupport.getJSONFromUrl(ApiHelper.URL_GET_DAILY_REWARD,
				nameValuePairs, listener);
	}
}
