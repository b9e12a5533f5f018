/*
 * Shows a full-screen, frameless dialog that offers to unlock downloads through an in-app
 * purchase. onAttach keeps the host as a HomeActivity, and onCreateView widens and clears the
 * window, inflates the layout, binds the widgets and loads the user in initView, then wires the
 * clicks in initEvent. The activate button passes request code 3002 and a product id to
 * HomeActivity.buyItem, then closes the dialog. activeDownoad is a separate path: it sends the
 * user id to UserConnect.activeDownload and reports the reply with toasts on the UI thread.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsatix.english.audiostory.HomeActivity;
import com.solsatix.english.audiostory.R;
import com.solsatix.english.audiostory.connect.ConnectApiListener;
import com.solsatix.english.audiostory.connect.UserConnect;
import com.solsatix.english.audiostory.interact.InteractUnlockDialog;
import com.solsatix.english.audiostory.util.Util;
import com.solsatix.english.model.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveDownloadDialog extends DialogFragment {
    InteractUnlockDialog listener;
    HomeActivity rootActivity;
    UserModel user;
    Boolean isPending = false;
    ImageView imgBack;
    ProgressBar prPending;
    TextView tvCancel, tvMessage, tvActive;
    public static Boolean isRated=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with a no-title light theme drops the default dialog frame, so the
        // inflated layout draws the whole window.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means only a HomeActivity can host this dialog; any other host throws
        // ClassCastException here. rootActivity is then used for strings, toasts, UI-thread
        // posting and purchases.
        rootActivity = (HomeActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps the window's other settings; only width and
        // height are then changed to fill the screen.
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);

        // The no-title feature is requested here because DialogFragment sets the dialog's content
        // view only after onCreateView returns, and requestFeature must come before that.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.dialog_active_download, container, false);
        // initView must run before initEvent, because initEvent attaches listeners to the widgets
        // that initView looks up; in the other order those fields would still be null.
        initView(view);
        initEvent();
        return view;
    }


    void initEvent() {
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.imgBack:
                        dismiss();
                        break;
                    case R.id.tvActive:
                        // The dialog closes at once after starting the purchase and does not wait
                        // for its outcome.
                        HomeActivity.buyItem(3002, "english.story.active.download7", rootActivity);
                        dismiss();
                        break;

                    case R.id.tvCancel:
                        dismiss();
                        break;
                }
            }
        };
        tvActive.setOnClickListener(onClick);
        imgBack.setOnClickListener(onClick);
        tvCancel.setOnClickListener(onClick);

    }


    /**
     * Both callbacks wrap their work in runOnUiThread, so the view and toast updates run on the
     * main thread whatever thread calls the listener.
     */
    void activeDownoad() {
        ConnectApiListener listener = new ConnectApiListener() {
            @Override
            public void connectError() {
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Util.showShortToast(rootActivity, rootActivity.getString(R.string.error));
                        prPending.setVisibility(View.GONE);
                        tvMessage.setText(rootActivity.getString(R.string.error));
                        isPending = false;
                    }
                });
            }

            @Override
            public void connectSucessfull(final JSONObject data) throws JSONException {
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            isPending = false;
                            // Only resultCode 1 counts as success; any other value, such as 0,
                            // shows the failure toast, and both cases dismiss the dialog.
                            if (data.getInt("resultCode") == 1) {
                                Util.showShortToast(rootActivity, "Congratulated, You have actived Vips function");
                            } else {
                                Util.showShortToast(rootActivity, "Active fail, please contact to get support");
                            }
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Util.showShortToast(rootActivity, rootActivity.getString(R.string.error));
                            tvMessage.setText(rootActivity.getString(R.string.error));
                        }
                        // The spinner is hidden after success, failure and exception alike.
                        prPending.setVisibility(View.GONE);
                    }
                });
            }
        };
        // String concatenation turns the id into text, so an id of 42 is sent as "42".
        UserConnect.activeDownload("" + user.getUserId(), listener);
    }


    void initView(View view) {
        // A fresh UserModel is filled from stored user info through the activity, which onAttach
        // must already have set.
        user = new UserModel();
        user.getUserInfo(rootActivity);
        imgBack = view.findViewById(R.id.imgBack);
        tvCancel = view.findViewById(R.id.tvCancel);
        tvMessage = view.findViewById(R.id.tvMessage);
        tvActive = view.findViewById(R.id.tvActive);
        prPending = view.findViewById(R.id.prPending);
    }

}
