/*
 * Hosts a two-page ViewPager of nested fragments under two tab labels, keeping an underline view
 * under the label of the current page. Tapping a label sets isOther and moves the pager. Swiping
 * fires onPageSelected, which sets the same underlines, so both paths end in one state. The
 * constructors only store values in static fields, which every instance shares.
 */
package com.solsatix.english.audiostory.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lib.softforlifesdk.model.ApplicationModel;
import com.solsatix.english.audiostory.R;
import com.solsatix.english.audiostory.adapter.DowloadedAdapter;

import java.util.List;

public class DownloadedFragment extends Fragment {

    TextView btnSuggestApp, btnOtherApp;
    /**
     * Static, so the list constructor sets them for every instance, and a later call replaces
     * them.
     */
    static List<ApplicationModel> listApp, listOther;

    TextView tvUnderSuggest, tvUnderOther;

    FragmentActivity rootActivity;

    Boolean isFinistRoot = true;

    static int appId = 0;

    static String message;

    static int language = 0;

    Boolean isOther = false;

    ViewPager vpDowmloaded;

    DowloadedAdapter adapter;


    public DownloadedFragment() {
    }

    /**
     * Writes static fields, so constructing another instance with new values changes appId,
     * message and language for all instances.
     */
    public DownloadedFragment(int appId, int language, String message) {
        this.appId = appId;
        this.message = message;
        this.language = language;
    }

    public DownloadedFragment(List<ApplicationModel> listApp, List<ApplicationModel> listOther) {
        this.listApp = listApp;
        this.listOther = listOther;
    }

    public Boolean getIsFinistRoot() {
        return isFinistRoot;
    }

    public void setIsFinistRoot(Boolean isFinistRoot) {
        this.isFinistRoot = isFinistRoot;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a FragmentActivity.
        rootActivity = (FragmentActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dowloaded, container, false);
        // initView must run before initEvent, because initEvent's listeners use the views that
        // initView looks up.
        initView(view);
        initEvent();
        return view;
    }

    void initView(View view) {
        btnSuggestApp = (TextView) view.findViewById(R.id.btnSuggestApp);
        btnOtherApp = (TextView) view.findViewById(R.id.btnOtherApp);
        tvUnderSuggest = (TextView) view.findViewById(R.id.tvUnderSugest);
        tvUnderOther = (TextView) view.findViewById(R.id.tvUnderOther);
        vpDowmloaded = (ViewPager) view.findViewById(R.id.vpDownloaded);

        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        adapter = new DowloadedAdapter(getChildFragmentManager());
        vpDowmloaded.setAdapter(adapter);
        vpDowmloaded.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only page 1 underlines the second label; page 0 and any other index underline
                // the first.
                if (position == 1) {
                    tvUnderSuggest.setVisibility(View.GONE);
                    tvUnderOther.setVisibility(View.VISIBLE);
                } else {
                    tvUnderSuggest.setVisibility(View.VISIBLE);
                    tvUnderOther.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    void initEvent() {

        btnSuggestApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isOther = false;
                tvUnderSuggest.setVisibility(View.VISIBLE);
                tvUnderOther.setVisibility(View.GONE);
                // The underlines are set here as well, so they are right even if the pager is
                // already on page 0 and no page change event follows.
                vpDowmloaded.setCurrentItem(0);

            }
        });

        btnOtherApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isOther = true;
                tvUnderSuggest.setVisibility(View.GONE);
                tvUnderOther.setVisibility(View.VISIBLE);
                vpDowmloaded.setCurrentItem(1);
            }
        });

    }

}
