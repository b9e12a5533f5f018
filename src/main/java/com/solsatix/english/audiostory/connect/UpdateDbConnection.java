/*
 * Fetches content updates from the server for the local database version code, then parses them.
 * getNewData builds the URL with curr_db_code, fetches it through Util.getJsonString and returns
 * the parsed reply or null. getNewDataFromJsonObject appends each scene and story in that reply to
 * the caller's lists and adds their ids as comma-separated text to HomeActivity's shared
 * sceneString and storyIdString. It returns the server's db code, or -1 when reading fails.
 */
package com.solsatix.english.audiostory.connect;

import android.content.Context;

import com.solsatix.english.audiostory.HomeActivity;
import com.solsatix.english.audiostory.util.ApiHelper;
import com.solsatix.english.audiostory.util.Util;
import com.solsatix.english.model.SceneModel;
import com.solsatix.english.model.StoryModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateDbConnection {
	public static final int TIMEOUT_SOCKET = 15000;
	public static final int TIMEOUT_CONNECTION = 15000;
	
	/**
	 * The code is appended as decimal text, so dbCode 5 ends the URL with curr_db_code=5.
	 */
	private static String newDataUrl = ApiHelper.URL_UPDATE_DB + "?curr_db_code=";
	
	/**
	 * Blocks until the reply text is fetched; any exception, such as a reply that is not JSON,
	 * gives null.
	 */
	public static JSONObject getNewData(Context mContext, int dbCode) {
		try {
			
			String url = newDataUrl + dbCode;
			String jsonString = Util.getJsonString(url);
			return new JSONObject(jsonString);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static int getNewDataFromJsonObject(JSONObject jsonObject, List<StoryModel> listStory, List<SceneModel> listScene) {
		int server_db_code = -1;
		try {
			int errorCode = jsonObject.getInt("errorCode");
			// Read before errorCode is checked, so a reply with a non-zero errorCode still returns
			// the server's code but adds nothing to the lists.
			server_db_code = jsonObject.getInt("server_db_code");
			
			if (errorCode == 0) {
				int num_of_story = jsonObject.getInt("num_of_story");
				int num_of_scene = jsonObject.getInt("num_of_scene");
				// The counts only decide whether an array is read; each loop runs over the array's
				// actual length.
				if(num_of_scene > 0){
					JSONArray jsonArray = jsonObject.getJSONArray("list_scene");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						SceneModel scene = new SceneModel();
						scene.setName(object.getString("name"));
						scene.setAudioUrl(object.getString("audioUrl"));
						scene.setContent(object.getString("content"));
						scene.setStoryId(object.getInt("storyId"));
						scene.setNumber(object.getInt("number"));
						scene.setType(object.getInt("type"));
						scene.setStatus(object.getInt("status"));
						scene.setId(object.getInt("sceneId"));
						scene.setCoin(object.getInt("coin"));
						scene.setDbCode(object.getInt("dbCode"));
						listScene.add(scene);
						// Ids are joined with commas and no comma after the last, so ids 3, 7 and
						// 9 append "3,7,9". The shared string is appended to, not reset, so text
						// from earlier calls stays in front.
						if(i < jsonArray.length() - 1){
							HomeActivity.sceneString += scene.getId() + ",";
						}
						else{
							HomeActivity.sceneString += scene.getId();
						}
					}
				}
				// Stories are parsed only after every scene has been read, so a bad scene entry
				// stops story parsing as well.
				if(num_of_story > 0){
					JSONArray jsonArray2 = jsonObject.getJSONArray("list_story");
					for (int j = 0; j < jsonArray2.length(); j++) {
						JSONObject object2 = jsonArray2.getJSONObject(j);
						StoryModel storyModel = new StoryModel();
						storyModel.setName(object2.getString("name"));
						storyModel.setIntroduce(object2.getString("introduce"));
						storyModel.setId(object2.getInt("storyId"));
						storyModel.setCoin(object2.getInt("coin"));
						storyModel.setType(object2.getInt("type"));
						storyModel.setLevel(object2.getInt("level"));
						storyModel.setStatus(object2.getInt("status"));
						storyModel.setCoin(object2.getInt("coin"));
						storyModel.setDbCode(object2.getInt("dbCode"));
						listStory.add(storyModel);
						if(j < jsonArray2.length() - 1){
							HomeActivity.storyIdString += storyModel.getId() + ",";
						}
						else{
							HomeActivity.storyIdString += storyModel.getId();
						}
					}
				}	

			}
		} catch (Exception e) {
			// Any failure returns -1 even if the server code was already read, but entries already
			// added to the lists stay there; for example, if the third scene has no audioUrl, two
			// scenes remain in listScene and -1 is returned.
			server_db_code = -1;
			e.printStackTrace();
		}
		return server_db_code;
	}

}
