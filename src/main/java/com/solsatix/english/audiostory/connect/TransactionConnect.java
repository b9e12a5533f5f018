/*
 * Requests one page of a user's transactions, turning a start offset and a count into the start
 * and end parameters the server takes, together with a flag and the user id, and passes the reply
 * to the listener.
 */
package com.solsatix.english.audiostory.connect;

import android.util.Log;

import com.solsatix.english.audiostory.util.ApiHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class TransactionConnect {
	
	public static void getListTransaction(int start, int count, String flag, String userId,
			ConnectApiListener listener){
		// For example, start 20 and count 10 send start=20 and end=30.
		int end = start + count;
		Log.e("Start", start+ "end " + end);
		ConnectSupport connectSupport = new ConnectSupport();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		NameValuePair startR = ConnectSupport.getParam("start", start+"");
		NameValuePair endR = ConnectSupport.getParam("end", end+"");
		NameValuePair flagR = ConnectSupport.getParam("flag", flag);
		// userId is already text; concatenating an empty string leaves it unchanged, except that
		// null becomes "null".
		NameValuePair userIdR = ConnectSupport.getParam("user_id", userId+"");
		nameValuePairs.add(startR);
		nameValuePairs.add(endR);
		nameValuePairs.add(flagR);
		nameValuePairs.add(userIdR);
		connectSupport.getJSONFromUrl(ApiHelper.URL_GET_LIST_TRANSACTION,
				nameValuePairs, listener);
	}
}
