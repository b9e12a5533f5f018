/*
 * Plays scene audio through one static MediaPlayer and mirrors its position and play state in a
 * custom notification. A start with no action replaces the player, registers a phone-state
 * receiver and starts a refresh loop; clients then bind, set the scene and call showNotify, which
 * builds the notification that the loop keeps updating. The notification's play and close buttons
 * come back as actions to onStartCommand, which calls the same binder logic a client uses. The
 * loop thread and the main thread share the flags isUpdate and isStop: the first decides whether a
 * tick refreshes, the second ends the loop.
 */
package com.solsatix.english.audiostory.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.solsatix.english.audiostory.HomeActivity;
import com.solsatix.english.audiostory.R;
import com.solsatix.english.model.SceneModel;

public class AudioService extends Service {

    /**
     * Built by showNotify; pauseOrStart writes into it without a null check, so showNotify must
     * have run before a play toggle arrives.
     */
    RemoteViews remoteView;
    NotificationManager notifyMangager;
    public static int notifyId = 10121;
    Handler h=new Handler();

    //update song thread
    Thread t;
    /**
     * Set by showNotify, cleared by hideNotify and by the close action; while it is false the loop
     * keeps ticking but leaves the notification alone.
     */
    Boolean isUpdate = false;

    // Set on the main thread and read by the loop thread.
    volatile Boolean isStop = false;

    /**
     * The same binder instance is handed to every client that binds.
     */
    MyBind mybind=new MyBind();

    //determine if scene is playing or pause
    Boolean isPlay = false;

    // class using notification service
    Notification notify = null;

    //current scene is playing
    SceneModel currScene=null;

    /**
     * Action carried by the notification's play button back into onStartCommand.
     */
    String PLAY_PAUSE_RECEIVER="com.update.play.button";

    /**
     * Action carried by the notification's close button; it also stops the refresh loop.
     */
    String CLEAR_NOTIFICATION="com.update.play.clear";

    // music player is keep
    public static MediaPlayer mediaplay;

    //check on pause state
    Boolean onPause=false;

    public AudioService() {
    }

    // The one call receiver, registered by the first plain start.
    IncomingCallReceiver callr;

    // register Receiver when phone income call
    void registerRecerver(){
        // Only one receiver is ever registered, however many plain starts arrive.
        if(callr!=null){
            return;
        }
        callr=new IncomingCallReceiver();

        registerReceiver(callr,new IntentFilter("android.intent.action.PHONE_STATE"));
    }

