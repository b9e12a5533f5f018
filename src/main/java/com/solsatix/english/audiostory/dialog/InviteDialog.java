/*
 * Shows a full-screen dialog where the user enters a friend's invite code, sees their own code,
 * and shares a store link through a single app picked by name matching. onAttach keeps the host
 * HomeActivity; onCreateView sizes the window, initView loads the saved user and fills both code
 * fields, and initEvent wires the clicks. Submitting a code calls makeFriend, which sends it
 * through FriendsConnect. When the reply has errorCode "0" and resultCode "1", the code and the
 * new coin balance are saved and the field is locked. isPending blocks a second submission while
 * one is in flight.
 */
package com.solsatix.english.audiostory.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.solsatix.english.audiostory.connect.FriendsConnect;
import com.solsatix.english.audiostory.util.Util;
import com.solsatix.english.model.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InviteDialog extends DialogFragment {

HomeActivity rootActivity;	
TextView tvMakeFriend;
TextView tvMessage;
TextView tvShareFacebook,tvShareGmail;
ProgressBar prPending;
public static Boolean isRated=false;
ImageView imgBack;
UserModel user;
/**
 * Set when a friend request starts in onClick and cleared in both callbacks.
 */
Boolean isPending=false;
EditText edFrienCode;
EditText edInviteCode;
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
	
}
@Override
public void onAttach(Activity activity) {
	super.onAttach(activity);
	rootActivity=(HomeActivity)activity;
}
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    lp.copyFrom(getDialog().getWindow().getAttributes());         
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
    getDialog().getWindow().setAttributes(lp);
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	View view=inflater.inflate(R.layout.dialog_invite, container,false);
	initView(view);
	initEvent();
	return view;
}
void initView(View view) {
	edFrienCode=(EditText)view.findViewById(R.id.edFriendCode);
	edInviteCode=(EditText)view.findViewById(R.id.edYourInviteCode);
	tvMakeFriend=(TextView)view.findViewById(R.id.tvMakeFriend);
	tvShareFacebook=(TextView)view.findViewById(R.id.tvShareFacebook);
	tvMessage=(TextView)view.findViewById(R.id.tvMessage);
	prPending=(ProgressBar)view.findViewById(R.id.prPending);
	tvShareGmail=(TextView)view.findViewById(R.id.tvShareGmail);
	imgBack=(ImageView)view.findViewById(R.id.imgBack);
	user=new UserModel();
	user.getUserInfo(rootActivity);
	// A stored friend code that is non-null and non-empty means one was already accepted, so the
	// field shows it and is disabled. Otherwise the field stays editable.
	if (user.getFriendInvitedCode()!=null&&!user.getFriendInvitedCode().equalsIgnoreCase("")) {
		edFrienCode.setEnabled(false);
		edFrienCode.setText(user.getFriendInvitedCode());
	}
		// The user's own invite code is shown in every case.
		edInviteCode.setText(user.getInvitedCode());
		
		
	
	
}
/**
 * Builds a text/plain ACTION_SEND intent and asks the package manager which activities can handle
 * it. The first handler whose lowercased package or class name contains type receives the subject
 * and text and becomes the explicit target. Only the candidate names are lowercased, so type must
 * be lowercase: "gmail" can match a class named "...Gmail...", but "Gmail" never matches.
 */
private Intent getShareIntent(String type, String subject, String text)
{
  boolean found = false;
  Intent share = new Intent(android.content.Intent.ACTION_SEND);
  share.setType("text/plain");
  // gets the list of activities that can handle the share intent.
  List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(share, 0);
  System.out.println("resinfo: " + resInfo);
  // With no handlers at all, the method falls through to return null.
  if (!resInfo.isEmpty()){
      for (ResolveInfo info : resInfo) {
          if (info.activityInfo.packageName.toLowerCase().contains(type) || 
                  info.activityInfo.name.toLowerCase().contains(type) ) {
                  share.putExtra(Intent.EXTRA_SUBJECT,  subject);
                  share.putExtra(Intent.EXTRA_TEXT,     text);
                  share.setPackage(info.activityInfo.packageName);
                  found = true;
                  // Stops at the first match, so later matching handlers are ignored.
                  break;
               }
      }
     // If handlers exist but none match, null is returned as well.
     if (!found)
               return null;

      return share;
  }
 return null;
}

