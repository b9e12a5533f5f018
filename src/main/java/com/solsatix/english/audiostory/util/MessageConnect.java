/*
 * Fetches a server message for this app and turns the JSON reply into a MessageModel. getMessage
 * builds the request address from appId and the given showedMessage value, fetches it with
 * Util.getJsonString and parses the text. getMessageFromJsonObject then reads the result code and
 * the nested message fields.
 */
package com.solsatix.english.audiostory.util;

import android.content.Context;

import com.solsatix.english.model.MessageModel;

import org.json.JSONObject;

public class MessageConnect {
    public static final int TIMEOUT_SOCKET = 1000 * 15;
    public static final int TIMEOUT_CONNECTION = 1000 * 15;

    static int appId = 1;
    private static String messageUrlFormat = "http://203.0.113.10/mesageConnect.php?appId=%d&showedMessage=%s";

    public static JSONObject getMessage(Context context,String showedMessage) {

        JSONObject rs = null;
        try {
            String url = String.format(messageUrlFormat, appId, showedMessage);
            // Util.getJsonString returns an empty string on any failure, so parsing then throws
            // and this method returns null.
            String response = Util.getJsonString(url);
            rs = new JSONObject(response);

        } catch (Exception e){
            e.printStackTrace();
        }

        return rs;
    }

    public static MessageModel getMessageFromJsonObject(JSONObject jsonObject){
        MessageModel model = null;

        try{
            int resultCode = jsonObject.getInt("resultCode");
            if (resultCode == 0) {
                return null;
            }

            model = new MessageModel();
            model.setResultCode(resultCode);
            JSONObject message = jsonObject.getJSONObject("message");

            model.setMessage(message.getString("message"));
            model.setTitle(message.getString("title"));
            model.setLink(message.getString("link"));
            model.setId(message.getInt("id"));
            model.setAvatarUrl(message.getString("avatarUrl"));

        } catch (Exception e) {
            // A missing field leaves the model half filled: fields set before it stay, and later
            // ones keep their defaults. A null argument yields null because the failure comes
            // before the model exists.
            return model;
        }

        return model;
    }
}
