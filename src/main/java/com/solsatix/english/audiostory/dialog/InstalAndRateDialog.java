/*
 * Shows a full-screen dialog that loads a list of apps from the server and displays them through
 * ListAdAppAdapter. Each entry's status is moved forward according to whether its package is
 * installed on the device and how long ago a locally stored timestamp was written. onAttach keeps
 * the host HomeActivity, and onCreateView sizes the window, binds the views and starts the
 * request. The result is handled on the UI thread. The adapter reports rewards through the
 * interactive callback, which updates the host's coin count and stores a per-app time under
 * "app"+appId in the "save_data" preferences; getListAd later reads that same key. onResume
 * repeats the install check every time the fragment resumes.
 */
package com.solsatix.english.audiostory.dialog;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lib.softforlifesdk.Util.ImageLoaderUtil;
import com.solsatix.english.audiostory.HomeActivity;
import com.solsatix.english.audiostory.R;
import com.solsatix.english.audiostory.adapter.ListAdAppAdapter;
import com.solsatix.english.audiostory.connect.ConnectApiListener;
import com.solsatix.english.audiostory.connect.InstalOrRateConnect;
import com.solsatix.english.audiostory.interact.InteractListAdAppAdapter;
import com.solsatix.english.audiostory.util.UrlHelper;
import com.solsatix.english.audiostory.util.Util;
import com.solsatix.english.model.AddAppModel;
import com.solsatix.english.model.UserModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstalAndRateDialog extends DialogFragment  {

/**
 * Set in onAttach, so onAttach must run before onCreateView. Every callback uses it for strings,
 * preferences, coin updates and posting to the UI thread.
 */
HomeActivity rootActivity;	
TextView tvMessage;
ProgressBar prPending;
ListView lvListApp;
ImageView imgBack;
ListAdAppAdapter adapter;
/**
 * Filled only by the success callback. The adapter is given this same list reference, so status
 * changes made in onResume appear once notifyDataSetChanged is called.
 */
List<AddAppModel> listApp=new ArrayList<AddAppModel>();	
UserModel user;
Boolean isPending=false;
/**
 * Passed to the adapter in getListAd; the adapter calls updateUser when an app earns coins.
 */
InteractListAdAppAdapter interactive=new InteractListAdAppAdapter() {
	
	@Override
	public void updateUser(int coin,AddAppModel model) {
		// The host's coin display is set to the value supplied by the adapter, which replaces the
		// old value rather than adding to it.
		rootActivity.updateCoin(coin);
		SharedPreferences preferences=rootActivity.getSharedPreferences("save_data", 0);
		SharedPreferences.Editor editor=preferences.edit();
		Date d=new Date();
		// Stores the current time in milliseconds under a key such as "app42" for appId "42".
		// getListAd reads this key to time the two-day window for STATUS_INSTALLED entries.
		editor.putLong("app"+model.getAppId(), d.getTime());
		editor.commit();
	}
};

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
	
}
@Override
public void onResume() {
	super.onResume();
	// Before the list has loaded, or after a failed or empty load, there is nothing to refresh.
	if(listApp!=null&&listApp.size()>0)
	{
		// If the adapter recorded a rating, its current app moves to STATUS_RATE_STEP2. The flag
		// is then cleared so the next resume does not apply it again.
		if(adapter!=null&&adapter.getIsRated())
		{
			adapter.getCurrApp().setStatus(UrlHelper.STATUS_RATE_STEP2);
			adapter.setIsRated(false);
		}
		// Only STATUS_NEW entries whose package is now installed move to STATUS_INSTAL_STEP1.
		// Other statuses are untouched, so repeated resumes change nothing further.
		for(int i=0;i<listApp.size();i++)
		{
			if(Util.isPackageInstalled(listApp.get(i).getPackagename(), rootActivity))
			{
				if(listApp.get(i).getStatus()==UrlHelper.STATUS_NEW)
				{
					listApp.get(i).setStatus(UrlHelper.STATUS_INSTAL_STEP1);	
				}
			}
		}
		if (adapter!=null) {
			adapter.notifyDataSetChanged();
			Log.e("Call dialog Resum","_______________5");
		}
	}
	
}
@Override
public void onAttach(Activity activity) {
	super.onAttach(activity);
	// Throws ClassCastException if the host activity is not a HomeActivity.
	rootActivity=(HomeActivity)activity;
}
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	// Initialised before any list rows are created by the adapter.
	ImageLoaderUtil.initImageLoader(rootActivity);
	// Copies the current window attributes, stretches them to fill the screen and clears the
	// background, so only the inflated layout is drawn.
	WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    lp.copyFrom(getDialog().getWindow().getAttributes());         
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
    getDialog().getWindow().setAttributes(lp);
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	View view=inflater.inflate(R.layout.dialog_instal_and_rate, container,false);
	// initView must run first: it binds the views and loads the user that getListAd reads for the
	// progress UI and the user id.
	initView(view);
	initEvent();
	getListAd();
	return view;
}
void initEvent() {
	View.OnClickListener click=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgBack:
				
				InstalAndRateDialog.this.dismiss();
				break;
				

			default:
				break;
			}
		}
	};
	imgBack.setOnClickListener(click);
	
}
void getListAd()
{
	
	isPending=true;
	// The progress bar stays visible until one of the callbacks hides it.
	prPending.setVisibility(View.VISIBLE);
	tvMessage.setVisibility(View.VISIBLE);
	tvMessage.setText(rootActivity.getString(R.string.inprogress));
	ConnectApiListener listenner=new ConnectApiListener() {
		
		@Override
		public void connectSucessfull(final JSONObject data) throws JSONException {
			// Every list and view change is posted to the UI thread before it touches the widgets.
			rootActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						isPending=false;
						int resultCode=data.getInt("resultCode");
						// Only resultCode 1 builds the list; any other value shows the noApp
						// message. A missing key throws JSONException, which the catch below turns
						// into the error message.
						if(resultCode==1)
						{
							JSONArray jsonArray=data.getJSONArray("listApp");
							for(int i=0;i<jsonArray.length();i++)
							{
								JSONObject jsonObject=jsonArray.getJSONObject(i);
								AddAppModel appModel=new AddAppModel();
								appModel.setAppId(jsonObject.getString("appId"));
								// Entries with appId "-1" are dropped and never reach the list.
								if(!appModel.getAppId().equals("-1"))
								{
									appModel.setAppName(jsonObject.getString("appName"));
									appModel.setPackagename(jsonObject.getString("package"));
									appModel.setAvatarUrl(jsonObject.getString("avatarUrl"));
									appModel.setMessage(jsonObject.getString("message"));
									appModel.setStatus(jsonObject.getInt("status"));
									appModel.setBaseCoin(jsonObject.getInt("baseCoin"));
									appModel.setTime(jsonObject.getLong("createdDate"));
									//check app da dc cai hay chua
									if(Util.isPackageInstalled(appModel.getPackagename(), rootActivity))
									{
										if(appModel.getStatus()==UrlHelper.STATUS_NEW)
										{
											appModel.setStatus(UrlHelper.STATUS_INSTAL_STEP1);	
										}
										
									}
									//Check xem neu Sau hai ngay chua vao dc thi_la-> mat quyen vao
									
									if(appModel.getStatus()==UrlHelper.STATUS_INSTALLED)
									{
										Date now=new Date();
										SharedPreferences preferences=rootActivity.getSharedPreferences("save_data", 0);
										SharedPreferences.Editor editor=preferences.edit();
										Log.e("BaseTime ",now.getTime()+"__"+preferences.getLong("app"+appModel.getAppId(), appModel.getTime()));
										long durationStart=now.getTime()-preferences.getLong("app"+appModel.getAppId(), appModel.getTime()*1000L);
										Log.e("TIME ",durationStart+"__");
										// 172800000 ms = 2 days
										if(durationStart>172800000L)
										{
											appModel.setStatus(UrlHelper.STATUS_KEEP_STEP2);
										}
										
									}
									
									// listApp is not cleared in this method, so each call appends
									// to what is already there.
									listApp.add(appModel);	
								}
								
								
								
								
							}
							// The new adapter wraps the same listApp reference that onResume later
							// edits in place.
							adapter=new ListAdAppAdapter(listApp, interactive, rootActivity);
							lvListApp.setAdapter(adapter);
							tvMessage.setVisibility(View.GONE);
						}
						else {
							tvMessage.setVisibility(View.VISIBLE);
							tvMessage.setText(rootActivity.getString(R.string.noApp));
						}
					} catch (Exception e) {
						e.printStackTrace();
						Util.showShortToast(rootActivity, rootActivity.getString(R.string.error));
						tvMessage.setVisibility(View.VISIBLE);
						tvMessage.setText(rootActivity.getString(R.string.error));
						
					}
					// Runs after both the success path and the caught-exception path.
					prPending.setVisibility(View.GONE);
				}
				});
		}
		
		@Override
		public void connectError() {
			rootActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Util.showShortToast(rootActivity, rootActivity.getString(R.string.error));
					prPending.setVisibility(View.GONE);
					tvMessage.setVisibility(View.VISIBLE);
					tvMessage.setText(rootActivity.getString(R.string.error));
					isPending=false;
				}
			});
		}
	};
	InstalOrRateConnect.getListAdApp(""+user.getUserId(), "1", listenner);
}
void initView(View view) {
	user=new UserModel();
	user.getUserInfo(rootActivity);
	imgBack=(ImageView)view.findViewById(R.id.imgBack);
	tvMessage=(TextView)view.findViewById(R.id.tvMessage);
	lvListApp=(ListView)view.findViewById(R.id.lvAdApp);
	prPending=(ProgressBar)view.findViewById(R.id.prPending);
	
}
}
