/*
 * Shows one scene in a pager of scenes and drives its audio through a bound AudioService whose
 * MediaPlayer is shared. When the service connects, the fragment either adopts the player if the
 * service already holds the same scene, or resets the player and prepares the scene's audio
 * asynchronously. Paging to another scene, or a track finishing, runs changeScene, which hides the
 * player for type 1 scenes and otherwise prepares new audio. A background thread wakes about once
 * a second and posts time, seek bar and play icon updates to the handler while isUpdate stays
 * true. isPrapared, isPlay and mediaPlayer are the state these paths share.
 */
package com.solsatix.english.audiostory.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solsatix.english.audiostory.HomeActivity;
import com.solsatix.english.audiostory.R;
import com.solsatix.english.audiostory.adapter.SceneDetailAdapter;
import com.solsatix.english.audiostory.service.AudioService;
import com.solsatix.english.audiostory.util.Util;
import com.solsatix.english.model.SceneModel;

import java.util.List;

public class SceneDetailFragment extends MyFragment {
    /**
     * The scene on screen; the pager listener and the completion handler keep it in step with
     * curPosition.
     */
    SceneModel currScene;

    List<SceneModel>listScene;
    /**
     * Index of the shown page in listScene; the completion handler advances it only while it is
     * below size minus one.
     */
    int curPosition=0;

    // The service's shared player, taken once the service connects.
    MediaPlayer mediaPlayer;
    // Also read by the polling thread.
    volatile Boolean isPrapared=false,isPlay=false,isUpdate=true;
    /**
     * Polling thread from createUpdateThread; the thread clears this field itself once isUpdate is
     * false.
     */
    Thread updateThread;
    /**
     * Last position in milliseconds the user dragged to; prepareAudio resets it to 0.
     */
    int seekToPosion=0;
    /**
     * Set once the service binds; until then the play button does nothing, since myBind is still
     * null.
     */
    Boolean isConnectSuccess=false;

    TextView tvTitle,tvDuration;
    Button btnBackHome,btnPlay;
    SeekBar sbSongProgress;
    ViewPager vpListScene;
    SceneDetailAdapter adapter;
    LinearLayout lnPlayer;

    HomeActivity rootActivity;
    AudioService.MyBind myBind;

    /**
     * Picks the starting scene at once, so curPosition must be a valid index into listScene.
     */
    public SceneDetailFragment( List<SceneModel> listScene, int curPosition) {
        this.listScene = listScene;
        this.curPosition = curPosition;
        currScene=this.listScene.get(curPosition);
    }

