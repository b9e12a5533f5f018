/*
 * Shows the downloads in progress in a one-column grid, using a list taken from the host's
 * download binder, and refreshes it in two ways. A background thread wakes each second and posts,
 * for every entry, an update of that entry's progress text and bar. A receiver for
 * UPDATE_DOWNLOADING redraws the whole list. Both start in onCreateView and stop in onDestroyView,
 * and onAttach must run first to supply the list.
 */
package com.solsatix.english.audiostory.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solsatix.english.audiostory.HomeActivity;
import com.solsatix.english.audiostory.R;
import com.solsatix.english.audiostory.adapter.DownloadingAdapter;
import com.solsatix.english.model.SceneModel;

import java.util.List;

public class DownloadingFragment extends Fragment {

    HomeActivity rootActivity;
    List<SceneModel> listDowloading;

    DownloadingAdapter adapter;

    Handler h = new Handler();
    BroadcastReceiver broadcastReceiver;
    /** The polling loop runs while it is this thread; onDestroyView clears it. */
    volatile Thread updateThread;

    /**
     * The broadcast action that DownloadedStoryFragment also listens for to reload its downloaded
     * list.
     */
    public static String UPDATE_DOWNLOADING = "com.update.download";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        rootActivity = (HomeActivity) activity;
        // The adapter is given this same list object, so changes the binder makes show up on the
        // next redraw.
        listDowloading = rootActivity.getDownloadBinder().getListDownload();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_downloading,container,false);
        RecyclerView rvListScene = (RecyclerView) view.findViewById(R.id.rvListScene);
        adapter = new DownloadingAdapter(rootActivity, listDowloading);
        rvListScene.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        rvListScene.setAdapter(adapter);
        updateUI();
        updateBroadCast();
        return view;
    }

    void updateBroadCast() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Rebinds every row from the shared list, picking up any change to its contents.
                adapter.notifyDataSetChanged();
            }
        };
        rootActivity.registerReceiver(broadcastReceiver, new IntentFilter(UPDATE_DOWNLOADING));
    }


    void updateUI() {
        updateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The check runs after each one-second sleep. The loop ends once onDestroyView
                // sets updateThread to null or a newer thread replaces it, so a thread started for
                // an older view stops.
                while (updateThread == Thread.currentThread()) {
                    try {
                        Thread.sleep(1000);
                        if (listDowloading != null) {
                            // The binder changes the list on its own threads, so size and get
                            // are read under the list's lock.
                            synchronized (listDowloading) {
                                for (int i = 0; i < listDowloading.size(); i++) {
                                    final SceneModel data = listDowloading.get(i);
                                    // The view updates are posted through h rather than done on
                                    // this thread. The posted task reads the progress when it
                                    // runs, after the lock is released; for a progress of 42 the
                                    // text becomes "42 %".
                                    h.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Any failure, including a null holder, is swallowed
                                            // and only that entry is skipped.
                                            try {
                                                data.getHolder().tvProgress.setText(data.getProgress() + " %");
                                                data.getHolder().prDowloading.setProgress(data.getProgress());
                                            } catch (Exception ex) {
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        });
        updateThread.start();


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver and the polling loop were started with this view.
        rootActivity.unregisterReceiver(broadcastReceiver);
        updateThread = null;
    }

}
