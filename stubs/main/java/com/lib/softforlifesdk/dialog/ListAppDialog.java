package com.lib.softforlifesdk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Plain stand-in for the maker's SDK app-promotion dialog (not served by any registry): it shows
 * the given message and a close button.
 */
public class ListAppDialog extends DialogFragment {
    String message;

    public ListAppDialog() {
    }

    public ListAppDialog(int appId, int language, String message) {
        this.message = message;
    }

    /**
     * Kept for the caller; the stand-in shows no app list whose close could finish the host.
     */
    public void setIsFinistRoot(Boolean isFinistRoot) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
