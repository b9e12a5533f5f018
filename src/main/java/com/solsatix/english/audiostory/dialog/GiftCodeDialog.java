/*
 * Lets the user redeem a gift code for coins. onAttach keeps the host as a HomeActivity, and
 * onCreateView widens and clears the window, then binds the views in initView and wires the clicks
 * in initEvent. Submit is guarded by isPending: it sets the flag and shows the spinner, then
 * either calls validCode, which sends the user id, the constant "1" and the typed code to
 * GiftCodeConnect, or returns to idle when the input is empty. The server reply is handled on the
 * UI thread; it clears isPending and, on success, empties the field and pushes the new coin total
 * to the activity. Another button opens a web page in whichever app the system picks for the link.
 */
package com.solsatix.english.audiostory.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsatix.english.audiostory.HomeActivity;
import com.solsatix.english.audiostory.R;
import com.solsatix.english.audiostory.connect.ConnectApiListener;
import com.solsatix.english.audiostory.connect.GiftCodeConnect;
import com.solsatix.english.audiostory.util.Util;
import com.solsatix.english.model.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftCodeDialog extends DialogFragment {

    HomeActivity rootActivity;
    UserModel user;
    Boolean isPending = false;
    ImageView imgBack;
    ProgressBar prPending;
    TextView tvGainCode, tvMessage, tvSubmit;
    EditText edGiftCode;
    public static Boolean isRated=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with a no-title theme lets the layout draw the whole window.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast ties this dialog to a HomeActivity host, whose updateCoin is called after a
        // successful redemption.
        rootActivity = (HomeActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps the other settings while the size is set to
        // fill the screen.
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);

        // This is requested before DialogFragment sets the content view, which happens after
        // onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.dialog_gift_code, container, false);
        // initView must run first, because initEvent attaches listeners to the views it finds.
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
                    case R.id.tvGainCode:
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example-app-page"));
                        startActivity(intent);
                        break;
                    case R.id.tvSubmit:
                        // While a request is in flight, further taps on submit do nothing, so a
                        // double tap sends one request; the flag is cleared only by the callbacks
                        // or by the empty-input branch.
                        if (!isPending) {
                            isPending = true;
                            prPending.setVisibility(View.VISIBLE);
                            tvMessage.setText(rootActivity.getString(R.string.inprogress));
                            // When Util.checkStringIsNull rejects the text, no request is sent,
                            // and the dialog shows a prompt and goes back to idle.
                            if (!Util.checkStringIsNull(edGiftCode.getText().toString())) {
                                validCode();
                            } else {
                                Util.showShortToast(rootActivity, R.string.inputGiftCode);
                                tvMessage.setText(rootActivity.getString(R.string.inputGiftCode));
                                isPending = false;
                                prPending.setVisibility(View.GONE);
                            }
                        }
                        break;
                }
            }
        };
        tvSubmit.setOnClickListener(onClick);
        imgBack.setOnClickListener(onClick);
        tvGainCode.setOnClickListener(onClick);

    }

    /**
     * The code is read from the field when this method runs, and both callbacks post their work to
     * the UI thread because they change views and isPending.
     */
    void validCode() {
        ConnectApiListener listener = new ConnectApiListener() {
            @Override
            public void connectError() {
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Util.showShortToast(rootActivity, rootActivity.getString(R.string.error));
                        prPending.setVisibility(View.GONE);
                        tvMessage.setText(rootActivity.getString(R.string.error));
                        // Clearing the flag lets the user submit again after a network error.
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
                            // The flag is cleared before parsing, so submit works again even if a
                            // field below is missing and the catch runs.
                            isPending = false;
                            int resultCode = data.getInt("resultCode");
                            // The message is read before branching, so a reply without it goes to
                            // the catch even when the code was accepted.
                            String message = data.getString("message");
                            if (resultCode == 1) {
                                // coin is read only on success. The new balance is the saved one
                                // plus the grant: 500 + 100 gives 600.
                                int coin=data.getInt("coin");
                                edGiftCode.setText("");
                                // The user is reloaded before adding the grant, so the sum uses
                                // the stored balance as it is now rather than as it was when the
                                // dialog opened.
                                user.getUserInfo(rootActivity);
                                rootActivity.updateCoin(user.getCoin()+coin);
                            }
                            // The server's message is shown for success and rejection alike.
                            tvMessage.setText(message);
                            Util.showShortToast(rootActivity, message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Util.showShortToast(rootActivity, rootActivity.getString(R.string.error));
                            tvMessage.setText(rootActivity.getString(R.string.error));
                        }
                        // The spinner is hidden on every outcome, including the exception path.
                        prPending.setVisibility(View.GONE);
                    }
                });
            }
        };
        // The code is sent exactly as typed, with no trimming.
        GiftCodeConnect.validGiftCode("" + user.getUserId(), "1", edGiftCode.getText().toString(), listener);
    }

    void initView(View view) {
        // The user is loaded through rootActivity, so onAttach must have run; its id is what
        // validCode sends.
        user = new UserModel();
        user.getUserInfo(rootActivity);
        imgBack = view.findViewById(R.id.imgBack);
        tvGainCode = view.findViewById(R.id.tvGainCode);
        tvMessage = view.findViewById(R.id.tvMessage);
        tvSubmit = view.findViewById(R.id.tvSubmit);
        edGiftCode = view.findViewById(R.id.edGiftCode);
        prPending = view.findViewById(R.id.prPending);
    }

}
