/*
 * Builds one StoryInfoFragment per story in the constructor and hands them out by position to a
 * view pager. getCount reads the story list's size, while getItem reads the fragment list, so the
 * two only agree while the story list keeps the size it had at construction.
 */
package com.solsatix.english.audiostory.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solsatix.english.audiostory.fragment.StoryInfoFragment;
import com.solsatix.english.model.StoryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter holding one StoryInfoFragment per story.
 */
public class StoryDetailAdapter extends FragmentPagerAdapter {

	/**
	 * Filled once in the constructor in the same order as listData, so position i holds the
	 * fragment for story i.
	 */
	List<StoryInfoFragment> listFragment = new ArrayList<StoryInfoFragment>();
	List<StoryModel> listData;

	public StoryDetailAdapter(FragmentManager fm, List<StoryModel> listData) {
		super(fm);
		this.listData = listData;
		for (int i = 0; i < this.listData.size(); i++) {
			listFragment.add(new StoryInfoFragment(this.listData.get(i)));
		}
	}

	@Override
	public Fragment getItem(int position) {
		return listFragment.get(position);
	}

	@Override
	public int getCount() {
		return listData.size();
	}

}
