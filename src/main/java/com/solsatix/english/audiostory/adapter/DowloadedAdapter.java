/*
 * Supplies the two tabs of the downloads screen, creating each tab's fragment when the pager asks
 * for that position.
 */
package com.solsatix.english.audiostory.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solsatix.english.audiostory.fragment.DownloadedStoryFragment;
import com.solsatix.english.audiostory.fragment.DownloadingFragment;

/**
 * The two tabs of the downloads screen: 0 downloaded stories, 1 scenes still downloading.
 */
public class DowloadedAdapter extends FragmentPagerAdapter {

	public DowloadedAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// getCount is 2, so every position other than 0 is 1, the downloading tab.
		if (position == 0) {
			return new DownloadedStoryFragment();
		}
		return new DownloadingFragment();
	}

	@Override
	public int getCount() {
		return 2;
	}

}
