/*
 * Reads and writes rows of the story table through an SQLiteDatabase handle it is given, mapping
 * rows to StoryModel. Each story read by a query gets a color from Util.getRandomColor using the
 * caller's Context, so the color comes from that call rather than from the row. Inserts and
 * updates print and swallow exceptions, and the queries catch nothing.
 */
package com.solsatix.english.audiostory.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solsatix.english.audiostory.util.Util;
import com.solsatix.english.model.StoryModel;

import java.util.ArrayList;
import java.util.List;

public class StoryHelper {
    SQLiteDatabase myDataBase;
    private static String TABLE_NAME = "story";

    public StoryHelper(SQLiteDatabase myDataBase) {
        this.myDataBase = myDataBase;
    }

    /**
     * Returns the ids from the comma-separated input that exist in the story table, as "|id|id|"
     * in the order SQLite yields them, since there is no ORDER BY. Unmatched input gives "|". For
     * example, "'4', 9" binds 4 and 9, and if both exist the result holds both between bars.
     */
    public String getListOldStory(Context context, String liststring) {
        StoryModel story;
        String listStoryIdDowlaoded = "|";
        List<StoryModel> listData = new ArrayList<StoryModel>();

        String[] ids = splitIdList(liststring);
        String querry = "select * from " + TABLE_NAME + " where storyId in (" + placeholders(ids.length) + ")";
        Cursor cursor = myDataBase.rawQuery(querry, ids);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            story = StoryModel.getDataFromCursor(cursor);
            story.setColor(Util.getRandomColor(context));
            listStoryIdDowlaoded = listStoryIdDowlaoded + story.getId() + "|";
            listData.add(story);
            while (cursor.moveToNext()) {
                story = StoryModel.getDataFromCursor(cursor);
                story.setColor(Util.getRandomColor(context));
                listStoryIdDowlaoded = listStoryIdDowlaoded + story.getId() + "|";

            }
        }
        cursor.close();
        return listStoryIdDowlaoded;
    }

    /**
     * Uses the same quote-stripping split as in SceneHelper: trimmed parts, one enclosing pair of
     * single quotes removed, empty parts dropped, and null giving no ids.
     */
    private static String[] splitIdList(String list) {
        List<String> ids = new ArrayList<String>();
        if (list != null) {
            for (String part : list.split(",")) {
                String id = part.trim();
                if (id.length() > 1 && id.startsWith("'") && id.endsWith("'")) {
                    id = id.substring(1, id.length() - 1).trim();
                }
                if (id.length() > 0) {
                    ids.add(id);
                }
            }
        }
        return ids.toArray(new String[ids.size()]);
    }

    /**
     * Builds one ? per id, comma-joined, so 2 gives "?,?".
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    public void insertStory(StoryModel st) {
        try {
            // Holds the row id of the new story, or -1 if the insert failed; it is only logged.
            long result = myDataBase.insert(TABLE_NAME, null, st.getContentValue());
            Log.e("insertResult", result  + " ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateStory(StoryModel st) {
        try {
            // Matches on storyId with the id concatenated into the where clause. The result is the
            // number of rows changed, so 0 means no story had that id.
            long result = myDataBase.update(TABLE_NAME, st.getContentValue(), "storyId" + "=" + st.getId(), null);
            Log.e("updateStory", result + " ");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A level above -1 limits the rows to that level, and -1 or below returns all stories. Either
     * way rows are ordered by level ascending; for example, level 2 gives "select * from story
     * where level =2 order by level asc".
     */
    public List<StoryModel> getListAllStory(Context context, int level) {
        StoryModel story;
        List<StoryModel> listData = new ArrayList<StoryModel>();
        String querry = "select * from " + TABLE_NAME;
        if (level > -1) {
            querry = querry + " where " + "level" + " =" + (level);
        }
        querry = querry + " order by " + "level" + " asc";
        Log.e("Querry", querry);
        Cursor cursor = myDataBase.rawQuery(querry, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            story = StoryModel.getDataFromCursor(cursor);
            story.setColor(Util.getRandomColor(context));
            listData.add(story);
            while (cursor.moveToNext()) {
                story = StoryModel.getDataFromCursor(cursor);
                story.setColor(Util.getRandomColor(context));

                listData.add(story);
            }
        }
        cursor.close();
        return listData;
    }


    public List<StoryModel> getListDowloadedStory(Context context) {
        StoryModel story;
        List<StoryModel> listData = new ArrayList<StoryModel>();
        // The subquery yields each storyId that has at least one scene with status 1, once each.
        // So a story with several such scenes still appears once, and stories with none are left
        // out.
        String querry = "select * from story A join  (select DISTINCT storyId from  scene where status =1 )  B on A.storyId =B.storyId ";
        querry = querry + " order by " + "level" + " asc";
        Log.e("Querry", querry);
        Cursor cursor = myDataBase.rawQuery(querry, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            story = StoryModel.getDataFromCursor(cursor);
            story.setColor(Util.getRandomColor(context));
            listData.add(story);
            while (cursor.moveToNext()) {
                story = StoryModel.getDataFromCursor(cursor);
                story.setColor(Util.getRandomColor(context));
                listData.add(story);
            }
        }
        cursor.close();
        return listData;
    }


}