    /**
     * Sets no scene list; initControl and onServiceConnected read listScene and currScene, so
     * these must be set before the view is created.
     */
    public SceneDetailFragment() {
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast ties this fragment to HomeActivity hosts, whose popBackStrack it calls.
        rootActivity=(HomeActivity)activity;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables polling; createUpdateThread starts a thread only if none is alive.
        isUpdate=true;
        createUpdateThread();
        // This pairs with setOnPause(true) in onPause when the binding stayed connected.
        if(myBind!=null) {
            myBind.setOnPause(false);
        }

        // With no player held by the service, the screen leaves itself.
        if(AudioService.mediaplay==null){
            rootActivity.popBackStrack();
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_scene_detail, container, false);
        // Binding comes after initControl and initEvent, so the views exist before
        // onServiceConnected touches them; any exception is only printed.
        try{
            initControl(view);initEvent();
            Intent intent=new Intent(rootActivity,AudioService.class);
            rootActivity.bindService(intent,cnn, Context.BIND_AUTO_CREATE);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if(myBind!=null) {
            myBind.setOnPause(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreateView; with isUpdate false the polling loop exits
        // after its current sleep.
        rootActivity.unbindService(cnn);
        isUpdate=false;
        // The shared player outlives this screen, so it no longer pages it when a track ends.
        if(mediaPlayer!=null) {
            mediaPlayer.setOnCompletionListener(null);
        }
    }

    void initControl(View view){
        tvTitle=view.findViewById(R.id.tvActionBarTitle);
        tvDuration=view.findViewById(R.id.tvDuration);
        sbSongProgress=view.findViewById(R.id.sbSongProgressBar);
        vpListScene=view.findViewById(R.id.vpListScene);
        btnBackHome=view.findViewById(R.id.btnBackHome);
        btnPlay=view.findViewById(R.id.btnPlay);
        lnPlayer=view.findViewById(R.id.lnPlayer);
        tvTitle.setText(currScene.getName());
        tvTitle.setSelected(true);
        adapter=new SceneDetailAdapter(getChildFragmentManager(),listScene);
        vpListScene.setAdapter(adapter);
        vpListScene.setCurrentItem(curPosition);
        // The offscreen limit equals the list size, so every scene page stays created while
        // paging.
        vpListScene.setOffscreenPageLimit(listScene.size());

        // Type 1 scenes show no player controls; other types start in the playing state with a
        // pause icon before any audio is prepared.
        if(currScene.getType()==1){
            lnPlayer.setVisibility(View.GONE);
        }else{
            lnPlayer.setVisibility(View.VISIBLE);
            isPlay=true;
            btnPlay.setBackgroundResource(R.drawable.img_pause1);
        }



    }
    void initEvent(){
        View.OnClickListener clickListener=new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                switch (view.getId()){
                    case R.id.btnPlay:
                        if(isConnectSuccess){
                            if(isPlay) {
                                isPlay=false;
                                btnPlay.setBackgroundResource(R.drawable.img_play1);
                                // The player is touched only once prepared; before that, isPlay
                                // alone decides whether onPrepared starts playback.
                                if(isPrapared){
                                    mediaPlayer.pause();
                                }

                                myBind.hideNotify();
                            }else{
                                isPlay=true;
                                btnPlay.setBackgroundResource(R.drawable.img_pause1);
                                createUpdateThread();
                                if(isPrapared)
                                mediaPlayer.start();
                                myBind.showNotify();
                            }

                        }

                        break;
                    case R.id.btnBackHome:
                        rootActivity.popBackStrack();
                        break;

                }
            }
        };

        btnPlay.setOnClickListener(clickListener);
        btnBackHome.setOnClickListener(clickListener);

        vpListScene.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // rootActivity gets the new title here, while changeScene updates tvTitle and
                // swaps or stops the audio.
                curPosition=i;
                currScene=adapter.getListScene().get(curPosition);
                rootActivity.setTitle(currScene.getName());
                changeScene();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        //set progress song
        sbSongProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is in milliseconds because polling sets the bar's max to the track
                // duration; dragging to 30000 seeks 30 seconds in.
                seekToPosion=seekBar.getProgress();
               if(isPrapared){
                   mediaPlayer.seekTo(seekToPosion);
               }
            }
        });
    }
    void changeScene(){

        // Type 1 pauses any playback and hides the controls; other types rewind and reload through
        // prepareAudio.
        if(currScene.getType()==1){
            lnPlayer.setVisibility(View.GONE);
            if(mediaPlayer!=null) {
                mediaPlayer.pause();
                isPlay=false;
            }
        }else{
            lnPlayer.setVisibility(View.VISIBLE);
            if(mediaPlayer!=null){
                mediaPlayer.seekTo(0);
            }
            prepareAudio();
        }

        tvTitle.setText(currScene.getName());
        tvTitle.setSelected(true);
    }
    /**
     * Resets UI and flags, points the service's player at the scene's audio and prepares it
     * asynchronously; playback starts in onPrepared only if isPlay is still true then.
     */
    void prepareAudio(){
        isPlay=true;
        // With isPrapared false, polling, seeking and the play button leave the player alone
        // during preparation.
        isPrapared=false;
        tvDuration.setText("0:00|0:00");
        btnPlay.setBackgroundResource(R.drawable.img_pause1);
        sbSongProgress.setProgress(0);
        seekToPosion=0;
        String audioUrl;
        // Status 1 plays a local file named by scene id, so id 7 plays
        // "/solsatix.audio.book/audio/7.mp3" under external storage. Other statuses stream from
        // the scene's URL.
        if(currScene.getStatus()!=1){
            audioUrl=currScene.getAudioUrl();
        }else{
            audioUrl= Environment.getExternalStorageDirectory().getAbsolutePath()+ "/solsatix.audio.book/audio/"+currScene.getId()+".mp3";
        }
        try{
            // Listeners from the earlier scene are dropped before stop and reset, so the old track
            // cannot advance the pager.
            mediaPlayer=myBind.getMediaPlay();
            if(mediaPlayer!=null){
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(audioUrl);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Marks the player usable for polling, seeking and the play button.
                    isPrapared=true;
                    if(isPlay) {
                        mediaPlayer.start();
                        // The position is forced to 0 twice, at once and again 500 ms later on the
                        // handler.
                        mediaPlayer.seekTo(0);
                        handel.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mediaPlayer.seekTo(0);
                            }
                        },500);
                        seekToPosion=0;

                        // The service records the playing scene here; onServiceConnected compares
                        // against it on a later bind.
                        myBind.setCurrScene(currScene);
                        myBind.showNotify();

                        // Attached only after a start; with 5 scenes, finishing index 4 just hides
                        // the notification and stays on that page.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                myBind.hideNotify();
                                if(curPosition<listScene.size()-1) {
                                    curPosition++;
                                    vpListScene.setCurrentItem(curPosition);
                                    currScene=adapter.getListScene().get(curPosition);
                                    changeScene();
                                }
                            }
                        });
                    }
                }
            });
            mediaPlayer.prepareAsync();

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Bound to the looper of the thread that builds the fragment; the polling thread posts all UI
     * work through it.
     */
    Handler handel = new Handler();
    void createUpdateThread(){
        // A call while the thread is alive does nothing, so repeated onResume calls and play taps
        // share one poller.
        if(updateThread==null||!updateThread.isAlive()) {
            updateThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (isUpdate) {
                        // Posts nothing until preparation is done, so the UI keeps the 0:00|0:00
                        // that prepareAudio set.
                        if (isPrapared&&mediaPlayer!=null) {
                            handel.post(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        // The player's real state overrides isPlay and the icon,
                                        // so a pause not made through this button shows within
                                        // about a second.
                                        if (mediaPlayer.isPlaying()) {
                                            String duration = Util.milliSecondsToTimer(mediaPlayer.getDuration());
                                            String currentTime = Util.milliSecondsToTimer(mediaPlayer.getCurrentPosition());

                                            tvDuration.setText(currentTime + "|" + duration);
                                            sbSongProgress.setMax(mediaPlayer.getDuration());
                                            sbSongProgress.setProgress(mediaPlayer.getCurrentPosition());
                                            isPlay = true;
                                            btnPlay.setBackgroundResource(R.drawable.img_pause1);
                                        } else {
                                            isPlay = false;
                                            btnPlay.setBackgroundResource(R.drawable.img_play1);
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Clearing the field lets the next createUpdateThread build a fresh thread.
                    updateThread = null;
                }
            });
            updateThread.start();
        }

    }

    //set connect service
    ServiceConnection cnn=new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            isConnectSuccess=true;
            myBind=(AudioService.MyBind)service;
            myBind.setOnPause(false);
            if(myBind.getCurrScene()!=null){
                // Same scene already in the service: the player is adopted as prepared and playing
                // without a reload, so reopening scene id 7 while 7 plays keeps its position.
                if(currScene.getId()==myBind.getCurrScene().getId()){
                    isPrapared=true;
                    isPlay=true;
                    mediaPlayer=myBind.getMediaPlay();
                }else{
                    myBind.setCurrScene(currScene);
                    // A different or missing scene is recorded and, unless type 1, loaded from the
                    // start.
                    if(currScene.getType()!=1) prepareAudio();
                }
            }else{
                myBind.setCurrScene(currScene);
                if(currScene.getType()!=1) prepareAudio();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
}
