/*
 * Holds one story's fields and converts them to and from database rows. getContentValue writes the
 * persisted fields under column keys, and getDataFromCursor reads back whichever of those columns
 * the cursor has. The colour code is held only in memory, since neither conversion touches it.
 * newInstant makes a partial copy that carries over the descriptive fields but not the id.
 */
package com.solsatix.english.model;

import android.content.ContentValues;
import android.database.Cursor;

public class StoryModel {
    int id;
    int status;
    String name;
    String introduce;
    int level;
    int coin;
    int dbCode;
    int type;
    /**
     * Set through setColor and read through getColor; no ContentValues or cursor mapping includes
     * it.
     */
    int colorCode;

    public void setColor(int color) {
        this.colorCode = color;
    }

    public int getColor() {
        return colorCode;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getDbCode() {
        return dbCode;
    }

    public void setDbCode(int dbCode) {
        this.dbCode = dbCode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The id is written under the "storyId" key, the same column getDataFromCursor reads back into
     * id, so a stored story keeps its id when it is read again.
     */
    public ContentValues getContentValue() {
        ContentValues values = new ContentValues();
        values.put("storyId", this.id);
        values.put("status", this.status);
        values.put("name", this.name);
        values.put("introduce", this.introduce);
        values.put("level", this.level);
        values.put("coin", this.coin);
        values.put("type", this.type);
        values.put("dbCode", this.dbCode);
        return values;
    }

    /**
     * Reads the cursor's current row. Each column is copied only when getColumnIndex returns a
     * real index, so absent columns leave the ints at 0 and name and introduce null. For example,
     * a cursor with only storyId and name gives a story whose level, coin, dbCode and type are all
     * 0.
     */
    public static StoryModel getDataFromCursor(Cursor cursor) {
        StoryModel story = new StoryModel();
        if (cursor.getColumnIndex("storyId") != -1) {
            story.setId(cursor.getInt(cursor.getColumnIndex("storyId")));
        }
        if (cursor.getColumnIndex("status") != -1) {
            story.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        }
        if (cursor.getColumnIndex("name") != -1) {
            story.setName(cursor.getString(cursor.getColumnIndex("name")));
        }
        if (cursor.getColumnIndex("introduce") != -1) {
            story.setIntroduce(cursor.getString(cursor.getColumnIndex("introduce")));
        }
        if (cursor.getColumnIndex("level") != -1) {
            story.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
        }
        if (cursor.getColumnIndex("dbCode") != -1) {
            story.setDbCode(cursor.getInt(cursor.getColumnIndex("dbCode")));
        }
        if (cursor.getColumnIndex("coin") != -1) {
            story.setCoin(cursor.getInt(cursor.getColumnIndex("coin")));
        }
        if (cursor.getColumnIndex("type") != -1) {
            story.setType(cursor.getInt(cursor.getColumnIndex("type")));
        }

        return story;
    }

    /**
     * Copies only name, level, introduce and status. id, coin, dbCode, type and colorCode in the
     * copy stay 0, so the copy does not carry the source's id.
     */
    public StoryModel newInstant() {
        StoryModel model = new StoryModel();
        model.name = this.name;
        model.level = this.level;
        model.introduce = this.introduce;
        model.status = this.status;
        return model;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }
}
