/*
 * Callback pair for server requests: one receives the parsed JSON reply and may throw
 * JSONException while reading it, the other signals that the request failed.
 */
package com.solsatix.english.audiostory.connect;

import org.json.JSONException;
import org.json.JSONObject;

public interface ConnectApiListener {
	public void connectSucessfull(JSONObject object) throws JSONException;
	public void connectError();
}
