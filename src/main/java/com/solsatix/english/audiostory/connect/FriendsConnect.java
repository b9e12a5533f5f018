/*
 * Sends a friend request to the server through ConnectSupport. The reply reaches the listener on
 * ConnectSupport's worker thread, so callers must move any view work to the UI thread.
 */
package com.solsatix.english.audiostory.connect;

import com.solsatix.english.audiostory.util.ApiHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class FriendsConnect {

	/**
	 * Sends user_id and the friend's invite code; the result comes back through listener.
	 */
	public static void makeFriend(String userId, String friendCode, ConnectApiListener listener) {

		ConnectSupport connectSupport = new ConnectSupport();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(ConnectSupport.getParam("user_id", userId));
		nameValuePairs.add(ConnectSupport.getParam("friend_code", friendCode));
		connectSupport.getJSONFromUrl(ApiHelper.URL_MAKE_FRIEND,
				nameValuePairs, listener);
	}
}
