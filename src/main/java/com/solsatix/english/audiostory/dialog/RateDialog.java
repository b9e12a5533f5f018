package com.solsatix.english.audiostory.dialog;

import android.support.v4.app.DialogFragment;

/**
 * Holds whether the user rated the app; ListStoryFragment reads and resets it.
 */
public class RateDialog extends DialogFragment {
    public static Boolean isRated = false;
}
