package com.solsatix.english.model;

import android.content.Context;

import com.solsatix.english.audiostory.R;
import com.solsatix.english.audiostory.util.Util;

/**
 * Decoration for a story card: a random colour and, for some cards, an info image.
 */
public class Note {
    int color;
    int infoImage;

    public static Note randomNote(Context context) {
        Note note = new Note();
        note.color = Util.getRandomColor(context);
        note.infoImage = Math.random() >= 0.5 ? R.drawable.icon : 0;
        return note;
    }

    public int getColor() {
        return color;
    }

    /**
     * A drawable id, or 0 for none.
     */
    public int getInfoImage() {
        return infoImage;
    }
}
