/*
 * Lists promoted apps with a coin reward for each step: install, keep for two days, then rate.
 * getView binds each row through initView, which picks the action label and reward text from the
 * app's status, and initEvent, whose click handler either opens the app's store page or claims
 * coins. Claims go through getCoinForInstall to UserConnect.addCoinToUser; on success the status
 * moves to the next step, or the app leaves the list after rating, the list redraws, the app is
 * launched if it can be, and the new total is saved and passed to the listener.
 */
package com.solsatix.english.audiostory.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.softforlifesdk.Util.ImageLoaderUtil;
import com.solsatix.english.audiostory.R;
import com.solsatix.english.audiostory.connect.ConnectApiListener;
import com.solsatix.english.audiostory.connect.UserConnect;
import com.solsatix.english.audiostory.interact.InteractListAdAppAdapter;
import com.solsatix.english.audiostory.util.UrlHelper;
import com.solsatix.english.audiostory.util.Util;
import com.solsatix.english.model.AddAppModel;
import com.solsatix.english.model.UserModel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListAdAppAdapter extends BaseAdapter {
    List<AddAppModel> listApp;
    Context mContext;
    LayoutInflater inflater;
    /**
     * Receives the new coin total and the app after each successful coin claim.
     */
    InteractListAdAppAdapter interactive;
    /**
     * Shared by every row: set before a claim and cleared in both the success and error callbacks,
     * so a tap on any row while a claim is pending only shows a toast.
     */
    Boolean isLoading = false;
    /**
     * Created with the adapter, so it posts to the looper of the constructing thread; the adapter
     * must be built on a thread with a looper, normally the main thread.
     */
    Handler handler = new Handler();
    /**
     * One user model reused for every claim: its id goes into the request and it receives and
     * saves the new coin total.
     */
    UserModel user = new UserModel();
    /**
     * Together with currApp, records a pending rating: a rate tap stores the app and sets this
     * true 3000 ms later, and every tap clears it first. Both are exposed through the getters and
     * setters below.
     */
    Boolean isRated = false;
    AddAppModel currApp;

    public ListAdAppAdapter(List<AddAppModel> listApp, InteractListAdAppAdapter listener, Context context) {
        this.listApp = listApp;
        this.mContext = context;
        this.interactive = listener;

        inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return listApp.size();
    }

    public Boolean getIsRated() {
        return isRated;
    }

    public void setIsRated(Boolean isRated) {
        this.isRated = isRated;
    }

    public AddAppModel getCurrApp() {
        return currApp;
    }

    public void setCurrApp(AddAppModel currApp) {
        this.currApp = currApp;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final AddAppModel app = listApp.get(i);
        // Views are inflated and their lookups cached in a Holder only when no view is given to
        // reuse; a reused view already carries its Holder as its tag.
        if (view == null) {
            Holder holder = new Holder();
            view = inflater.inflate(R.layout.item_ad_app, viewGroup, false);
            holder.tvInfo = view.findViewById(R.id.tvInfo);
            holder.tvTitle = view.findViewById(R.id.tvTitle);
            holder.tvAction = view.findViewById(R.id.tvAction);
            holder.imgIcon = view.findViewById(R.id.imgIcon);

            view.setTag(holder);
        }

        //bind data
        final Holder holder = (Holder) view.getTag();
        // Binding and listener setup run on every call, since a reused view may have shown a
        // different app; initEvent replaces the previous click listener.
        initView(holder, app);
        Log.e("APP ", app.getAppId() + "___STATUS0:" + app.getStatus());
        initEvent(holder, app);
        return view;
    }

    void initView(View view) {

    }

    //set data to view
    void initView(Holder holder, AddAppModel app) {
        // Title and icon are set for every status; the button and info text depend on the status
        // below, and a status matching no case leaves them as the reused view last showed them.
        holder.tvTitle.setText(app.getAppName());
        ImageLoaderUtil.displayImage(app.getAvatarUrl(), holder.imgIcon);
        // user app status info
        switch (app.getStatus()) {
            // New app: the button opens the store to install it.
            case UrlHelper.STATUS_NEW:
                //not install contact server


                holder.tvAction.setVisibility(View.VISIBLE);
                holder.tvAction.setText(mContext.getString(R.string.instal));
                holder.tvInfo.setText("Install app to gain " + app.getBaseCoin() + " Coin");
                Log.e("APP ", app.getAppId() + "___STATUS:" + app.getStatus());
                break;
            // Installed and waiting out the keep period: no action is offered, and the reward
            // shown is twice the base, e.g. a base of 10 shows 20 coins.
            case UrlHelper.STATUS_INSTALLED:
                // staus 1 -> 2day with out action
                holder.tvAction.setVisibility(View.GONE);
                Log.e("APP ", app.getAppId() + "___STATUS:" + app.getStatus());
                holder.tvInfo.setText("Keep app in 2 day to gain " + app.getBaseCoin() * 2 + " Coin");
                break;

            // Kept long enough: the button opens the store so the user can rate the app.
            case UrlHelper.STATUS_KEEPED:
                // status 2 -> rate app

                holder.tvAction.setVisibility(View.VISIBLE);
                holder.tvAction.setText(mContext.getString(R.string.rateApp));
                holder.tvInfo.setText("Rate app to gain " + app.getBaseCoin() + " Coin");
                break;
            // Install confirmed: the button claims the install reward.
            case UrlHelper.STATUS_INSTAL_STEP1:
                // status 4 -> get coin install
                holder.tvAction.setVisibility(View.VISIBLE);
                holder.tvAction.setText(mContext.getString(R.string.getCoin));
                holder.tvInfo.setText("Install app to gain " + app.getBaseCoin() + " Coin");
                Log.e("APP ", app.getAppId() + "___STATUS:" + app.getStatus());
                break;

            // Keep period done: the button claims the doubled keep reward.
            case UrlHelper.STATUS_KEEP_STEP2:
                // status 5 -> get coin for keeping app
                holder.tvAction.setVisibility(View.VISIBLE);
                holder.tvAction.setText(mContext.getString(R.string.getCoin));
                holder.tvInfo.setText("Keep app in 2 day to gain " + app.getBaseCoin() * 2 + " Coin");
                break;
            // Rated: the button claims the rating reward, and a successful claim removes the app
            // from the list.
            case UrlHelper.STATUS_RATE_STEP2:

                // add rate coin


                holder.tvAction.setVisibility(View.VISIBLE);
                holder.tvAction.setText(mContext.getString(R.string.getCoin));
                holder.tvInfo.setText("Rate app to gain " + app.getBaseCoin() + " Coin");


                break;


        }

    }

    void initEvent(final Holder holder, final AddAppModel app) {


        holder.tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isRated = false;
                // Status is read at tap time, not bind time, so a change made by a coin response
                // applies even before the row is rebound.
                switch (app.getStatus()) {
                    case UrlHelper.STATUS_NEW:
                        //not install contact server
                        try {
                            // Tries the store page as a web link first; if no activity can handle
                            // it, the catch retries with the market scheme.
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackagename())));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackagename())));
                        }


                        break;

                    case UrlHelper.STATUS_KEEPED:
                        // status 2 -> rate app
                        try {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackagename())));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackagename())));
                        }

                        // Remembers the app being rated and marks the rating as done after 3000
                        // ms; a tap within that time clears the flag, but the runnable already
                        // posted still sets it when it runs.
                        currApp = app;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isRated = true;
                            }
                        }, 3000);
                        break;
                    case UrlHelper.STATUS_INSTAL_STEP1:

                        Log.e("Getcoin", "______instal app");
                        // Only one claim may be in flight; isLoading is set before the call so a
                        // repeat tap shows the loading toast instead of sending again.
                        if (!isLoading) {
                            isLoading=true;
                            // The type string sent with the claim differs by step: 5 for install,
                            // 6 for keep and 7 for rating.
                            getCoinForInstall(app, "5", holder);
                        }else{
                            Util.showShortToast(mContext,mContext.getString(R.string.isLoading));
                        }

                        // status 4 -> get coin install
                        break;

                    case UrlHelper.STATUS_KEEP_STEP2:
                        Log.e("Getcoin", "______Keep app");
                        if (!isLoading) {
                            isLoading=true;
                            getCoinForInstall(app, "6", holder);
                        }else{
                            Util.showShortToast(mContext,mContext.getString(R.string.isLoading));
                        }
                        break;

                    case UrlHelper.STATUS_RATE_STEP2:
                        // status 7 -> get coin for rating
                        if (!isLoading) {
                            isLoading=true;
                            getCoinForInstall(app, "7", holder);
                        }else{
                            Util.showShortToast(mContext,mContext.getString(R.string.isLoading));
                        }

                        break;

                }

            }
        });
    }

    /**
     * Used for the install, keep and rating claims, told apart only by type; the outcome arrives
     * through the listener built here.
     */
    void getCoinForInstall(final AddAppModel app, String type, final Holder holder) {
        ConnectApiListener listener = new ConnectApiListener() {
            @Override
            public void connectSucessfull(final JSONObject data) throws JSONException {
                // Cleared on the callback thread before posting, so a new tap can start a claim
                // even before the UI update below runs.
                isLoading = false;
                // The response is handled on the handler's thread, because it updates views and
                // starts activities.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int errorCode = data.getInt("errorCode");
                            String mess = data.getString("message");
                            Log.e("MESSAGE", mess);

                            // A non-zero errorCode leaves status, list and coins unchanged; only
                            // the message is toasted.
                            if (errorCode == 0) {

                                PackageManager pm = mContext.getPackageManager();
                                // Status advances one step: an install claim moves to installed, a
                                // keep claim moves to kept, and a rating claim removes the app.
                                switch (app.getStatus()) {
                                    case UrlHelper.STATUS_INSTAL_STEP1:
                                        // status 4 -> get coin install, then keep the app
                                        app.setStatus(UrlHelper.STATUS_INSTALLED);
                                        break;

                                    case UrlHelper.STATUS_KEEP_STEP2:

                                        app.setStatus(UrlHelper.STATUS_KEEPED);
                                        break;

                                    case UrlHelper.STATUS_RATE_STEP2:

                                        // remove app
                                        listApp.remove(app);
                                        break;

                                }


                                // Redraws every row so the new status or removal shows before the
                                // app is launched.
                                notifyDataSetChanged();
                                try {

                                    // The app is launched only if it is still installed with a
                                    // launcher activity; the new total is saved either way.
                                    Intent mIntent = pm.getLaunchIntentForPackage(app.getPackagename());
                                    // No launch intent means the package is not installed or has
                                    // no launcher entry; coins are still updated.
                                    if (mIntent != null) {
                                        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        mContext.startActivity(mIntent);
                                    }
                                    // If the response lacks coin, getInt throws and the catch
                                    // below swallows it: the status change above stays, while the
                                    // coin total and listener are not updated.
                                    int curCoin = data.getInt("coin");
                                    //get coin
                                    holder.tvAction.setVisibility(View.GONE);

                                    //update coin
                                    user.setCoin(curCoin);
                                    // The total comes from the response and replaces the local
                                    // value rather than adding to it; it is saved before the
                                    // listener is told.
                                    user.saveUserInfor(mContext);
                                    interactive.updateUser(user.getCoin(), app);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            // Shown after both success and failure, once any updates are done.
                            Util.showShortToast(mContext, mess);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


            }

            @Override
            public void connectError() {
                // On failure the flag is cleared so the user can tap again; no message is shown
                // and the row keeps its status.
                isLoading = false;
                Log.e("ERRR", "________connect err");

            }
        };
        user.getUserInfo(mContext);
        Log.e("Type __", type);

        UserConnect.addCoinToUser(app.getAppId() + "", user.getUserId() + "", type, listener, mContext);
    }

    class Holder {
        ImageView imgIcon;
        TextView tvTitle, tvInfo, tvAction;
    }
}
