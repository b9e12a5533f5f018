/*
 * Backs a pager with one SceneInfoFragment per scene of the given list, building all of them in
 * the constructor.
 */
package com.solsatix.english.audiostory.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solsatix.english.audiostory.fragment.SceneInfoFragment;
import com.solsatix.english.model.SceneModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter holding one SceneInfoFragment per scene.
 */
public class SceneDetailAdapter extends FragmentPagerAdapter {

	List<SceneInfoFragment> listFragment = new ArrayList<SceneInfoFragment>();
	List<SceneModel> listScene;

	public SceneDetailAdapter(FragmentManager fm, List<SceneModel> listScene) {
		super(fm);
		this.listScene = listScene;
		// The fragments are created once, in list order, so page i always shows scene i.
		for (int i = 0; i < this.listScene.size(); i++) {
			listFragment.add(new SceneInfoFragment(this.listScene.get(i)));
		}
	}

	public List<SceneModel> getListScene() {
		return listScene;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the fragment built in the constructor instead of creating a new one.
		return listFragment.get(position);
	}

	@Override
	public int getCount() {
		return listScene.size();
	}

}
