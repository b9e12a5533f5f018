/*
 * Signs a user in against the server in two ways. singinNew sends email, device id and type
 * through ConnectSupport and reports to a listener, while signIn builds the GET URL itself,
 * fetches it with Util.getJsonString and returns the parsed reply, or null on any failure.
 * getNewDataFromJsonObject then copies the user fields from such a reply into a UserModel and
 * returns the reply's errorCode.
 */
package com.solsatix.english.audiostory.connect;

import android.content.Context;
import android.util.Log;

import com.solsatix.english.audiostory.util.ApiHelper;
import com.solsatix.english.audiostory.util.Util;
import com.solsatix.english.model.UserModel;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

public class SignInConnection {
	public static final int TIMEOUT_SOCKET = 15000;
	public static final int TIMEOUT_CONNECTION = 15000;

	/**
	 * Built once with a trailing question mark, so signIn appends the encoded query right after
	 * it.
	 */
	private static String signInUrl = ApiHelper.URL_SIGN_IN + "?";

	
	public static void singinNew(Context mContext, UserModel user, ConnectApiListener listener) {

		ConnectSupport connectSupport = new ConnectSupport();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		NameValuePair emailParam = ConnectSupport.getParam("email", user.getEmail());
		NameValuePair devicedParam = ConnectSupport.getParam("device_id", user.getDeviceId());
		// The int type is sent as decimal text, for example 2 becomes "2".
		NameValuePair typeParam = ConnectSupport.getParam("type", user.getType() + "");
		Log.e("logSignin ", "___sigin:  " + user.getDeviceId() + "  email : " + user.getEmail());
		nameValuePairs.add(emailParam);
		nameValuePairs.add(devicedParam);
		nameValuePairs.add(typeParam);

		connectSupport.getJSONFromUrl(ApiHelper.URL_SIGN_IN,
				nameValuePairs, listener);

	}
	
	
	/**
	 * Blocks the calling thread until Util.getJsonString returns the reply text. Any exception,
	 * including a null email or device id reaching URLEncoder.encode or a reply that is not JSON,
	 * is caught and gives null.
	 */
	public static JSONObject signIn(Context mContext, final UserModel user) {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The name is wrapped in an anonymous NameValuePair so URLEncodedUtils.format can
			// encode it together with its key.
			nameValuePairs.add(new NameValuePair() {
				@Override
				public String getValue() {
					return user.getName();
				}

				@Override
				public String getName() {
					return "name";
				}
			});
			// The name, email and device_id are form-encoded as UTF-8; for example "A B" becomes
			// "name=A+B" and "a+b@x" becomes "email=a%2Bb%40x". The type is concatenated as it is.
			String mName = URLEncodedUtils.format(nameValuePairs, "UTF-8");
			String url = signInUrl + mName + "&email=" + URLEncoder.encode(user.getEmail(), "UTF-8")
					+ "&device_id=" + URLEncoder.encode(user.getDeviceId(), "UTF-8") + "&type="
					+ user.getType();
			String jsonString = Util.getJsonString(url);
			return new JSONObject(jsonString);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static int getNewDataFromJsonObject(JSONObject jsonObject,
			UserModel userData) {
		// Stays -1 if errorCode cannot be read, including when jsonObject is null.
		int errorCode = -1;
		try {
			errorCode = jsonObject.getInt("errorCode");
			// User fields are copied only for errorCode 0. If a later field is missing, the
			// earlier setters have already run and 0 is still returned; for example, with userId
			// and coin present but no access_token, both are set and 0 comes back.
			if (errorCode == 0) {
				JSONObject userObject = jsonObject.getJSONObject("user");
				userData.setUserId(userObject.getInt("userId"));
				userData.setCoin(userObject.getInt("coin"));
				userData.setAccessToken(userObject.getString("access_token"));
				userData.setInvitedCode(userObject.getString("invited_code"));
				userData.setRemovedAd(userObject.getInt("removedAd"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return errorCode;
	}
}
