/*
 * Inflates a layout and fills its one TextView with the content of the SceneModel given to the
 * constructor; the model lives only in a field of this instance.
 */
package com.solsatix.english.audiostory.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsatix.english.audiostory.R;
import com.solsatix.english.model.SceneModel;

public class SceneInfoFragment extends Fragment {
    TextView tvInfo;
    SceneModel scene;

    public SceneInfoFragment() {

    }

    public SceneInfoFragment(SceneModel scene) {
        this.scene = scene;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_scene_info, container, false);
        // Any exception while binding, such as a null scene after the no-argument constructor, is
        // printed and the inflated view is still returned with its text unset.
        try {
            tvInfo = (TextView) root.findViewById(R.id.tvContent);
            tvInfo.setText(scene.getContent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }
}
