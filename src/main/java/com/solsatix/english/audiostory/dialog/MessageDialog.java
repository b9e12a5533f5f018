/*
 * Shows a server message full screen as a frameless dialog with its title, text and avatar. A back
 * image closes the dialog. The action text opens the store page for the message's link, falling
 * back to a web address when no app handles the store link, and then closes the dialog.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.softforlifesdk.Util.ImageLoaderUtil;
import com.solsatix.english.audiostory.HomeActivity;
import com.solsatix.english.audiostory.R;
import com.solsatix.english.audiostory.util.UrlHelper;
import com.solsatix.english.model.MessageModel;

/**
 * Full-screen dialog for a server message: its title, text and avatar, and a button that opens
 * the store page of the package named in its link.
 */
public class MessageDialog extends DialogFragment {
    MessageModel message;
    HomeActivity rootActivity;
    ImageView imgBack, imgAvatar;
    TextView tvTitle, tvMessage, tvAction;

    public MessageDialog(MessageModel message) {
        this.message = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A frameless style with a no-title theme, so the layout fills the screen without dialog
        // chrome.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The dialog must be shown from a HomeActivity, or this cast fails.
        rootActivity = (HomeActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The image loader is set up before displayImage below uses it.
        ImageLoaderUtil.initImageLoader(rootActivity);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copies the window's current attributes, then widens the size to match the parent so the
        // dialog covers the screen.
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        // Asked for in onCreateView, before the dialog's content is set, because requestFeature
        // must come before content is added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background, so only the layout's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.dialog_message, container, false);
        imgBack = view.findViewById(R.id.imgBack);
        imgAvatar = view.findViewById(R.id.imgAvatar);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvMessage = view.findViewById(R.id.tvMessage);
        tvAction = view.findViewById(R.id.tvAction);
        tvTitle.setText(message.getTitle());
        tvMessage.setText(message.getMessage());
        ImageLoaderUtil.displayImage(message.getAvatarUrl(), imgAvatar);

        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One listener serves both views and branches on the clicked view's id.
                switch (view.getId()) {
                    case R.id.imgBack:
                        dismiss();
                        break;
                    case R.id.tvAction:
                        try {
                            // The same link is tried with the store prefix first. An
                            // ActivityNotFoundException means no app handles it, and then the
                            // APP_REFER prefix is used.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UrlHelper.STORE_REFER + message.getLink())));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UrlHelper.APP_REFER + message.getLink())));
                        }
                        // The dialog closes once either address has been opened.
                        dismiss();
                        break;
                }
            }
        };
        imgBack.setOnClickListener(onClick);
        tvAction.setOnClickListener(onClick);
        return view;
    }
}
