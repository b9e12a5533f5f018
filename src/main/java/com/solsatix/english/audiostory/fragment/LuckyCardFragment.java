/*
 * Claims the daily reward for the saved user when the card is tapped. A flag blocks repeat taps
 * until the server answers. The answer comes back on a worker thread, and its message, balance and
 * progress updates are made on the UI thread. Only a successful claim passes the new balance to
 * HomeActivity.updateCoin.
 */
package com.solsatix.english.audiostory.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsatix.english.audiostory.HomeActivity;
import com.solsatix.english.audiostory.R;
import com.solsatix.english.audiostory.connect.ConnectApiListener;
import com.solsatix.english.audiostory.connect.LuckyCardConnect;
import com.solsatix.english.audiostory.util.Util;
import com.solsatix.english.model.UserModel;

import org.json.JSONObject;

/**
 * The daily gift: tapping the card claims today's reward for the signed-in user, shows the
 * server's message and passes the new balance to the activity.
 */
public class LuckyCardFragment extends Fragment {

    HomeActivity rootActivity;
    TextView tvCard, tvMessage;
    ProgressBar prPending;
    /**
     * Loaded from saved info when the view is created, so the claim uses the user id saved at that
     * moment.
     */
    UserModel user;
    /**
     * True while a claim is in flight. Taps are ignored until a callback clears it.
     */
    Boolean isPending = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        rootActivity = (HomeActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lucky_card, container, false);
        tvCard = view.findViewById(R.id.tvCard);
        tvMessage = view.findViewById(R.id.tvMessage);
        prPending = view.findViewById(R.id.prPending);
        user = new UserModel();
        user.getUserInfo(rootActivity);
        tvCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first tap while idle sends a request, so double taps cannot claim
                // twice.
                if (!isPending) {
                    isPending = true;
                    prPending.setVisibility(View.VISIBLE);
                    tvMessage.setText(rootActivity.getString(R.string.inprogress));
                    getDailyReward();
                }
            }
        });
        return view;
    }

    void getDailyReward() {
        LuckyCardConnect.getDailyReward(user.getUserId(), new ConnectApiListener() {
            @Override
            public void connectSucessfull(final JSONObject data) {
                // ConnectSupport calls back on its own thread, so all view changes happen on the
                // UI thread.
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Cleared before parsing, so a malformed reply still lets the user tap
                            // again.
                            isPending = false;
                            // Only resultCode 1 grants the gift; the server's message is shown either way.
                            if (data.getInt("resultCode") == 1) {
                                rootActivity.updateCoin(data.getInt("coin"));
                            }
                            String message = data.getString("message");
                            tvMessage.setText(message);
                            Util.showShortToast(rootActivity, message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A missing resultCode or message ends here and shows the generic
                            // error text instead.
                            tvMessage.setText(rootActivity.getString(R.string.error));
                        }
                        // The progress bar is hidden after both a parsed reply and a parse error.
                        prPending.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void connectError() {
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed request clears the flag and hides the progress bar, so the card
                        // can be tapped again.
                        isPending = false;
                        prPending.setVisibility(View.GONE);
                        tvMessage.setText(rootActivity.getString(R.string.error));
                    }
                });
            }
        });
    }
}