void initEvent() {
	View.OnClickListener click=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgBack:
				InviteDialog.this.dismiss();
				break;

				case R.id.tvMakeFriend:
					// Taps are ignored while a request is pending. An empty code shows the
					// inputFriendCode toast instead of sending anything.
					if (!isPending) {
						if (!Util.checkStringIsNull(edFrienCode.getText().toString())) {
							isPending=true;
							prPending.setVisibility(View.VISIBLE);
							tvMessage.setVisibility(View.VISIBLE);
							tvMessage.setText(rootActivity.getString(R.string.inprogress));
							makeFriend();
						}
						else {
							Util.showShortToast(rootActivity,R.string.inputFriendCode);
						}
					}
					break;
			case R.id.tvShareFacebook:
				// Nothing happens when no matching app is found. Otherwise the intent is wrapped
				// in a chooser; the list holds at most one intent, so after remove(0) the
				// initial-intents extra is an empty array.
				List<Intent> intentShareList = new ArrayList<Intent>();
				Intent facebook =getShareIntent("facebook", "Oxford Audio Story", "https://play.google.com/store/apps/details?id=com.solsatix.english.audiostory");  
				if(facebook != null)
				{
				    intentShareList.add(facebook);
				}
				if (!intentShareList.isEmpty()) {
					Intent chooserIntent=Intent.createChooser(intentShareList.remove(0), "Delen"); 
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentShareList.toArray(new Parcelable[] { }));  
					startActivity(chooserIntent);
				}
				
				break;
				// Same flow as the Facebook case, but matches handlers on "gmail".
				case R.id.tvShareGmail:
				List<Intent> intentShareList1 = new ArrayList<Intent>();
				Intent gmail =getShareIntent("gmail", "Oxford Audio Story", "https://play.google.com/store/apps/details?id=com.solsatix.english.audiostory");  
				if(gmail != null)
				{
				    intentShareList1.add(gmail);
				}
				if (!intentShareList1.isEmpty()) {
					Intent chooserIntent1=Intent.createChooser(intentShareList1.remove(0), "Delen"); 
					chooserIntent1.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentShareList1.toArray(new Parcelable[] { }));  
					startActivity(chooserIntent1);
				}
				
				break;
				

			default:
				break;
			}
		}
	};
	tvMakeFriend.setOnClickListener(click);
	tvShareFacebook.setOnClickListener(click);
	tvShareGmail.setOnClickListener(click);
	imgBack.setOnClickListener(click);
	
}
/**
 * Sends the user id and the code read from the field at send time.
 */
void makeFriend()
{
	ConnectApiListener listenner=new ConnectApiListener() {
		
		@Override
		public void connectSucessfull(final JSONObject data) {
			
			rootActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// Pending state and progress are cleared before parsing, so the button
						// works again even if parsing throws.
						isPending=false;
						prPending.setVisibility(View.GONE);
						tvMessage.setVisibility(View.GONE);
						String errorCode=data.getString("errorCode");
						String messageReturn=data.getString("message");
						// The server message is toasted whenever errorCode and message parse. Only
						// errorCode "0" together with resultCode "1" stores the code, replaces the
						// coin value and locks the field.
						if (errorCode.equalsIgnoreCase("0")) {
							String resultCode=data.getString("resultCode");
							if (resultCode.equals("1")) {
								user.setFriendInvitedCode(edFrienCode.getText().toString());
								int coin=data.getInt("coin");
								user.setCoin(coin);
								// Persisting the code makes initView disable the field the next
								// time the dialog opens.
								user.saveUserInfor(rootActivity);
								edFrienCode.setEnabled(false);
								rootActivity.updateCoin(user.getCoin());
							}
						}

						Util.showShortToast(rootActivity, messageReturn);
					} catch (Exception e) {
						e.printStackTrace();
						Util.showShortToast(rootActivity, rootActivity.getString(R.string.error));
					}
				}
			});
		}
		
		@Override
		public void connectError() {
			rootActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					isPending=false;
					prPending.setVisibility(View.GONE);
					tvMessage.setVisibility(View.GONE);
					Util.showShortToast(rootActivity, rootActivity.getString(R.string.error));
				}
			});
		}
	};
	FriendsConnect.makeFriend(""+user.getUserId(), edFrienCode.getText().toString(), listenner);
}
}
