/*
 * Lists the stories of one stage from the database in a two-column staggered grid, and runs a
 * use-count schedule that sometimes fetches and shows a server message. Each onCreateView adds one
 * to countOfUse in the save_data preferences and then checks the schedule. A match starts
 * getMessage, which queries on a background thread and shows a MessageDialog back through h.
 * onResume works with the static isWaiting flag to persist share and rate results, and updateData
 * reloads the grid in place for another stage once the view exists.
 */
package com.solsatix.english.audiostory.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lib.softforlifesdk.dialog.ListAppDialog;
import com.solsatix.english.audiostory.HomeActivity;
import com.solsatix.english.audiostory.R;
import com.solsatix.english.audiostory.adapter.NewStoryAdapter;
import com.solsatix.english.audiostory.adapter.StoryAdapter;
import com.solsatix.english.audiostory.database.DataBaseHelper;
import com.solsatix.english.audiostory.dialog.MessageDialog;
import com.solsatix.english.audiostory.dialog.RateDialog;
import com.solsatix.english.audiostory.dialog.ShareDialog;
import com.solsatix.english.audiostory.util.MessageConnect;
import com.solsatix.english.audiostory.util.UrlHelper;
import com.solsatix.english.audiostory.util.Util;
import com.solsatix.english.model.MessageModel;
import com.solsatix.english.model.StoryModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ListStoryFragment extends MyFragment {

    RecyclerView rvListStory;
    NewStoryAdapter adapter;
    StoryAdapter storyAdapter;

    List<StoryModel> listStory = new ArrayList<StoryModel>();

    HomeActivity rootActivity;
    DataBaseHelper myDb;

    int stage = -1;
    ImageView imgBest;
    Handler h = new Handler();

    Button btnAction;

    /**
     * Static, so its value is shared by all instances and outlives any single fragment.
     */
    static Boolean isWaiting = false;

    LinearLayout lnMessage;

    Boolean isHomeScreen = false;


    public void setIsHomeScreen(boolean isHomeScreen) {
        this.isHomeScreen = isHomeScreen;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        rootActivity = (HomeActivity) activity;
        myDb = rootActivity.getDatabaseHelper();

    }

    @Override
    public void onResume() {
        super.onResume();
        // When isWaiting is set, it is cleared and each share or rate flag the dialogs raised is
        // committed to save_data as is_share or is_rate. Otherwise both static dialog flags are
        // reset to false.
        if (isWaiting) {
            isWaiting = false;
            if (ShareDialog.isShared) {
                SharedPreferences saveSetting = getActivity().getSharedPreferences("save_data", rootActivity.MODE_PRIVATE);
                SharedPreferences.Editor ed = saveSetting.edit();
                ed.putBoolean("is_share", true);
                ed.commit();
            }
            if (RateDialog.isRated) {
                SharedPreferences saveSetting = getActivity().getSharedPreferences("save_data", rootActivity.MODE_PRIVATE);
                SharedPreferences.Editor ed = saveSetting.edit();
                ed.putBoolean("is_rate", true);
                ed.commit();
            }
        } else {
            ShareDialog.isShared = false;
            RateDialog.isRated = false;
        }
    }


    public ListStoryFragment(int stage) {
        this.stage = stage;
    }

    void initAdSeting() {
        SharedPreferences saveSetting = rootActivity.getSharedPreferences("save_data", rootActivity.MODE_PRIVATE);

        Boolean isRate = saveSetting.getBoolean("is_rate", false);
        Boolean isShare = saveSetting.getBoolean("is_share", false);

        int countOfUse = saveSetting.getInt("countOfUse", 0);
        Log.e("COUNT_", "" + countOfUse);

        // The schedule starts at ten uses and needs a network. It fires only when the count is a
        // multiple of five whose quotient leaves 2 mod 3: 10 (2), 25 (5) and 40 (8), so every
        // fifteenth use from ten. Counts of 15 and 20 give 0 and 1 and do nothing.
        if (countOfUse >= 10 && Util.checkNetwork(rootActivity)) {
            isWaiting = false;
            if (countOfUse % 5 == 0) {
                switch ((countOfUse / 5) % 3) {
                    case 2: {
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The removedAd flag is read from the activity's own preferences,
                                // not save_data; when it is true no message is fetched.
                                if (!rootActivity.getPreferences(rootActivity.MODE_PRIVATE).getBoolean("removedAd", false)) {
                                    getMessage();
                                }
                            }
                        }, 100);

                        break;
                    }

                }

            }
        }
    }


    void getMessage() {
        SharedPreferences saveSetting = rootActivity.getSharedPreferences("save_data", rootActivity.MODE_PRIVATE);
        // showedMessage is a comma-joined list of ids shown so far, starting at "-1"; it is read
        // once here and passed whole to the request.
        final String messageId = saveSetting.getString("showedMessage", "-1");

        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject result = MessageConnect.getMessage(rootActivity.getApplicationContext(), messageId);

                h.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MessageModel message = MessageConnect.getMessageFromJsonObject(result);
                            if (message != null) {
                                SharedPreferences saveSetting = rootActivity.getSharedPreferences("save_data", rootActivity.MODE_PRIVATE);
                                // Each shown id is appended, so "-1" becomes "-1,7" and then
                                // "-1,7,9". A result code of 2 restarts the list as "-1," plus the
                                // new id.
                                String listShowedMesage = saveSetting.getString("showedMessage", "-1") + "," + message.getId();
                                if (message.getResultCode() == 2) {
                                    listShowedMesage = "-1" + "," + message.getId();
                                }
                                SharedPreferences.Editor ed = saveSetting.edit();
                                ed.putString("showedMessage", listShowedMesage);
                                ed.commit();
                                // The dialog appears only when getLaunchIntentForPackage finds no
                                // launchable app for the message's link, read as a package name.
                                // The id is recorded either way.
                                if (rootActivity.getPackageManager().getLaunchIntentForPackage(message.getLink()) == null)
                                    new MessageDialog(message).show(rootActivity.getSupportFragmentManager(), "");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    public interface CheckShareOrRate {
        public void submited();
    }

    /**
     * Needs onCreateView to have run, as it uses adapter and lnMessage. The list is cleared and
     * refilled rather than replaced because both adapters hold this same object. myDb is fetched
     * again if onAttach left it null.
     */
    public void updateData(int stage) {
        if (myDb == null) {
            myDb = rootActivity.getDatabaseHelper();
        }
        this.stage = stage;
        listStory.clear();
        listStory.addAll(myDb.getStoryHelper().getListAllStory(rootActivity, stage));
        adapter.notifyDataSetChanged();
        lnMessage.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_story, container, false);
        rvListStory = (RecyclerView) view.findViewById(R.id.rvListStory);
        imgBest = (ImageView) view.findViewById(R.id.imgBest);
        lnMessage = (LinearLayout) view.findViewById(R.id.lnMessage);
        btnAction = (Button) view.findViewById(R.id.btnAction);

        // listStory is swapped for a fresh database list only when the helper is open. This
        // happens before the adapters are built, so they take the new object; otherwise the empty
        // initial list is shown.
        if (myDb != null && myDb.getIsOpen()) {
            listStory = myDb.getStoryHelper().getListAllStory(rootActivity, stage);
            lnMessage.setVisibility(View.GONE);
        }
        // The message bar keeps its layout visibility only on the home screen when the database is
        // closed or missing.
        if (!isHomeScreen)
            lnMessage.setVisibility(View.GONE);
        storyAdapter = new StoryAdapter(listStory, rootActivity);
        adapter = new NewStoryAdapter(rootActivity, listStory);
        rvListStory.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        rvListStory.setAdapter(adapter);

        SharedPreferences saveSetting = getActivity().getSharedPreferences("save_data", rootActivity.MODE_PRIVATE);
        int countOfUse = saveSetting.getInt("countOfUse", 0);
        // The incremented count is committed before initAdSeting reads it. With no earlier count,
        // the first view sees 1 and the tenth sees 10, the first scheduled use.
        countOfUse++;
        SharedPreferences.Editor ed = saveSetting.edit();
        ed.putInt("countOfUse", countOfUse);
        ed.commit();

        initAdSeting();

        imgBest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The library dialog gets the app id, the app language and the thank_string
                // resource, and setIsFinistRoot(false) is called before it is shown on this
                // fragment's child manager.
                ListAppDialog listAppDialog = new ListAppDialog(UrlHelper.APP_ID, UrlHelper.APP_LANGUAGE, getResources().getString(R.string.thank_string));
                listAppDialog.setIsFinistRoot(false);
                listAppDialog.show(getChildFragmentManager(), "");
            }
        });

        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system app-details settings screen for this app, using a package: URI
                // built from its package name.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", rootActivity.getPackageName(), null);
                intent.setData(uri);
                rootActivity.startActivity(intent);
            }
        });

        return view;

    }
}
