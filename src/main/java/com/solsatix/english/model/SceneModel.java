/*
 * Holds one scene's stored fields along with the download state kept for it while it downloads:
 * the cancel flag, progress, notification and the adapter row holder. Stored fields go to the
 * database through the three ContentValues builders and come back through getDataFromCursor, which
 * fills the raw fields by way of the setters. getContent and getAudioUrl pass the raw field
 * through Util.encryptString on every read. getContentValue does the same before writing, while
 * the other two builders write the fields as held. Equality compares the scene id alone.
 */
package com.solsatix.english.model;

import android.app.Notification;
import android.content.ContentValues;
import android.database.Cursor;
import android.widget.RemoteViews;

import com.solsatix.english.audiostory.adapter.DownloadingAdapter;
import com.solsatix.english.audiostory.util.Util;

public class SceneModel {
    /**
     * Callers set this flag to mark this scene's download as cancelled and read it back
     * themselves; it is never put into any ContentValues.
     */
    public boolean isCancel() {
        return isCancel;
    }

    public void setCancel(boolean cancel) {
        isCancel = cancel;
    }

    boolean isCancel;
    // hold the progress
    int progress;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Column keys shared by the builders and getDataFromCursor; the builders write the audio URL,
     * story id and dbCode keys as string literals instead.
     */
    static String ID = "sceneId";
    static String STATUS = "status";
    static String NAME = "name";
    static String CONTENT = "content";
    static String TYPE = "type";
    static String NUMBER = "number";
    static String STORY_ID = "storyId";
    static String AUDIO_URL = "audioUrl";
    static String COIN = "coin";
    int coin;

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    int dbCode;

    public int getDbCode() {
        return dbCode;
    }

    public void setDbCode(int dbCode) {
        this.dbCode = dbCode;
    }

    /**
     * Builds the row with content and audio URL passed through Util.encryptString. Content is put
     * only when it is non-null and not blank after trimming, so with content "  " the CONTENT key
     * is absent, and an update using these values leaves the stored column as it was.
     */
    public ContentValues getContentValue() {
        ContentValues values = new ContentValues();
        values.put(ID, this.id);
        values.put(NAME, this.name);
        if (this.content != null && this.content.trim().length() > 0) {
            values.put(CONTENT, Util.encryptString(this.content));
        }
        values.put("audioUrl", Util.encryptString(this.audioUrl));
        values.put(TYPE, this.type);
        values.put(NUMBER, this.number);
        values.put(STATUS, this.status);
        values.put("storyID", this.storyId);
        values.put(COIN, this.coin);
        values.put("dbCode", this.dbCode);
        return values;
    }

    /**
     * Uses the same keys as getContentValue, but every field, content included, is stored as held,
     * with no Util.encryptString call and no blank-content check, so a null content is written as
     * null.
     */
    public ContentValues getBaseContentValue() {
        ContentValues values = new ContentValues();
        values.put(ID, this.id);
        values.put(NAME, this.name);
        values.put(CONTENT, this.content);
        values.put("audioUrl", this.audioUrl);
        values.put(TYPE, this.type);
        values.put(NUMBER, this.number);
        values.put(STATUS, this.status);
        values.put("storyID", this.storyId);
        values.put(COIN, this.coin);
        values.put("dbCode", this.dbCode);
        return values;
    }

    /**
     * Produces the same keys and raw values as getBaseContentValue, without passing anything
     * through Util.encryptString.
     */
    public ContentValues getContentValueForUpdateDowlaodedScene() {
        ContentValues values = new ContentValues();
        values.put(ID, this.id);
        values.put(NAME, this.name);
        values.put(CONTENT, this.content);
        values.put("audioUrl", this.audioUrl);
        values.put(TYPE, this.type);
        values.put(NUMBER, this.number);
        values.put(STATUS, this.status);
        values.put("storyID", this.storyId);
        values.put(COIN, this.coin);
        values.put("dbCode", this.dbCode);
        return values;
    }


