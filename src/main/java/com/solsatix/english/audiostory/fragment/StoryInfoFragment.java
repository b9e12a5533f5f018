/*
 * Shows one story's introduction and its scenes loaded from the database. It opens a scene detail
 * screen when an unlocked scene is tapped, and starts scene downloads through the activity's
 * download binder. Scenes load either in onCreateView, while isVisible is false, or in
 * setUserVisibleHint once the views exist; islLoadedScene records that a load happened. onAttach
 * must run first, since the views and listeners use the HomeActivity and database helper it
 * stores. A receiver registered with each created view refreshes the list on download updates and
 * is removed in onDestroyView.
 */
package com.solsatix.english.audiostory.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lib.softforlifesdk.Util.Util;
import com.solsatix.english.audiostory.HomeActivity;
import com.solsatix.english.audiostory.R;
import com.solsatix.english.audiostory.adapter.SceneAdapter;
import com.solsatix.english.audiostory.database.DataBaseHelper;
import com.solsatix.english.audiostory.service.DownloadService;
import com.solsatix.english.model.SceneModel;
import com.solsatix.english.model.StoryModel;

import java.util.List;

public class StoryInfoFragment extends Fragment {

    HomeActivity rootActivity;
    TextView tvIntroduce;
    ScrollView scrContent;
    ListView lvScene;
    StoryModel story;
    List<SceneModel> listScene;
    DataBaseHelper myDb;
    SceneAdapter adapter;
    /**
     * isVisible is only set inside setUserVisibleHint; islLoadedScene becomes true after a load
     * and blocks a second load there.
     */
    Boolean isVisible = false,islLoadedScene=false;
    private DownloadService.DownloadBind downloadBinder;
    BroadcastReceiver broadcastReceiver;

    public StoryInfoFragment(StoryModel curStory) {
        this.story = curStory;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        rootActivity = (HomeActivity) activity;
        myDb = rootActivity.getDatabaseHelper();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Loads only when the fragment is visible, has not loaded yet and has views; before
        // onCreateView lvScene is null, so nothing happens.
        if (isVisibleToUser && !islLoadedScene && lvScene != null) {
            isVisible=isVisibleToUser;
            Log.e("Load scene", "");
            islLoadedScene = true;
            listScene = rootActivity.getDatabaseHelper().getSceneHelper().getListSceneByStory(story.getId());
            adapter = new SceneAdapter(listScene, downloadListener, rootActivity);
            lvScene.setAdapter(adapter);
            // Returns the scroll view to the top once the list adapter is replaced.
            scrContent.scrollTo(0,0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_story_info, container, false);
        tvIntroduce = (TextView) root.findViewById(R.id.tvIntroduce);
        scrContent=(ScrollView) root.findViewById(R.id.scrContent);
        lvScene = (ListView) root.findViewById(R.id.lvScene);
        tvIntroduce.setText(story.getIntroduce());
        // While isVisible is false the scenes load here and islLoadedScene is set, so
        // setUserVisibleHint skips its own load.
        if (!isVisible) {
            islLoadedScene=true;
            listScene = rootActivity.getDatabaseHelper().getSceneHelper().getListSceneByStory(story.getId());
            adapter = new SceneAdapter(listScene, downloadListener, rootActivity);
            lvScene.setAdapter(adapter);
        }

        lvScene.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SceneModel sceneModel = listScene.get(position);
                // A status of -1 marks a locked scene and shows the unlock toast instead. Any
                // other status calls showFulAd, then changeFragment with the whole list and the
                // tapped position.
                if(sceneModel.getStatus()!=-1){
                    rootActivity.showFulAd();
                    rootActivity.changeFragment(new SceneDetailFragment(listScene, position), story.getName(),sceneModel.getName());
                }else{
                    Util.showShortToast(rootActivity,rootActivity.getString(R.string.pleaseUnlock));
                }
            }
        });
        // Runs on every view creation and pairs with the unregister in onDestroyView, so each
        // view's receiver is removed along with it.
        updateBroadCast();
        return root;
    }

    /**
     * Registers the view's receiver for UPDATE_DOWNLOADING; it redraws the list only when myDb and
     * listScene are both set. onDestroyView unregisters it.
     */
    void updateBroadCast() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (myDb != null && listScene != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
        rootActivity.registerReceiver(broadcastReceiver, new IntentFilter(DownloadingFragment.UPDATE_DOWNLOADING));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver was registered on rootActivity, so it must be unregistered on that same
        // context.
        rootActivity.unregisterReceiver(broadcastReceiver);
    }

    /**
     * Callback handed to SceneAdapter so that a row can request a download of its scene.
     */
    public interface InteractSceneAdapter {
        void downloadScene(SceneModel sceneModel);
    }

    InteractSceneAdapter downloadListener = new InteractSceneAdapter() {

        @Override
        public void downloadScene(final SceneModel sceneModel) {
            downloadBinder = rootActivity.getDownloadBinder();
            // The download starts only if the activity reports a connected service and returns a
            // binder; otherwise the request is dropped without notice.
            if (rootActivity.getConectedService() && downloadBinder != null) {
                // downloadFile and then showNotify run in order on a new thread, off the UI
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadBinder.downloadFile(sceneModel);
                        downloadBinder.showNotify(sceneModel);
                    }
                }).start();

            }
        }
    };
}
