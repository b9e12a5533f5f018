/*
 * Wraps two scene requests to the server: unlocking a scene for a user, and asking whether a user
 * may download. Each builds its parameter list and hands it with the listener to ConnectSupport;
 * SceneAdapter calls checkForDownload from a new thread and reads resultCode from the reply.
 */
package com.solsatix.english.audiostory.connect;

import com.solsatix.english.audiostory.util.ApiHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class SceneConnection {



	/**
	 * Sends both user_id and scene_id, so the server knows which scene to unlock.
	 */
	public static void unlockScene(String userId, String sceneId, ConnectApiListener listener) {

		ConnectSupport connectSupport = new ConnectSupport();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		NameValuePair userParam = ConnectSupport.getParam("user_id", userId);
		NameValuePair sceneParam = ConnectSupport.getParam("scene_id", sceneId);
		nameValuePairs.add(userParam);
		nameValuePairs.add(sceneParam);
		connectSupport.getJSONFromUrl(ApiHelper.URL_UNLOCK_SECENE,
				nameValuePairs, listener);
	}
	
	
	/**
	 * Only user_id is sent; the scene about to be downloaded is not part of this request.
	 */
	public static void checkForDownload(String userId,  ConnectApiListener listener) {

		ConnectSupport connectSupport = new ConnectSupport();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		NameValuePair userParam = ConnectSupport.getParam("user_id", userId);
		
		nameValuePairs.add(userParam);
		connectSupport.getJSONFromUrl(ApiHelper.URL_CHECK_FOR_DOWNLOAD,
				nameValuePairs, listener);
	}
}
