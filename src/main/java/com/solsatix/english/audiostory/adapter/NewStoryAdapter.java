/*
 * Lists stories as cards, each with a stage header, the story name, its introduction and a lock
 * icon. Tapping a card opens StoryDetailFragment2 with the whole list and the tapped position
 * through HomeActivity.changeFragment. The list is held by reference, so the detail screen
 * receives the same list this adapter shows.
 */
package com.solsatix.english.audiostory.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsatix.english.audiostory.HomeActivity;
import com.solsatix.english.audiostory.R;
import com.solsatix.english.audiostory.fragment.StoryDetailFragment2;
import com.solsatix.english.model.Note;
import com.solsatix.english.model.StoryModel;

import java.util.List;

public class NewStoryAdapter extends RecyclerView.Adapter<NewStoryAdapter.ViewHolder> {

    List<StoryModel> listStory;
    HomeActivity rootActivty;


    public NewStoryAdapter(HomeActivity rootActivty, List<StoryModel> listStory) {
        this.listStory = listStory;
        this.rootActivty = rootActivty;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View contactView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_note, viewGroup, false);

        return new ViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {


        final StoryModel story = listStory.get(i);
        String title = story.getName();
        String content = story.getIntroduce();

        // A positive level shows as a stage number, e.g. level 3 gives "Stage 3"; zero or below
        // shows the starter header.
        if (story.getLevel() > 0) {
            viewHolder.titleTextView.setText("Stage " + story.getLevel());
        } else {
            viewHolder.titleTextView.setText("Starter ");
        }

        viewHolder.noteTextView.setText(title);
        viewHolder.infoTextView.setText(content);
        // The header's visibility follows the story name, not the header text: an empty name hides
        // the header, and an empty introduction hides the whole info block.
        viewHolder.titleTextView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        viewHolder.noteTextView.setVisibility(View.VISIBLE);
        viewHolder.infoLayout.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        // The name gets top spacing only when the header above it is shown; its other paddings are
        // kept as they are.
        int topPadding = viewHolder.titleTextView.getVisibility() == View.VISIBLE ? viewHolder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.note_content_spacing) : 0;
        viewHolder.noteTextView.setPadding(viewHolder.noteTextView.getPaddingLeft(), topPadding, viewHolder.noteTextView.getPaddingRight(), viewHolder.noteTextView.getPaddingBottom());
        // Zero elevation and a transparent background make the card blend into the list.
        viewHolder.cvStory.setCardElevation(0);
        //handel mCardView Click
        ((CardView) viewHolder.itemView).setUseCompatPadding(true);
        ((CardView) viewHolder.itemView).setCardBackgroundColor(rootActivty.getResources().getColor(R.color.transparent));
        // On tap the story is read again at the bound position; the fragment gets the full list
        // and that position, and the story name is passed along with the app name.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StoryModel story = listStory.get(i);
                StoryDetailFragment2 storyDetailFragment = new StoryDetailFragment2(listStory, i);
                rootActivty.changeFragment(storyDetailFragment, rootActivty.getString(R.string.app_name), story.getName());
            }
        });

        // Status -1 marks a locked story; any other value hides the lock, which also clears it on
        // a reused row now showing an unlocked story.
        if (story.getStatus() == -1) {
            viewHolder.imLock.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imLock.setVisibility(View.GONE);

        }

    }

    @Override
    public int getItemCount() {
        return listStory.size();
    }

    /**
     * Caches the card's views once at creation so binding avoids repeated lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTextView;
        public TextView noteTextView;
        public LinearLayout infoLayout;
        public TextView infoTextView;
        public ImageView infoImageView;
        CardView cvStory;
        public ImageView imLock;

        public ViewHolder(View itemView) {
            super(itemView);

            titleTextView = (TextView) itemView.findViewById(R.id.note_title);
            noteTextView = (TextView) itemView.findViewById(R.id.note_text);
            infoLayout = (LinearLayout) itemView.findViewById(R.id.note_info_layout);
            infoTextView = (TextView) itemView.findViewById(R.id.note_info);
            infoImageView = (ImageView) itemView.findViewById(R.id.note_info_image);
            cvStory = (CardView) itemView.findViewById(R.id.cvStory);
            imLock = itemView.findViewById(R.id.imgLock);
        }
    }


    private Note[] generateNotes(Context context, int count) {
        Note[] notes = new Note[count];

        for (int i = 0; i < notes.length; i++) {
            notes[i] = Note.randomNote(context);
        }

        return notes;
    }
}
