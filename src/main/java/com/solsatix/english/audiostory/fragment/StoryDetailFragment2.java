/*
 * Shows a pager of stories with the current story's name as the title, starting at the position
 * given to the constructor. The story list is held in a static field shared by every instance, so
 * the two-argument constructor must run before onCreateView builds the StoryDetailAdapter from it.
 * onAttach must run before onResume and the listeners, because they use the HomeActivity it
 * stores. On each page change, the position, current story, title view and activity title are
 * updated together.
 */
package com.solsatix.english.audiostory.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solsatix.english.audiostory.HomeActivity;
import com.solsatix.english.audiostory.R;
import com.solsatix.english.audiostory.adapter.StoryDetailAdapter;
import com.solsatix.english.audiostory.database.DataBaseHelper;
import com.solsatix.english.audiostory.service.AudioService;
import com.solsatix.english.model.SceneModel;
import com.solsatix.english.model.StoryModel;

import java.util.List;

public class StoryDetailFragment2 extends MyFragment {

    HomeActivity rootactivity;
    TextView tvIntroduce, tvTitle;
    ListView lvScene;
    /**
     * Static, so every instance sees the list passed to the most recent two-argument constructor.
     */
    static List<StoryModel> listStory;
    List<SceneModel> listScene;
    DataBaseHelper myDb;
    StoryModel curStory;
    /**
     * Index into listStory of the story on screen, kept in step with the pager by onPageSelected.
     */
    int curPosition = 0;
    ViewPager vpListStory;
    Button btnBack;
    StoryDetailAdapter adapter;

    public StoryDetailFragment2() {
    }

    /**
     * curPos must be a valid index into listStory, or get throws before the fragment is ever
     * shown.
     */
    public StoryDetailFragment2(List<StoryModel> listStory, int curPos) {
        StoryDetailFragment2.listStory = listStory;
        this.curPosition = curPos;
        curStory = listStory.get(curPos);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        rootactivity = (HomeActivity) activity;
        myDb = rootactivity.getDatabaseHelper();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When AudioService has no media player, this screen is left at once by popping the back
        // stack.
        if(AudioService.mediaplay==null){
            rootactivity.popBackStrack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_story_detail, container, false);
        vpListStory = (ViewPager) root.findViewById(R.id.vpListStory);
        tvTitle = (TextView) root.findViewById(R.id.tvActionBarTitle);
        tvIntroduce = (TextView) root.findViewById(R.id.tvIntroduce);
        lvScene = (ListView) root.findViewById(R.id.lvScene);
        tvTitle.setText(curStory.getName());
        tvTitle.setSelected(true);
        btnBack = (Button) root.findViewById(R.id.btnBackHome);
        adapter = new StoryDetailAdapter(getChildFragmentManager(), listStory);
        vpListStory.setAdapter(adapter);
        // Keeps every page alive; with three stories the limit is 3, so no page is torn down while
        // swiping.
        vpListStory.setOffscreenPageLimit(listStory.size());
        // Set after setAdapter, because the pager needs its pages before it can move to
        // curPosition.
        vpListStory.setCurrentItem(curPosition);
        vpListStory.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The field is updated before the lookup, so later code sees the selected story;
                // swiping from page 0 to 1 shows the name of listStory.get(1).
                curPosition = position;
                curStory = listStory.get(curPosition);
                tvTitle.setText(curStory.getName());
                rootactivity.setTitle(curStory.getName());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootactivity.popBackStrack();
            }
        });
        return root;
    }
}
