package com.solsatix.english.audiostory.dialog;

import android.support.v4.app.DialogFragment;

/**
 * Holds whether the user shared the app; ListStoryFragment reads and resets it.
 */
public class ShareDialog extends DialogFragment {
    public static Boolean isShared = false;
}
