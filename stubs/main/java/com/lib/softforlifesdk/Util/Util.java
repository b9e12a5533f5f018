package com.lib.softforlifesdk.Util;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the maker's SDK helpers (not served by any registry): only the toast the app calls.
 */
public class Util {

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