    /**
     * The loop wakes once a second until isStop is set and touches no views itself; each refresh
     * is posted to the Handler created with the service, so RemoteViews and notify run on that
     * thread.
     */
    void createNewThread(){
        t=new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isStop){
                    SystemClock.sleep(1000);

                    if(isUpdate && mediaplay!=null && remoteView!=null){
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    // For example a duration of 185000 ms shows as "3:05"; an
                                    // exception here, such as from a player in the wrong state, is
                                    // printed and the next tick tries again.
                                    String duartion=milliSecondsToTimer(mediaplay.getDuration());
                                    String currentTime=milliSecondsToTimer(mediaplay.getCurrentPosition());

                                    remoteView.setTextViewText(R.id.tvDuration,currentTime +"|" + duartion);
                                    remoteView.setProgressBar(R.id.sbSongProgressBar, mediaplay.getDuration(), mediaplay.getCurrentPosition(), false);

                                    if(mediaplay!=null && mediaplay.isPlaying()){
                                        remoteView.setImageViewResource(R.id.imgPlay, R.drawable.img_pause1);
                                    }
                                    else{
                                        remoteView.setImageViewResource(R.id.imgPlay, R.drawable.img_play1);
                                    }
                                    // Reposting the same Notification object makes the system
                                    // redraw it with the changed remoteView contents.
                                    notifyMangager.notify(notifyId,notify);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        });
        t.start();
    }

    /**
     * An existing thread is reused only while it is alive; one that has already left its loop
     * cannot be restarted, so a new one is made.
     */
    void updateThread(){
        // Clearing isStop first means a loop that was told to stop but is still sleeping keeps
        // running instead of ending.
        isStop=false;
        if(t==null){
            createNewThread();
        }
        else{
            if(t.isAlive()){
                isStop=false;
                isUpdate=true;
            }
            else{
                createNewThread();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored. An empty action is the plain start from the app and replaces
        // the static player with a new one, releasing the old.
        if(intent!=null){
            String action=intent.getAction();
            if(action==null || action.equals("")){
                if(mediaplay!=null){
                    mediaplay.release();
                }
                // The new player is not prepared here; the client fetches it through getMediaPlay
                // and loads the audio.
                mediaplay=new MediaPlayer();
                registerRecerver();
                updateThread();
            }
            else{
                // The play button toggles exactly as a client call to pauseOrStart would.
                if(action.equals(PLAY_PAUSE_RECEIVER)){
                    mybind.pauseOrStart();
                }

                if(action.equals(CLEAR_NOTIFICATION)){
                    notifyMangager.cancel(notifyId);

                    // onPause, set by clients through setOnPause, chooses between releasing the
                    // player (getMediaPlay then returns null) and only pausing it so a later play
                    // can resume.
                    if(onPause){
                        mediaplay.stop();
                        mediaplay.release();
                        mediaplay=null;
                        isStop=true;
                        isUpdate=false;
                    }
                    else{
                        mediaplay.pause();
                        isStop=true;
                        isUpdate=false;
                    }
                }
            }
        }
        // After the system kills the process, the service is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    // convert mili second to time play
    public String milliSecondsToTimer(long milliseconds){
        // Hours appear only when nonzero and then force two-digit minutes: 3725000 ms gives 1
        // hour, 2 min, 5 s, so "1:02:05"; 65000 ms gives "1:05".
        int hr = (int) (milliseconds / (1000 * 60 * 60));
        int min = (int)( milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int sec = (int)((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        String finalTimerString = "";
        finalTimerString = (hr > 0 ? hr+":" : "") + (hr > 0 && min < 10 ? "0" : "") + min + ":";

// Prepending 0 to seconds if it is one digit
        if(sec < 10){
            finalTimerString = finalTimerString + "0" + sec;
        }else{
            finalTimerString = finalTimerString + sec;
        }

        // return timer string
        return finalTimerString;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mybind;
    }


    // Receiver call phone
    class IncomingCallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                // The state extra of the PHONE_STATE broadcast; if it is absent, equals throws and
                // the empty catch drops the broadcast.
                String state=intent.getStringExtra("state");
                if(state.equals(TelephonyManager.EXTRA_STATE_RINGING)){
                    if(mediaplay!=null){
                        // Clearing isPlay makes the next pauseOrStart resume; nothing here resumes
                        // playback when the call ends.
                        mediaplay.pause();
                        isPlay=false;
                    }
                }

                if(state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
                    Toast.makeText(context, "Call Recieved", Toast.LENGTH_LONG).show();
                }

                if(state.equals(TelephonyManager.EXTRA_STATE_IDLE)){
                    Toast.makeText(context, "Phone Is Idle", Toast.LENGTH_LONG).show();
                }
            }
            catch(Exception e){}
        }
    }

    // MyBind class with getter and setter
    public class MyBind extends Binder {

        public Boolean getOnPause() {
            return onPause;
        }

        public void setOnPause(Boolean onPause) {
            AudioService.this.onPause = onPause;
        }

        // getter MediaPlayer
        public MediaPlayer getMediaPlay(){
            return mediaplay;
        }

        // getter playing or paush
        public Boolean getIsPlay() {
            return isPlay;
        }

        // control player is Playing or Pause
        public void pauseOrStart(){
            // The toggle follows isPlay rather than the player's own state: isPlay flips even when
            // the player is null or already in the target state, while the icon changes only when
            // the player actually changed.
            if(isPlay){
                if(mediaplay!=null && mediaplay.isPlaying()){
                    mediaplay.pause();
                    remoteView.setImageViewResource(R.id.imgPlay, R.drawable.img_play1);
                }
                isPlay=false;
            }
            else{
                if(mediaplay!=null && !mediaplay.isPlaying()){
                    mediaplay.start();
                    remoteView.setImageViewResource(R.id.imgPlay, R.drawable.img_pause1);
                }
                isPlay=true;
            }

            // Needs notifyMangager and notify, which only showNotify sets.
            notifyMangager.notify(notifyId,notify);
        }

        // hide notification
        public void hideNotify(){
            if(notifyMangager!=null){
                notifyMangager.cancel(notifyId);
            }

            // Without clearing this, the next loop tick would post the cancelled notification
            // again.
            isUpdate=false;
        }

        // sow button play and stop in notification
        public void showNotify(){
            // Preconditions: setCurrScene has been called and mediaplay holds loaded audio, since
            // both are used below without checks.
            notifyMangager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            isUpdate=true;

            NotificationCompat.Builder builder=new NotificationCompat.Builder(getBaseContext());
            builder.setSmallIcon(R.drawable.icon);

            //when press display will switch to Homactivity
            Intent ni=new Intent(getBaseContext(), HomeActivity.class);
            ni.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent for this activity.
            PendingIntent intent=PendingIntent.getActivity(getBaseContext(),0,ni,PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(intent);

            // if api >= 26 need create NotifiCation Channel
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                // Calling createNotificationChannel again with this same id keeps one channel
                // rather than adding another.
                String channel_id = "my_channel_01";
                String channel_name="Audio story player";
                String channel_description = "To manage audio player without open the app";

                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(channel_id, channel_name, importance);
                mChannel.setDescription(channel_description);

                builder.setChannelId(channel_id);

                notifyMangager.createNotificationChannel(mChannel);
            }

            // CREate RemoteViews with template layout_notify
            remoteView=new RemoteViews(getPackageName(),R.layout.layout_notify);
            remoteView.setTextViewText(R.id.tvSceneName,currScene.getName());
            remoteView.setProgressBar(R.id.sbSongProgressBar, mediaplay.getDuration(), mediaplay.getCurrentPosition(), false);

            String duartion=milliSecondsToTimer(mediaplay.getDuration());
            String currentTime=milliSecondsToTimer(mediaplay.getCurrentPosition());

            remoteView.setTextViewText(R.id.tvDuration,currentTime + "|" + duartion);
            remoteView.setImageViewResource(R.id.imgPlay, R.drawable.img_pause1);



            notify=builder.build();
            // Assigning contentView on the built Notification replaces the standard layout;
            // FLAG_NO_CLEAR keeps clear-all from removing it, so only the close button or
            // hideNotify does.
            notify.contentView=remoteView;
            notify.flags=Notification.FLAG_NO_CLEAR;

            //set on click for button
            Intent receiverIntent  = new Intent(getBaseContext(),AudioService.class);
                    receiverIntent.setAction(PLAY_PAUSE_RECEIVER);
            // Both button intents use request code 0 but differ in action, so they stay separate
            // pending intents instead of overwriting each other.
            PendingIntent pendingIntentPlay = PendingIntent.getService(getApplicationContext(), 0, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteView.setOnClickPendingIntent(R.id.imgPlay, pendingIntentPlay);


            //set on click for button
            Intent cancelIntent  = new Intent(getBaseContext(),AudioService.class);
            cancelIntent.setAction(CLEAR_NOTIFICATION);
            PendingIntent pendingIntentCancel = PendingIntent.getService(getApplicationContext(), 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            remoteView.setOnClickPendingIntent(R.id.imgCancel, pendingIntentCancel);

            notifyMangager.notify(notifyId,notify);


            // The icon was set to pause above; isPlay is set to true here whatever the player's
            // real state is.
            isPlay=true;
            isUpdate=true;
            updateThread();
        }

        // getter and setter current scene is playing
        public SceneModel getCurrScene() {
            return currScene;
        }

        public void setCurrScene(SceneModel currScene) {
            AudioService.this.currScene = currScene;
        }
    }

}
