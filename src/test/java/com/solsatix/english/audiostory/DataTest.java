/*
 * Checks the data layer under the home screen with Robolectric. It covers how the story adapters
 * and invite fragment bind views, the one-time copy of the bundled database to external storage,
 * and Util's request signing and reversible text encoding. It also covers DataBaseHelper's counts
 * and scene encoding, and the sync against the server that AppHost starts. Tests that need synced
 * data go through syncedHome, then read and change HomeActivity.myDb directly with SQL.
 */
package com.solsatix.english.audiostory;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solsatix.english.audiostory.adapter.NotesAdapter;
import com.solsatix.english.audiostory.adapter.StoryAdapter;
import com.solsatix.english.audiostory.database.DataBaseHelper;
import com.solsatix.english.audiostory.database.SceneHelper;
import com.solsatix.english.audiostory.database.StoryHelper;
import com.solsatix.english.audiostory.fragment.InviteFriendFragment;
import com.solsatix.english.audiostory.util.Util;
import com.solsatix.english.model.EncryptDataModel;
import com.solsatix.english.model.SceneModel;
import com.solsatix.english.model.StoryModel;
import com.solsatix.english.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The adapters and invite fragment, the asset copy, request signing, the opened
 * database, and the sync and stored-data rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DataTest {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Sets only the fields the adapters display; every other field keeps its default.
     */
    static StoryModel story(int id, int level, String name, String introduce) {
        StoryModel story = new StoryModel();
        story.setId(id);
        story.setLevel(level);
        story.setName(name);
        story.setIntroduce(introduce);
        return story;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Rebuilds the services, grants storage, launches the home screen and calls HomeTest.showGrid,
     * so the story grid is shown before the shared database is read.
     */
    static HomeActivity syncedHome() throws Exception {
        AppHost.startServer();
        AppHost host = new AppHost().registerServices();
        AppHost.grantStorage();
        HomeActivity activity = host.launch();
        HomeTest.showGrid(activity);
        return activity;
    }

    @Test
    public void theAdaptersAndTheInviteFragmentBindTheirViews() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<StoryModel> stories = Arrays.asList(story(1, 2, "Kite", "Windy"), story(2, 0, "Bake", ""));
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        // NotesAdapter titles a card "Stage" plus the level, e.g. level 2 gives "Stage 2", and
        // shows the info area only when introduce is non-empty.
        NotesAdapter notes = new NotesAdapter(activity, 2, stories);
        NotesAdapter.ViewHolder holder = notes.onCreateViewHolder(parent, 0);
        notes.onBindViewHolder(holder, 0);
        assertEquals("Stage 2", holder.titleTextView.getText().toString());
        assertEquals("Kite", holder.noteTextView.getText().toString());
        assertEquals("Windy", holder.infoTextView.getText().toString());
        assertEquals(View.VISIBLE, holder.infoLayout.getVisibility());
        // Rebinding the same holder to a story with an empty introduce must hide the info layout
        // again, not leave it visible from the previous bind.
        notes.onBindViewHolder(holder, 1);
        assertEquals("Bake", holder.noteTextView.getText().toString());
        assertEquals(View.GONE, holder.infoLayout.getVisibility());

        StoryAdapter list = new StoryAdapter(stories, activity);
        FrameLayout listParent = new FrameLayout(activity);
        View row = list.getView(0, null, listParent);
        assertEquals("Kite", text(row, R.id.tvStoryName));
        assertEquals("Windy", text(row, R.id.tvIntroduce));
        // StoryAdapter reuses a row passed in as convertView and overwrites both of its texts,
        // including setting an empty introduce.
        assertSame(row, list.getView(1, row, listParent));
        assertEquals("Bake", text(row, R.id.tvStoryName));
        assertEquals("", text(row, R.id.tvIntroduce));

        InviteFriendFragment invite = new InviteFriendFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, invite).commitNow();
        assertNotNull(invite.getView().findViewById(R.id.edYourInviteCode));
        assertNotNull(invite.getView().findViewById(R.id.edFriendCode));
        assertNotNull(invite.getView().findViewById(R.id.tvMakeFriend));
    }

    @Test
    public void copyMusicAssetsCopiesTheBundledDatabaseOnce() {
        // The first copy returns true and leaves a non-empty file on external storage; a second
        // call returns false.
        assertTrue(Util.copyMusicAssets(app()));
        File copy = new File(Environment.getExternalStorageDirectory(), "solsatix.audio.book/audio_story_new_2.db");
        assertTrue(copy.length() > 0);
        assertFalse(Util.copyMusicAssets(app()));
    }

    @Test
    public void encryptStringSignsTheSavedUserAndKeepsTheSceneKey() throws Exception {
        // A 32-character token, so any flag from 10 to 19 splits it strictly inside the string.
        String token = "0123456789abcdefghijklmnopqrstuv";
        UserModel user = new UserModel();
        user.setUserId(7);
        user.setAccessToken(token);
        user.saveUserInfor(app());
        // The encoded form of a plain string is taken before the signing call, to show signing
        // does not change the encoding.
        String encoded = Util.encryptString("Tom woke up early.");
        EncryptDataModel signed = Util.encryptString(app());
        // The random key has seven digits and the flag lies in 10 to 19; the user id comes from
        // the saved user.
        int rand = signed.getRandKey(), flag = signed.getFlag();
        assertTrue(rand >= 1000000 && rand < 9999999);
        assertTrue(flag >= 10 && flag < 20);
        assertEquals(7, signed.getUserId());
        // The signature is the MD5 of the token split at the flag with the random key inserted,
        // followed by a fixed suffix. For example, flag 12 puts the key after the token's first 12
        // characters.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(
                (token.substring(0, flag) + rand + token.substring(flag) + "key_placehold").getBytes());
        // %032x pads the hash to 32 hex digits, so leading zero bytes still appear.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), signed.getEncryptData());
        // The one-argument string form is deterministic and its own inverse: encoding the encoded
        // text returns the original.
        assertEquals(encoded, Util.encryptString("Tom woke up early."));
        assertEquals("Tom woke up early.", Util.encryptString(encoded));
    }

    @Test
    public void theOpenedDatabaseCountsLovedQuestionsAndEncodesRawScenes() throws Exception {
        DataBaseHelper db = new DataBaseHelper(app());
        // Asked before the database is created, the count is 0 rather than an error.
        assertEquals(0, db.getCountOfLove());
        AppHost.grantStorage();
        db.createDataBase();
        db.openDataBase();
        SQLiteDatabase sql = db.getMyDataBase();
        sql.execSQL("insert into question (id, islove) values (1, 1), (2, 0), (3, 1)");
        // Only rows with islove = 1 are counted, so 2 of the 3 inserted rows.
        assertEquals(2, db.getCountOfLove());
        SceneModel raw = new SceneModel();
        raw.setId(501);
        raw.setStoryId(77);
        raw.setContent("Plain words");
        raw.setAudioUrl("http://service-host.example/audio/501.mp3");
        // The scene is inserted in plain form, then encripData encodes it in place; the helper
        // must still read it back as the original content and URL.
        sql.insert("scene", null, raw.getBaseContentValue());
        db.getSceneHelper().encripData();
        SceneModel back = db.getSceneHelper().getListSceneByStory(77).get(0);
        assertEquals("Plain words", back.getContent());
        assertEquals("http://service-host.example/audio/501.mp3", back.getAudioUrl());
    }

    @Test
    public void theSyncUpdatesChangedRowsAndInsertsMissingOnesWhichTheHelpersFind() throws Exception {
        // The sync restores changed names and reinserts deleted story 4 and scene 402, bringing
        // the tables back to 4 stories and 10 scenes.
        HomeActivity activity = syncedHome();
        SQLiteDatabase sql = HomeActivity.myDb.getMyDataBase();
        sql.execSQL("update story set name = 'Old' where storyId = 1");
        sql.execSQL("update scene set name = 'Old' where sceneId = 101");
        sql.execSQL("delete from story where storyId = 4");
        sql.execSQL("delete from scene where sceneId = 402");
        // server_db_code is reset to 0 before syncData runs again.
        app().getSharedPreferences("save_data", Context.MODE_PRIVATE).edit().putInt("server_db_code", 0).commit();
        activity.syncData();
        StoryHelper stories = HomeActivity.myDb.getStoryHelper();
        SceneHelper scenes = HomeActivity.myDb.getSceneHelper();
        assertEquals("The Lost Kite", stories.getListAllStory(activity, 0).get(0).getName());
        assertEquals("A Windy Morning", scenes.getListSceneByStory(1).get(0).getName());
        assertEquals("The Clockmaker's Apprentice", stories.getListAllStory(activity, 2).get(0).getName());
        assertEquals(2, scenes.getListSceneByStory(4).size());
        assertEquals(4, DatabaseUtils.queryNumEntries(sql, "story"));
        assertEquals(10, DatabaseUtils.queryNumEntries(sql, "scene"));
        // Both helpers accept quoted or bare ids and return the existing ones wrapped in pipes,
        // e.g. "'1', 3" gives "|1|3|". An empty list or ids that are not present give a lone pipe.
        assertEquals("|1|3|", stories.getListOldStory(activity, "'1', 3"));
        assertEquals("|", stories.getListOldStory(activity, ""));
        assertEquals("|", stories.getListOldStory(activity, "'99'"));
        assertEquals("|101|102|", scenes.getListOldScene("'101', 102"));
        assertEquals("|", scenes.getListOldScene(""));
        assertEquals("|", scenes.getListOldScene("999, '998'"));
    }

    @Test
    public void syncedScenesReadBackDecodedAndDownloadedStoriesComeOnce() throws Exception {
        HomeActivity activity = syncedHome();
        SQLiteDatabase sql = HomeActivity.myDb.getMyDataBase();
        SceneModel scene = HomeActivity.myDb.getSceneHelper().getListSceneByStory(1).get(0);
        String content = "Tom woke up early. The wind was loud against the window. He took his red kite and ran to the hill behind the school.";
        // Synced content and audio URLs come back decoded through the helper, while the raw
        // columns hold a different, encoded value.
        assertEquals(content, scene.getContent());
        assertEquals("http://service-host.example/audio/101.mp3", scene.getAudioUrl());
        Cursor raw = sql.rawQuery("select content, audioUrl from scene where sceneId = 101", null);
        raw.moveToFirst();
        assertNotEquals(content, raw.getString(0));
        assertNotEquals("http://service-host.example/audio/101.mp3", raw.getString(1));
        raw.close();
        // Story 1 has two downloaded scenes yet appears once, so the downloaded list holds stories
        // 1 and 3, in that order.
        sql.execSQL("update scene set status = 1 where sceneId in (101, 102, 301)");
        List<StoryModel> downloaded = HomeActivity.myDb.getStoryHelper().getListDowloadedStory(activity);
        assertEquals(2, downloaded.size());
        assertEquals(1, downloaded.get(0).getId());
        assertEquals(3, downloaded.get(1).getId());
    }
}
