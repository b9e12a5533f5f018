/*
 * Shows a full-screen, frameless dialog that sells coin packs. onAttach keeps the host as a
 * HomeActivity, and onCreateView widens and clears the window, inflates the layout, binds the back
 * image and four pack rows in initView, then wires the clicks in initEvent. Each pack row calls
 * HomeActivity.buyItem with the shared request code 3003 and its own product id. The dialog stays
 * open after a purchase starts, and back is the only view wired to dismiss it. showLoading and
 * hideLoading switch the spinner and message between an in-progress state and a given text.
 */
package com.solsatix.english.audiostory.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsatix.english.audiostory.HomeActivity;
import com.solsatix.english.audiostory.R;
import com.solsatix.english.model.UserModel;

public class BuyCoinDialog extends DialogFragment {

    HomeActivity rootActivity;
    UserModel user;
    Boolean isPending = false;
    ImageView imgBack;
    ProgressBar prPending;
    TextView  tvMessage;
    LinearLayout lnPack1000,lnPack2000,lnPack5000,lnPack10000;
    public static Boolean isRated=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with a no-title light theme drops the default frame, so the layout fills
        // the whole window.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means only a HomeActivity can host this dialog; any other host throws
        // ClassCastException.
        rootActivity = (HomeActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copying the attributes first keeps the other window settings, and then only the size is
        // widened to fill the screen.
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);

        // This is requested before the content view is set, which DialogFragment does only after
        // onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.dialog_buy_coin, container, false);
        // initView must come first, because the listeners in initEvent go on the views it looks
        // up.
        initView(view);
        initEvent();
        return view;
    }

    /**
     * Both loading methods use views bound in initView, so they work only after onCreateView has
     * run.
     */
    public void showLoading() {
        prPending.setVisibility(View.VISIBLE);
        tvMessage.setText(rootActivity.getString(R.string.inprogress));
    }

    public void hideLoading(String message){
        prPending.setVisibility(View.GONE);
        tvMessage.setText(message);
    }


    void initEvent() {
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The four packs differ only in product id, and the dialog is not dismissed, so
                // the user can buy another pack.
                switch (view.getId()) {
                    case R.id.imgBack:
                        dismiss();
                        break;
                    case R.id.lnPack1000:
                        HomeActivity.buyItem(3003,"english.story.coin.pack1k",rootActivity);
                        break;
                    case R.id.lnPack2000:
                        HomeActivity.buyItem(3003,"english.story.coin.pack2k",rootActivity);
                        break;
                    case R.id.lnPack5000:
                        HomeActivity.buyItem(3003,"english.story.coin.pack5k",rootActivity);
                        break;
                    case R.id.lnPack10000:
                        HomeActivity.buyItem(3003,"english.story.coin.pack10k",rootActivity);
                        break;
                }
            }
        };
        lnPack1000.setOnClickListener(onClick);
        imgBack.setOnClickListener(onClick);
        lnPack2000.setOnClickListener(onClick);
        lnPack5000.setOnClickListener(onClick);
        lnPack10000.setOnClickListener(onClick);
    }


    void initView(View view) {
        // The user is loaded through rootActivity, so onAttach must run before this.
        user = new UserModel();
        user.getUserInfo(rootActivity);
        imgBack = view.findViewById(R.id.imgBack);
        tvMessage = view.findViewById(R.id.tvMessage);
        prPending = view.findViewById(R.id.prPending);
        // These ids must match the R.id cases in the click switch, or the rows get a listener that
        // does nothing.
        this.lnPack1000=view.findViewById(R.id.lnPack1000);
        this.lnPack2000=view.findViewById(R.id.lnPack2000);
        this.lnPack5000=view.findViewById(R.id.lnPack5000);
        this.lnPack10000=view.findViewById(R.id.lnPack10000);

    }

}
