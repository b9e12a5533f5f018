/*
 * Lists the downloaded stories from the database in a two-column staggered grid and reloads that
 * list whenever a DownloadingFragment.UPDATE_DOWNLOADING broadcast arrives. onAttach must run
 * first, as it takes the database helper from the HomeActivity host. onCreateView then loads the
 * list, builds the adapter and registers the receiver that onDestroyView removes.
 */
package com.solsatix.english.audiostory.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solsatix.english.audiostory.HomeActivity;
import com.solsatix.english.audiostory.R;
import com.solsatix.english.audiostory.adapter.NewStoryAdapter;
import com.solsatix.english.audiostory.adapter.StoryAdapter;
import com.solsatix.english.audiostory.database.DataBaseHelper;
import com.solsatix.english.model.StoryModel;

import java.util.List;

public class DownloadedStoryFragment extends MyFragment {
    RecyclerView rvListStory;
    NewStoryAdapter adapter;
    StoryAdapter storyAdapter;

    HomeActivity rootActivity;
    List<StoryModel> listStory;

    DataBaseHelper myDb;
    Handler h = new Handler();

    static Boolean isWaiting = false;

    LinearLayout lnMessage;
    BroadcastReceiver broadcastReceiver;

    public DownloadedStoryFragment(){
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a HomeActivity.
        rootActivity = (HomeActivity) activity;
        myDb = rootActivity.getDatabaseHelper();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (listStory != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_story, container, false);
        rvListStory = (RecyclerView) view.findViewById(R.id.rvListStory);
        try {
            // Any exception while loading or setting up is caught here. That leaves the grid
            // without an adapter and listStory possibly null, but the message bar and receiver are
            // still set up below.
            listStory = myDb.getStoryHelper().getListDowloadedStory(rootActivity);

            storyAdapter = new StoryAdapter(listStory, rootActivity);
            // The grid shows this adapter, which holds the same list object the receiver later
            // refills.
            adapter = new NewStoryAdapter(rootActivity, listStory);
            rvListStory.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

            rvListStory.setAdapter(adapter);
        } catch (Exception ex) {
        }

        lnMessage = (LinearLayout) view.findViewById(R.id.lnMessage);


        lnMessage.setVisibility(View.GONE);
        updateBroadCast();
        return view;
    }

    void updateBroadCast() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // listStory is null if loading failed in onCreateView. The list is refilled in
                // place rather than replaced, so the adapter, which holds this same object, sees
                // the new rows on notifyDataSetChanged.
                if (myDb != null && listStory != null) {
                    listStory.clear();
                    listStory.addAll(myDb.getStoryHelper().getListDowloadedStory(rootActivity));
                    adapter.notifyDataSetChanged();
                }
            }
        };
        rootActivity.registerReceiver(broadcastReceiver, new IntentFilter(DownloadingFragment.UPDATE_DOWNLOADING));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver was registered with this view.
        rootActivity.unregisterReceiver(broadcastReceiver);
    }
}
