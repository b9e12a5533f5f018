/*
 * Shows a menu of ways to earn coins and sends each tap to a screen or dialog, but only for a
 * signed-in user; anyone else gets a not-signed-in toast. onAttach must run first to keep the
 * HomeActivity host, which onCreateView and the shared click listener call for the ad setup,
 * fragment changes and dialogs. One listener serves all five rows and dispatches on the tapped
 * view's id.
 */
package com.solsatix.english.audiostory.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solsatix.english.audiostory.HomeActivity;
import com.solsatix.english.audiostory.R;
import com.solsatix.english.audiostory.dialog.GiftCodeDialog;
import com.solsatix.english.audiostory.dialog.InstalAndRateDialog;
import com.solsatix.english.audiostory.dialog.InviteDialog;
import com.solsatix.english.audiostory.util.Util;
import com.solsatix.english.model.UserModel;

public class FreeCoinFragment extends Fragment {

    LinearLayout lnDailyGift, lnInviteFriend, lnGiftCode, lnViewAd, lnInstallApp;
    HomeActivity rootActivity;
    ImageView imgViewAd;
    String title;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a HomeActivity.
        rootActivity = (HomeActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_frecoint, container, false);
        initView(view);
        // initView must run first, as both branches use imgViewAd. When isLoadFail reports true,
        // the host sets up that image itself; otherwise the image gets the fixed view_ad drawable.
        if (rootActivity.isLoadFail()) {
            rootActivity.configRewardInitial(imgViewAd);
        } else {
            imgViewAd.setImageResource(R.drawable.view_ad);
        }
        initEvent();
        return view;
    }

    void initEvent() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh UserModel is filled from the host on each tap, so a sign-in made after
                // the view was built is seen. A user id of -1 counts as not signed in.
                UserModel user = new UserModel();
                user.getUserInfo(rootActivity);
                if (user.getUserId() != -1) {
                    // Each case matches one of the five rows wired below. The two that change
                    // fragment pass the app_name and dailyCard strings as titles; the others show
                    // a dialog tagged on the host's fragment manager.
                    switch (view.getId()) {
                        case R.id.lnDailyGift: {
                            rootActivity.changeFragment(new LuckyCardFragment(), rootActivity.getString(R.string.app_name), rootActivity.getString(R.string.dailyCard));
                            break;
                        }
                        case R.id.lnInviteFriend: {
                            new InviteDialog().show(rootActivity.getSupportFragmentManager(), "invite");
                            break;
                        }
                        case R.id.lnGiftCode: {
                            new GiftCodeDialog().show(rootActivity.getSupportFragmentManager(), "giftCode");
                            break;
                        }
                        case R.id.lnViewAd: {
                            rootActivity.changeFragment(new LuckyCardFragment(), rootActivity.getString(R.string.app_name), rootActivity.getString(R.string.dailyCard));
                            break;
                        }
                        case R.id.lnInstallApp: {
                            new InstalAndRateDialog().show(rootActivity.getSupportFragmentManager(), "install");
                            break;
                        }
                    }
                } else {
                    Util.showShortToast(rootActivity, rootActivity.getString(R.string.notSignin));
                }
            }
        };

        lnDailyGift.setOnClickListener(onClickListener);
        lnInviteFriend.setOnClickListener(onClickListener);
        lnGiftCode.setOnClickListener(onClickListener);
        lnInstallApp.setOnClickListener(onClickListener);
        lnViewAd.setOnClickListener(onClickListener);
    }


    void initView(View view) {
        lnDailyGift = (LinearLayout) view.findViewById(R.id.lnDailyGift);
        lnInviteFriend = (LinearLayout) view.findViewById(R.id.lnInviteFriend);
        lnGiftCode = (LinearLayout) view.findViewById(R.id.lnGiftCode);
        lnViewAd = (LinearLayout) view.findViewById(R.id.lnViewAd);
        lnInstallApp = (LinearLayout) view.findViewById(R.id.lnInstallApp);
        imgViewAd = (ImageView) view.findViewById(R.id.imgViewAd);
    }


    /**
     * Holds a title that callers set and read back; it does not affect the views.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
