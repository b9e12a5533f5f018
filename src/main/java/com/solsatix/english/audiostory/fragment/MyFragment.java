/*
 * Base fragment that only stores a title string through a plain setter and getter.
 */
package com.solsatix.english.audiostory.fragment;

import android.support.v4.app.Fragment;

public class MyFragment extends Fragment {
    String title;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
