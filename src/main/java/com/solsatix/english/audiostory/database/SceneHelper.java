/*
 * Reads and writes rows of the scene table through an SQLiteDatabase handle passed in by its
 * creator. Rows are mapped to and from SceneModel through the model's cursor reader and
 * ContentValues builders. Writes print and swallow exceptions, while reads let them propagate.
 * Each read walks the cursor from its first row and closes it before returning.
 */
package com.solsatix.english.audiostory.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solsatix.english.model.SceneModel;

import java.util.ArrayList;
import java.util.List;

public class SceneHelper {

    SQLiteDatabase myDataBase;

    private static String TABLE_NAME = "scene";

    public SceneHelper(SQLiteDatabase myDataBase) {
        this.myDataBase = myDataBase;
    }

    /**
     * insert returns the new row id, or -1 when SQLite rejects the row; that value is only logged.
     */
    public void insertScene(SceneModel scene) {
        try {
            long result = myDataBase.insert(TABLE_NAME, null, scene.getContentValue());
            Log.e("insertResultscene", result + " ");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The three update methods differ only in which ContentValues SceneModel supplies. Each
     * targets rows whose sceneId equals the model's id, which is concatenated into the where
     * clause.
     */
    public void updateDownloadedSceneData(SceneModel scene) {
        try {
            myDataBase.update(TABLE_NAME, scene.getContentValueForUpdateDowlaodedScene(), "sceneId=" + scene.getId(), null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateSceneData(SceneModel scene) {
        try {
            myDataBase.update(TABLE_NAME, scene.getContentValue(), "sceneId=" + scene.getId(), null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateSceneBaseData(SceneModel scene) {
        try {
            myDataBase.update(TABLE_NAME, scene.getBaseContentValue(), "sceneId=" + scene.getId(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads every scene row into models and closes the cursor first. It then writes each one back
     * through updateSceneData, so each row is rewritten from the model's own read and write
     * mappings.
     */
    public void encripData() {
        SceneModel cl = null;
        List<SceneModel> listData = new ArrayList<SceneModel>();
        String querry = "select * from " + TABLE_NAME;
        Cursor cursor = myDataBase.rawQuery(querry, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            cl = SceneModel.getDataFromCursor(cursor);
            listData.add(cl);
            while (cursor.moveToNext()) {
                cl = SceneModel.getDataFromCursor(cursor);
                listData.add(cl);
            }
        }
        cursor.close();

        for (int i = 0; i < listData.size(); i++) {
            Log.e("Scene_", listData.get(i).getName());
            updateSceneData(listData.get(i));
        }
    }

    public List<SceneModel> getListSceneByStory(int storyId) {
        SceneModel scene;
        List<SceneModel> listData = new ArrayList<SceneModel>();
        // storyId is compared against a quoted literal, and rows come back ordered by their number
        // column. An empty list is returned when no row matches.
        String querry = "select * from " + TABLE_NAME + " where storyId ='" + (storyId) + "'"
                + " order by " + "number" + " asc";
        Log.e("Querry", querry);
        Cursor cursor = myDataBase.rawQuery(querry, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            scene = SceneModel.getDataFromCursor(cursor);
            listData.add(scene);
            while (cursor.moveToNext()) {
                scene = SceneModel.getDataFromCursor(cursor);
                listData.add(scene);
            }
        }
        cursor.close();

        return listData;
    }

    /**
     * Takes a comma-separated id list and returns the ids that exist, framed by bars in number
     * order. Example: "3, '7',,12" binds 3, 7 and 12; if only 3 and 12 exist and 3 has the lower
     * number, the result is "|3|12|". With no match the result is "|".
     */
    public String getListOldScene(String listSceneId) {
        SceneModel scene;
        String listSceneIdDowlaoded = "|";
        String[] ids = splitIdList(listSceneId);
        String querry = "select * from " + TABLE_NAME + " where sceneId in (" + placeholders(ids.length) + ")"
                + " order by " + "number" + " asc";
        Log.e("Querry", querry);
        // Ids are bound as string arguments, one per placeholder, rather than spliced into the
        // SQL.
        Cursor cursor = myDataBase.rawQuery(querry, ids);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            scene = SceneModel.getDataFromCursor(cursor);
            listSceneIdDowlaoded = listSceneIdDowlaoded + scene.getId() + "|";
            while (cursor.moveToNext()) {
                scene = SceneModel.getDataFromCursor(cursor);
                listSceneIdDowlaoded = listSceneIdDowlaoded + scene.getId() + "|";
            }
        }
        cursor.close();

        return listSceneIdDowlaoded;
    }

    /**
     * Splits on commas, trims each part, strips one pair of enclosing single quotes, trims again
     * and drops empty parts; null gives an empty array. A lone "'" is kept, because stripping
     * needs at least two characters.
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
     * Builds one ? per id, joined by commas; for example, 3 gives "?,?,?" and 0 gives an empty
     * string.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

}
