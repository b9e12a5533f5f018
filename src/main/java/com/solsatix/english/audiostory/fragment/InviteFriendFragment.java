/*
 * Inflates the dialog_invite layout as a plain fragment view, adding no listeners or state.
 */
package com.solsatix.english.audiostory.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solsatix.english.audiostory.R;

public class InviteFriendFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.dialog_invite, container, false);
        return view;
    }
}
