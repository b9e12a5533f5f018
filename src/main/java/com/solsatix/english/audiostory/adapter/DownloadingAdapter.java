/*
 * Shows each scene in a download list as a card with its name, a percentage label and a progress
 * bar, all read from the scene model when a row is bound. Binding also hands the scene the holder
 * now showing it, so the scene model keeps a reference to its on-screen row. The list is held by
 * reference, so changes to it appear once the adapter is notified.
 */
package com.solsatix.english.audiostory.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsatix.english.audiostory.HomeActivity;
import com.solsatix.english.audiostory.R;
import com.solsatix.english.model.Note;
import com.solsatix.english.model.SceneModel;

import java.util.List;

public class DownloadingAdapter extends RecyclerView.Adapter<DownloadingAdapter.ViewHolder> {

    /**
     * Backing list, assigned by reference in the constructor; item count and binding both read it
     * directly.
     */
    List<SceneModel> listStory;
    HomeActivity rootActivty;


    public DownloadingAdapter(HomeActivity rootActivty, List<SceneModel> listStory) {
        this.listStory = listStory;
        this.rootActivty = rootActivty;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View contactView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_downloading, viewGroup, false);

        return new ViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {

        final SceneModel scene = listStory.get(i);
        viewHolder.tvSceneNAme.setText(scene.getName());
        // The same integer drives the label and the bar, so a progress of 42 shows "42%" with the
        // bar at 42.
        viewHolder.tvProgress.setText(scene.getProgress() + "%");
        viewHolder.prDowloading.setProgress(scene.getProgress());

        // Zero elevation and a transparent background make the card blend into the list, while
        // compat padding keeps spacing around it.
        viewHolder.cvDownloadingItem.setCardElevation(0);
        ((CardView) viewHolder.itemView).setUseCompatPadding(true);
        ((CardView) viewHolder.itemView).setCardBackgroundColor(rootActivty.getResources().getColor(R.color.transparent));


        // RecyclerView reuses holders, so the holder stored here can later be rebound to another
        // scene; the row belongs to whichever scene was bound to it most recently.
        scene.setHolder(viewHolder);

    }

    @Override
    public int getItemCount() {
        return listStory.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvSceneNAme;
        public TextView tvProgress;
        public ProgressBar prDowloading;
        public CardView cvDownloadingItem;

        public ViewHolder(View itemView) {
            super(itemView);

            tvSceneNAme =  itemView.findViewById(R.id.tvSceneName);
            tvProgress = itemView.findViewById(R.id.tvProgress);
            prDowloading =  itemView.findViewById(R.id.prDowloading);
            cvDownloadingItem =  itemView.findViewById(R.id.cvDowloadingItem);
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
