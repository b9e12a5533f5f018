/*
 * Shows a list of scenes, one row per SceneModel, with the scene name and an action icon chosen
 * from the scene's type and status. Tapping the icon reloads the stored user; a signed-in user
 * with a locked scene (status -1) gets an unlock dialog, and one with a downloadable scene (status
 * 0) gets a server check on a new thread. When the unlock dialog succeeds, its callback sets the
 * scene to status 0, refreshes the list and saves the scene to the database. The Handler built
 * with the adapter carries every toast from the download check back to the thread that created the
 * adapter.
 */
package com.solsatix.english.audiostory.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsatix.english.audiostory.HomeActivity;
import com.solsatix.english.audiostory.R;
import com.solsatix.english.audiostory.connect.ConnectApiListener;
import com.solsatix.english.audiostory.connect.SceneConnection;
import com.solsatix.english.audiostory.dialog.UnLockDialog;
import com.solsatix.english.audiostory.fragment.StoryInfoFragment;
import com.solsatix.english.audiostory.interact.InteractUnlockDialog;
import com.solsatix.english.audiostory.util.Util;
import com.solsatix.english.model.SceneModel;
import com.solsatix.english.model.UserModel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneAdapter extends BaseAdapter {

	HomeActivity mContext;
	LayoutInflater inflater;
	StoryInfoFragment.InteractSceneAdapter interact;
	List<SceneModel> listData;
	/**
	 * Created when the adapter is built, so it is bound to that thread's looper; the download
	 * callbacks post their toasts through it instead of showing them directly.
	 */
	Handler handler = new Handler();

	public SceneAdapter(List<SceneModel> listData,
			StoryInfoFragment.InteractSceneAdapter interact, HomeActivity mContext) {
		this.listData = listData;
		this.mContext = mContext;
		this.interact = interact;
		inflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SceneModel scene = listData.get(position);
		// This holder is only kept when a row is inflated; a recycled row brings back the holder
		// stored in its tag, so both view fields are set before the binding below.
		Holder holder = new Holder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_scene, parent, false);
			holder.tvSceneName = (TextView) convertView
					.findViewById(R.id.tvSceneName);
			holder.imAction = (ImageView) convertView
					.findViewById(R.id.imgAction);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tvSceneName.setText(scene.getName());
		// Type 1 scenes never show the icon. For other types, status -1 shows the unlock image, 0
		// shows the download image, 1 hides the icon, and any other status leaves it visible
		// without changing its image.
		if (scene.getType() != 1) {
			holder.imAction.setVisibility(View.VISIBLE);
			switch (scene.getStatus()) {
			case -1:
				holder.imAction.setVisibility(View.VISIBLE);
				holder.imAction.setImageResource(R.drawable.unlock);
				break;
			case 0:
				holder.imAction.setVisibility(View.VISIBLE);
				holder.imAction.setImageResource(R.drawable.download);
				break;
			case 1:
				holder.imAction.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		} else {
			holder.imAction.setVisibility(View.GONE);
		}
		// The listener is set on every bind, even when the icon is hidden, and reads the scene's
		// status when tapped, so a status changed by the unlock callback applies to the next tap.
		holder.imAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// User info is reloaded on each tap; a user id of -1 counts as not signed in, and
				// only a toast is shown.
				UserModel mUser = new UserModel();
				mUser.getUserInfo(mContext);
				if (mUser.getUserId() != -1) {
					switch (scene.getStatus()) {
					case -1:
						UnLockDialog dialog = new UnLockDialog(scene,
								new InteractUnlockDialog() {

									@Override
									public void unlockSucces() {
										// Status 0 makes the row show the download icon after the
										// refresh, and the next tap starts the download path; the
										// database write keeps the change across reloads.
										scene.setStatus(0);
										notifyDataSetChanged();
										mContext.getDatabaseHelper()
												.getSceneHelper()
												.updateSceneBaseData(scene);
									}
								});
						dialog.show(mContext.getSupportFragmentManager(), "");
						break;
					case 0:
						downloadScene(mUser.getUserId(), scene);
						break;
					default:
						break;
					}
				} else {
					Util.showShortToast(mContext,
							mContext.getString(R.string.notSignin));
				}
			}
		});
		return convertView;
	}

	/**
	 * The server check is started on a new thread, and its callbacks post toasts through handler
	 * rather than touching views themselves.
	 */
	void downloadScene(final int userId, final SceneModel scene) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SceneConnection.checkForDownload(userId + "",
						new ConnectApiListener() {

							@Override
							public void connectSucessfull(JSONObject object)
									throws JSONException {
								// Only resultCode 1 allows the download; a denial is shown as an error.
								if (object.getInt("resultCode") != 1) {
									connectError();
									return;
								}
								handler.post(new Runnable() {

									@Override
									public void run() {
										Util.showShortToast(
												mContext,
												mContext.getString(R.string.downloadStarted));

									}
								});
								// The start toast is only queued on handler, while the fragment
								// callback is called directly on whatever thread delivered the
								// reply.
								interact.downloadScene(scene);
							}

							@Override
							public void connectError() {
								handler.post(new Runnable() {

									@Override
									public void run() {
										Util.showShortToast(mContext,
												mContext.getString(R.string.error));

									}
								});

							}
						});
			}

		}).start();

	}

	/**
	 * Kept in the row's tag so the views are looked up only when the row is first inflated.
	 */
	class Holder {
		ImageView imAction;
		TextView tvSceneName;
	}

}
