/*
 * Shows a list of stories, binding each StoryModel's name and introduction into a recycled
 * item_story row. The row count follows the list given to the constructor, so changes to that list
 * appear once the list view is told to refresh.
 */
package com.solsatix.english.audiostory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsatix.english.audiostory.R;
import com.solsatix.english.model.StoryModel;

import java.util.List;

public class StoryAdapter extends BaseAdapter {
	List<StoryModel> listStory;
	Context mContext;
	LayoutInflater inflater;

	public StoryAdapter(List<StoryModel> listStory, Context mContext) {
		this.listStory = listStory;
		this.mContext = mContext;
		inflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return listStory.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This holder is used only when a new row is inflated; a recycled view supplies its own
		// holder from the tag.
		Holder holder = new Holder();
		StoryModel story = listStory.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_story, parent, false);
			holder.tvStoryName = (TextView) convertView
					.findViewById(R.id.tvStoryName);
			holder.tvIntroduce = (TextView) convertView
					.findViewById(R.id.tvIntroduce);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tvStoryName.setText(story.getName());
		holder.tvIntroduce.setText(story.getIntroduce());
		return convertView;
	}

	/**
	 * Keeps both text views with the row so a recycled row skips the view lookups.
	 */
	class Holder {
		TextView tvStoryName, tvIntroduce;
	}
}
