/*
 * Shows a full-screen confirmation dialog for unlocking one scene with coins. The constructor
 * receives the scene and a callback. initView loads the saved user and shows the scene's coin
 * cost, and a tap on unlock sends the request through SceneConnection. On errorCode 0 the host's
 * coin display may be updated, the callback is notified and the dialog closes. isPending keeps
 * repeated taps from sending more than one request.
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
import com.solsatix.english.audiostory.connect.SceneConnection;
import com.solsatix.english.audiostory.interact.InteractUnlockDialog;
import com.solsatix.english.audiostory.util.Util;
import com.solsatix.english.model.SceneModel;
import com.solsatix.english.model.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

public class UnLockDialog extends DialogFragment {
SceneModel scene;
HomeActivity rootActivity;	
TextView tvUnlock,tvCancel;
TextView tvMessage;
ProgressBar prPending;
public static Boolean isRated=false;
ImageView imgBack;
UserModel user;
Boolean isPending=false;
InteractUnlockDialog listener;
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
	
}
/**
 * Both arguments are dereferenced later (scene in initView and unLock, listener on success), so
 * neither may be null.
 */
public UnLockDialog(SceneModel scene,InteractUnlockDialog listener)
{
	this.listener=listener;
	this.scene=scene;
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
	// Copies the window attributes, stretches them to fill the screen and clears the background,
	// so only the inflated layout is drawn.
	WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    lp.copyFrom(getDialog().getWindow().getAttributes());         
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
    getDialog().getWindow().setAttributes(lp);
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	View view=inflater.inflate(R.layout.dialog_unlock, container,false);
	// initView must run before initEvent, because initEvent attaches listeners to the views that
	// initView binds.
	initView(view);
	initEvent();
	return view;
}
void initEvent() {
	View.OnClickListener click=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgBack:
				
				
				
				UnLockDialog.this.dismiss();
				break;
			case R.id.tvCancel:
				UnLockDialog.this.dismiss();
				break;

				case R.id.tvUnlock:
					// isPending stays true until a callback clears it, so further taps do nothing
					// in the meantime.
					if (!isPending) {
						isPending=true;
						prPending.setVisibility(View.VISIBLE);
						tvMessage.setText(rootActivity.getString(R.string.inprogress));
						unLock();
					}
					break;

			default:
				break;
			}
		}
	};
	tvUnlock.setOnClickListener(click);
	tvCancel.setOnClickListener(click);
	imgBack.setOnClickListener(click);
	
}
void unLock()
{
	ConnectApiListener listenner=new ConnectApiListener() {
		
		@Override
		public void connectSucessfull(final JSONObject data) throws JSONException {
			rootActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						isPending=false;
							int code=data.getInt("errorCode");
							// errorCode 0 notifies the listener and dismisses the dialog even when
							// resultCode is not 1. The coin display is updated only for resultCode
							// 1.
							if (code==0) {
								int resultCode=data.getInt("resultCode");
								if (resultCode==1) {
									int coin=data.getInt("coin");
									rootActivity.updateCoin(coin);
								}
								listener.unlockSucces();
								UnLockDialog.this.dismiss();
							}
							// Runs for every parsed reply, including after dismiss on success, so
							// the server message is still toasted.
							String message=data.getString("message");
							tvMessage.setText(message);
							Util.showShortToast(rootActivity,message);
					} catch (Exception e) {
						e.printStackTrace();
						Util.showShortToast(rootActivity, rootActivity.getString(R.string.error));
						tvMessage.setText(rootActivity.getString(R.string.error));
					}
					// Hides the progress bar after both the success and the exception path.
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
					tvMessage.setText(rootActivity.getString(R.string.error));
					isPending=false;
				}
			});
		}
	};
	SceneConnection.unlockScene(user.getUserId()+"",scene.getId()+"", listenner);
}
void initView(View view) {
	user=new UserModel();
	user.getUserInfo(rootActivity);
	
	imgBack=(ImageView)view.findViewById(R.id.imgBack);
	tvCancel=(TextView)view.findViewById(R.id.tvCancel);
	tvMessage=(TextView)view.findViewById(R.id.tvMessage);
	tvUnlock=(TextView)view.findViewById(R.id.tvUnlock);
	prPending=(ProgressBar)view.findViewById(R.id.prPending);
	// For example, a scene whose getCoin returns 5 shows the unlockCost text followed by " 5
	// Coin.".
	tvMessage.setText(rootActivity.getString(R.string.unlockCost)+" "+scene.getCoin()+" Coin.");
	
}
}
