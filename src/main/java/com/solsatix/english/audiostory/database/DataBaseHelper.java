/*
 * Gives the app an SQLite database kept as a file in a folder on external storage, filled by
 * copying .db files from the app's assets. Callers run createDataBase so the file is in place,
 * then openDataBase, which opens it read-write and builds the StoryHelper and SceneHelper around
 * that one handle. close releases the handle. The SQLiteOpenHelper side only supplies its own
 * named database, and its create and upgrade hooks do nothing.
 */
package com.solsatix.english.audiostory.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseHelper extends SQLiteOpenHelper {

    private final Context myContext;

    /**
     * Set by openDataBase and shared with both table helpers; it is null until the first
     * successful open.
     */
    private SQLiteDatabase myDataBase;

    /**
     * Passed to the superclass; because onUpgrade is empty, raising it runs no migration.
     */
    private static int DB_VERSION = 1;

    /**
     * Set only after openDataBase gets a handle and cleared by close; while true, repeat
     * openDataBase calls do nothing.
     */
    private Boolean isOpen = false;
    private StoryHelper storyHelper;

    private SceneHelper sceneHelper;
    public Boolean getIsConnecting() {
        return isConnecting;
    }

    public void setIsConnecting(Boolean isConnecting) {
        this.isConnecting = isConnecting;
    }

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    Boolean isConnecting = false;

    public DataBaseHelper(Context myContext) {
        // This name has no .db suffix and names the helper's own database in the app's database
        // directory, not the external file that openDataBase opens.
        super(myContext, "audio_story_new_2", null, DB_VERSION);
        this.myContext = myContext;
    }

    public Boolean getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(Boolean isOpen) {
        this.isOpen = isOpen;
    }

    public SQLiteDatabase getMyDataBase() {
        return myDataBase;
    }

    public SceneHelper getSceneHelper() {
        return sceneHelper;
    }

    public void setSceneHelper(SceneHelper sceneHelper) {
        this.sceneHelper = sceneHelper;
    }

    public void setMyDataBase(SQLiteDatabase myDataBase) {
        this.myDataBase = myDataBase;
    }

    /**
     * Copies the bundled .db assets only when checkDataBase cannot open the expected file.
     * getReadableDatabase runs first, so the helper's own database is created in the app's
     * database directory before the copy. A failed copy reaches the caller as an IOException.
     */
    public void createDataBase() throws IOException {
        boolean checkIsExist = checkDataBase();
        if (!checkIsExist) {
            this.getReadableDatabase();
            try {
                if (!copyAssets()) {
                    throw new IOException("Database asset not copied");
                }
            } catch (Exception e) {
                throw new IOException("Error copying database", e);
            }
        }
    }
    /**
     * Counts question rows with islove=1 from the cursor size. Any failure yields 0, including a
     * call before openDataBase while myDataBase is still null.
     */
    public int getCountOfLove() {
        Cursor cursor;
        try {
            cursor = myDataBase
                    .rawQuery("select * from question where islove=1", null);
            if (cursor != null) {
                int count = cursor.getCount();
                cursor.close();
                return count;
            }

        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Reports whether SQLite can open the file at this external path read-only. An open failure is
     * swallowed and reported as false, and a successful handle is closed at once.
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            String myPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/solsatix.audio.book/"
                    + "audio_story_new_2";
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    /**
     * Copies each root asset ending in .db into the external folder unless a file of that name is
     * already there, creating the folder first. Returns true only when audio_story_new_2.db was
     * copied in this call or was already present. Other .db files are copied but leave the result
     * unchanged, and a failed copy is logged and skipped.
     */
    public Boolean copyAssets() {
        String path = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/solsatix.audio.book/";
        AssetManager assetManager = myContext.getAssets();
        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
            Log.e("copyAssets Failed ", e.toString());
        }
        File file = new File(path);

        if (!file.exists()) {
            boolean isCreated = file.mkdirs();
            Log.e("Create direct " + isCreated,
                    "========================================");
        } else {
            Log.e("Createed direct ", "========================================");
        }
        Boolean checkStatusCoppy = false;
        for (String filename : files) {
            if (!filename.contains("\\")) {
                File fileExist = new File(path + filename);
                if (filename.endsWith(".db") && !fileExist.exists()) {
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        in = assetManager.open(filename);
                        File outFile = new File(path + filename);
                        out = new FileOutputStream(outFile);
                        copyFile(in, out);
                        in.close();
                        out.flush();
                        out.close();
                        if (filename.equalsIgnoreCase("audio_story_new_2.db")) {
                            Log.e("copyAssets ok", "da coppy");
                            checkStatusCoppy = true;
                        }
                    } catch (IOException e) {
                        Log.e("copyAssets Failed " + filename, e.toString());
                        // Closes whichever stream did open; errors while closing are ignored.
                        try {
                            if (in != null) in.close();
                            if (out != null) out.close();
                        } catch (IOException closeError) {
                        }
                    }
                    Log.e("copyAssets", "Finish copy " + checkStatusCoppy);
                } else if (filename.endsWith(".db") && fileExist.exists()
                        && filename.equalsIgnoreCase("audio_story_new_2.db")) {
                    Log.e("copyAssets ok", "File exist");
                    checkStatusCoppy = true;
                } else {
                    Log.e("copyAssets", filename + " file ext error");
                }
            }
        }
        return checkStatusCoppy;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; closing both streams is left to the
     * caller.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Opens the copied .db file read-write. If the file is missing or unreadable,
     * SQLiteDatabase.openDatabase throws, isOpen stays false and the helpers are not built.
     */
    public void openDataBase() throws SQLException {
        if (!isOpen) {
            String myPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/solsatix.audio.book/"
                    + "audio_story_new_2.db";
            this.myDataBase = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READWRITE);
            if (myDataBase != null) {
                isOpen = true;
                storyHelper = new StoryHelper(myDataBase);
                sceneHelper = new SceneHelper(myDataBase);
            }
        }
    }

    @Override
    public synchronized void close() {
        if (this.myDataBase != null) {
            this.myDataBase.close();
            isOpen = false;
        }
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public StoryHelper getStoryHelper() {
        return storyHelper;
    }

    public void setStoryHelper(StoryHelper storyHelper) {
        this.storyHelper = storyHelper;
    }
}