    /**
     * Maps the cursor's current row to a new SceneModel, so the caller must already have moved the
     * cursor onto a row. Each column is copied only when getColumnIndex finds it (not -1). A query
     * selecting only sceneId and name gives a model whose other ints stay 0 and whose strings stay
     * null. dbCode is not read here and stays 0.
     */
    public static SceneModel getDataFromCursor(Cursor cursor) {
        SceneModel scene = new SceneModel();
        if (cursor.getColumnIndex(ID) != -1) {
            scene.setId(cursor.getInt(cursor.getColumnIndex(ID)));
        }
        if (cursor.getColumnIndex(STATUS) != -1) {
            scene.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS)));
        }
        if (cursor.getColumnIndex(NAME) != -1) {
            scene.setName(cursor.getString(cursor.getColumnIndex(NAME)));
        }
        if (cursor.getColumnIndex(AUDIO_URL) != -1) {
            scene.setAudioUrl(cursor.getString(cursor.getColumnIndex(AUDIO_URL)));
        }
        if (cursor.getColumnIndex(CONTENT) != -1) {
            scene.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
        }
        if (cursor.getColumnIndex(STORY_ID) != -1) {
            scene.setStoryId(cursor.getInt(cursor.getColumnIndex(STORY_ID)));
        }
        if (cursor.getColumnIndex(TYPE) != -1) {
            scene.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
        }
        if (cursor.getColumnIndex(NUMBER) != -1) {
            scene.setNumber(cursor.getInt(cursor.getColumnIndex(NUMBER)));
        }
        if (cursor.getColumnIndex(COIN) != -1) {
            scene.setCoin(cursor.getInt(cursor.getColumnIndex(COIN)));
        }
        return scene;
    }

    /**
     * Boxed, so it stays null until setFinishDownload is called, and callers that unbox
     * getFinishDownload must handle that case.
     */
    Boolean isFinishDownload;

    /**
     * Returns the stored value passed through Util.encryptString rather than the raw field that
     * setAudioUrl and getBaseContentValue use.
     */
    public String getAudioUrl() {
        return Util.encryptString(audioUrl);
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    /**
     * The notification, its RemoteViews and the adapter ViewHolder below are kept in memory only,
     * for updating the download display; none of them is written to ContentValues.
     */
    Notification notify;

    public Notification getNotify() {
        return notify;
    }

    public void setNotify(Notification notify) {
        this.notify = notify;
    }

    int id;
    int storyId;
    int number;
    int type;
    RemoteViews remoteView;

    public RemoteViews getRemoteView() {
        return remoteView;
    }

    public void setRemoteView(RemoteViews remoteView) {
        this.remoteView = remoteView;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStoryId() {
        return storyId;
    }

    public void setStoryId(int storyId) {
        this.storyId = storyId;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    int status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    String name;


    /**
     * Like getAudioUrl, this reads back through Util.encryptString, while setContent stores its
     * argument unchanged.
     */
    public String getContent() {
        return Util.encryptString(this.content);
    }

    public void setContent(String content) {
        this.content = content;
    }

    String content;

    public Boolean getFinishDownload() {
        return isFinishDownload;
    }

    public void setFinishDownload(Boolean finishDownload) {
        isFinishDownload = finishDownload;
    }

    String audioUrl;
    DownloadingAdapter.ViewHolder holder;

    public DownloadingAdapter.ViewHolder getHolder() {
        return holder;
    }

    public void setHolder(DownloadingAdapter.ViewHolder holder) {
        this.holder = holder;
    }

    /**
     * Two scenes count as equal when their ids match, whatever name, status or download state each
     * holds.
     */
    @Override
    public boolean equals(Object obj) {
        SceneModel model = (SceneModel) obj;
        if (this.id == model.getId()) {
            return true;
        } else {
            return false;
        }
    }
}
