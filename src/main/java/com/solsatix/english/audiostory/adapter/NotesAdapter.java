/*
 * Shows stories as colored cards, pairing each story with a randomly generated Note that supplies
 * only an info image. The notes are generated once in the constructor, one per story in the list
 * at that time, and indexed by the same position as the stories. All text comes from the story,
 * and the card color comes from story.getColor().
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

import com.solsatix.english.audiostory.R;
import com.solsatix.english.model.Note;
import com.solsatix.english.model.StoryModel;

import java.util.List;

public class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.ViewHolder> {

    private Note[] notes;
    List<StoryModel> listStory;

    /**
     * The notes array is sized from the list, so positions stay in range only while the list has
     * no more items than it had here.
     */
    public NotesAdapter(Context context, int count, List<StoryModel> listStory) {
        notes = generateNotes(context, listStory.size());
        this.listStory = listStory;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View contactView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_note, viewGroup, false);

        return new ViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {


        // notes and listStory share positions: row i pairs note i with story i.
        Note note = notes[i];
        StoryModel story = listStory.get(i);
        String title = "Stage " + story.getLevel();
        String content = story.getName();
        String infoText = story.getIntroduce();
        int infoImage = note.getInfoImage();

        viewHolder.titleTextView.setText(title);
        viewHolder.noteTextView.setText(content);
        viewHolder.infoTextView.setText(infoText);
        // A zero image resource is skipped, so a reused row keeps whatever image it showed before.
        if (infoImage != 0) {
            viewHolder.infoImageView.setImageResource(infoImage);
        }


        // The title always starts with "Stage ", so it is never empty: the header stays visible
        // and the name always gets the top spacing below.
        viewHolder.titleTextView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        viewHolder.noteTextView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        viewHolder.infoLayout.setVisibility(TextUtils.isEmpty(infoText) ? View.GONE : View.VISIBLE);
        int topPadding = viewHolder.titleTextView.getVisibility() == View.VISIBLE ? viewHolder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.note_content_spacing) : 0;
        viewHolder.noteTextView.setPadding(viewHolder.noteTextView.getPaddingLeft(), topPadding, viewHolder.noteTextView.getPaddingRight(), viewHolder.noteTextView.getPaddingBottom());
        ((CardView) viewHolder.itemView).setCardBackgroundColor(story.getColor());


    }

    @Override
    public int getItemCount() {
        return listStory.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTextView;
        public TextView noteTextView;
        public LinearLayout infoLayout;
        public TextView infoTextView;
        public ImageView infoImageView;

        public ViewHolder(View itemView) {
            super(itemView);

            titleTextView = (TextView) itemView.findViewById(R.id.note_title);
            noteTextView = (TextView) itemView.findViewById(R.id.note_text);
            infoLayout = (LinearLayout) itemView.findViewById(R.id.note_info_layout);
            infoTextView = (TextView) itemView.findViewById(R.id.note_info);
            infoImageView = (ImageView) itemView.findViewById(R.id.note_info_image);
        }
    }


    /**
     * Builds count notes, each drawn separately from Note.randomNote.
     */
    private Note[] generateNotes(Context context, int count) {
        Note[] notes = new Note[count];

        for (int i = 0; i < notes.length; i++) {
            notes[i] = Note.randomNote(context);
        }

        return notes;
    }
}
