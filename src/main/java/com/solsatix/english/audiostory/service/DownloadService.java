/*
 * Downloads scene audio files on worker threads and shows one progress notification per scene,
 * using the scene id as the notification id. A client binds, calls showNotify to attach a
 * notification and RemoteViews to the scene, and then calls downloadFile, which adds the scene to
 * the shared listSong and starts a worker that streams the file to external storage and stores its
 * percentage in the scene. A single refresh thread, started when isFinishDownload is true, copies
 * each scene's progress into its notification once a second, drops finished scenes and ends after
 * a pass that finds nothing unfinished. The cancel button returns as a "clear" action that marks
 * the scene cancelled so its worker stops.
 */
package com.solsatix.english.audiostory.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.solsatix.english.audiostory.HomeActivity;
import com.solsatix.english.audiostory.R;
import com.solsatix.english.audiostory.database.DataBaseHelper;
import com.solsatix.english.audiostory.fragment.DownloadingFragment;
import com.solsatix.english.model.SceneModel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadService extends Service {

    Boolean isUpdate;
    private SceneModel song;
    private DownloadBind binder=new DownloadBind();
    private NotificationManager notifyMangager;
    // Changed from the main thread, the refresh loop and the download workers.
    private List<SceneModel>listSong=Collections.synchronizedList(new ArrayList<SceneModel>());
    /**
     * True while no refresh thread is running; downloadFile sets it to false when it starts one,
     * and that thread sets it back before ending.
     */
    volatile Boolean isFinishDownload=true;
    public DownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The first assignment of notifyMangager; the "clear" action in onStartCommand uses it
        // unchecked, so it relies on a bind having happened first.
        notifyMangager =(NotificationManager)  getSystemService(NOTIFICATION_SERVICE);
        return binder;
    }

    /**
     * Matches by id rather than by object; only the first match is flagged and removed. The flag
     * makes the worker stop at its next chunk and skip the database update.
     */
    void deleteBySceneId(int id){
        if(listSong!=null){
            for(int i=0;i<listSong.size();i++){
                if(listSong.get(i).getId()==id){
                    listSong.get(i).setCancel(true);
                    listSong.remove(listSong.get(i));
                    return;
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        if(intent!=null){
            String action=intent.getAction();
            if(action!=null && !action.equals("")){
                if(action.equals("clear")) {
                    // -1 is the fallback when the intent has no sceneId extra.
                    int id=intent.getIntExtra("sceneId",-1);
                    notifyMangager.cancel(id);
                    deleteBySceneId(id);
                    // Tells DownloadingFragment that the list has changed.
                    sendBroadcast(new Intent(DownloadingFragment.UPDATE_DOWNLOADING));
                }
            }
        }
        return  START_NOT_STICKY;
    }
    // update notify if  has change value downloaded
    void updateNotifyThread(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(!isFinishDownload){
                    try{
                        Boolean isAllFinishdJob=true;
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // Iterating over a copy lets this loop remove finished scenes, and lets
                        // workers and the main thread change listSong, without disturbing the
                        // iteration.
                        for (SceneModel sm : new ArrayList<>(DownloadService.this.listSong)) {
                            // Each scene needs the RemoteViews and Notification set by showNotify;
                            // an exception only ends the current pass, and the loop tries again
                            // after the next sleep.
                            sm.getRemoteView().setTextViewText(R.id.tvDuration, sm.getProgress()+"");
                            sm.getRemoteView().setProgressBar(R.id.sbSongProgressBar,100,sm.getProgress(),false);

                            // Progress is a percentage: for example 1024000 of 2048000 bytes gives
                            // 50. Anything below 100 is reposted, and 100 means the scene is
                            // finished and leaves the list.
                            if(sm.getProgress()<100){
                                DownloadService.this.notifyMangager.notify(sm.getId(), sm.getNotify());
                                isAllFinishdJob=false;
                            }
                            else{
                                DownloadService.this.notifyMangager.cancel(sm.getId());
                                DownloadService.this.listSong.remove(sm);

                                DownloadService.this.sendBroadcast(new Intent(DownloadingFragment.UPDATE_DOWNLOADING));
                            }
                        }

                        // A pass with no unfinished scene, including an empty list, ends the
                        // thread so that the next downloadFile starts a fresh one.
                        if(isAllFinishdJob){
                            isFinishDownload=true;
                            break;
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Only removes the notifications; the scenes stay in listSong and their workers keep running,
     * so the refresh thread can post them again.
     */
    public void clearAllNotify(){
        if(listSong!=null && listSong.size()>0 && notifyMangager!=null){
            for(int i=0;i<listSong.size();i++){
                notifyMangager.cancel(listSong.get(i).getId());
            }
        }
    }


    public class DownloadBind extends Binder{

        // show downloading
        public void showNotify(SceneModel scene){
            Log.e("SHownotify",scene.getName());
            NotificationCompat.Builder ncb=new NotificationCompat.Builder(DownloadService.this.getBaseContext());
            ncb.setSmallIcon(R.drawable.icon);

            //when press display will switch to Homactivity
            Intent intent=new Intent(DownloadService.this.getBaseContext(), HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pi=PendingIntent.getActivity(DownloadService.this.getBaseContext(),0,intent,PendingIntent.FLAG_CANCEL_CURRENT);
            ncb.setContentIntent(pi);

            //show notify when downloading
            RemoteViews rv=new RemoteViews(DownloadService.this.getPackageName(),R.layout.layout_dowload_notify);
            rv.setTextViewText(R.id.tvSceneName,scene.getName());
            // The bar's maximum is 100 to match the percentage that the worker stores.
            rv.setProgressBar(R.id.sbSongProgressBar, 100, 0, false);
            rv.setTextViewText(R.id.tvDuration,"0%");

            // add action cancel
            Notification notify=ncb.build();

            notify.contentView=rv;
            notify.flags=Notification.FLAG_NO_CLEAR;

            //set on click for button
            Intent ic  = new Intent(DownloadService.this.getBaseContext(),DownloadService.class);
            ic.putExtra("sceneId",scene.getId());
            ic.setAction("clear");

            // The scene id as request code keeps each scene's cancel intent distinct. Intents with
            // the same class and action are treated as equal regardless of extras, so a shared
            // code would let FLAG_UPDATE_CURRENT overwrite the sceneId of every earlier
            // notification.
            PendingIntent pic = PendingIntent.getService(DownloadService.this.getApplicationContext(), scene.getId(), ic, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.imgCancel, pic);

            notifyMangager=(NotificationManager)  DownloadService.this.getSystemService(NOTIFICATION_SERVICE);

            // Stored on the scene so that the refresh thread can repost and update it.
            scene.setNotify(notify);
            scene.setRemoteView(rv);

            notifyMangager.notify(scene.getId(),notify);
        }

        /**
         * Returns the live synchronized list, so a caller iterating over it must synchronize on
         * it.
         */
        public List<SceneModel> getListDownload(){
            return listSong;
        }

        // dowload file
        public void downloadFile(final SceneModel s){
            // Starts the refresh thread only if none is running.
            if(isFinishDownload){
                isFinishDownload=false;
                updateNotifyThread();
            }

            // Membership uses SceneModel's equals, so a scene already queued is not downloaded
            // again. Resetting cancel lets a previously cancelled scene be queued once more.
            if(!listSong.contains(s)){
                s.setCancel(false);
                song=s;
                listSong.add(s);

                Thread thread=new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The worker downloads the scene it was started for; song may already name a
                        // later one.
                        Log.e("call asyn","\ncall asyn____________^_^___________"+s.getName());
                        try {
                            String root = Environment.getExternalStorageDirectory().toString();
                            // The file goes to <external
                            // storage>/solsatix.audio.book/audio/<id>.mp3. mkdir creates only
                            // the last folder in that path.
                            String dizinAudio=root+"/solsatix.audio.book/" +"audio" +"/";
                            File direct=new File(dizinAudio);

                            // A download fails if the audio folder can't be created; mkdir comes
                            // first, so two downloads starting together both see the folder.
                            if(!direct.mkdir() && !direct.exists()){
                                throw new IOException("No audio folder");
                            }

                            // The URL is opened twice: this connection only supplies the content
                            // length, and url.openStream below opens a second connection for the
                            // bytes.
                            URL url=new URL(s.getAudioUrl());
                            URLConnection conection=url.openConnection();
                            conection.connect();

                            Log.e("call asyn","\ncall asyn_OK____________^_^___________"+s.getName());

                            // getting file length
                            int lenghtOfFile = conection.getContentLength();
                            // getContentLength returns -1 when the server sends no length, and the
                            // progress line turns that into 0.
                            long total = 0;
                            // input stream to read file - with 8k buffer
                            InputStream input = new BufferedInputStream(url.openStream(), 8192);
                            // Output stream to write file
                            OutputStream output = new FileOutputStream(dizinAudio+"/"+s.getId()+".mp3");
                            byte data[] = new byte[1024];
                            int count;

                            while ((count = input.read(data)) != -1) {
                                total += count;

                                // publishing the progress.... (0 while the server sends no length)
                                s.setProgress(lenghtOfFile > 0 ? (int) ((total * 100) / lenghtOfFile) : 0);

                                // writing data to file
                                output.write(data, 0, count);

                                // Cancellation is checked after each 1024-byte chunk has been
                                // written, so a cancelled download leaves a partial file that is
                                // still flushed and closed below.
                                if(s.isCancel()){
                                    break;
                                }
                            }

                            if(!s.isCancel()){
                                File f=new File(dizinAudio+"/"+s.getId()+".mp3");
                                if(f.exists()){
                                    // The database is the static one held by HomeActivity; it is
                                    // created and opened here if it is not already available.
                                    if(HomeActivity.myDb==null){
                                        HomeActivity.myDb=new DataBaseHelper(DownloadService.this);
                                    }
                                    if(!HomeActivity.myDb.getIsOpen()){
                                        HomeActivity.myDb.openDataBase();
                                    }

                                    // Status 1 is written to the scene before
                                    // updateDownloadedSceneData stores it.
                                    s.setStatus(1);
                                    // update scene is downloaded
                                    HomeActivity.myDb.getSceneHelper().updateDownloadedSceneData(s);
                                    // Finished, also when the length was unknown.
                                    s.setProgress(100);
                                }
                            }

                            // flushing output
                            output.flush();

                            // closing streams
                            output.close();
                            input.close();
                        }
                        catch (Exception e){
                            // On failure the scene leaves the list and its notification is removed.
                            listSong.remove(s);
                            DownloadService.this.notifyMangager.cancel(s.getId());
                            DownloadService.this.sendBroadcast(new Intent(DownloadingFragment.UPDATE_DOWNLOADING));
                            e.printStackTrace();
                        }


                    }
                });
                thread.start();
            }
        }

        // get songs being downloaded
        public List<SceneModel> getListScene(){
            // Returns the same live list as getListDownload.
            return listSong;
        }

        // hide notify by scene
        public void cancelNotification(SceneModel model){
            // Only the notification is removed; while the scene stays in listSong below 100, the
            // refresh thread posts it again within a second.
            notifyMangager.cancel(model.getId());
        }
    }
}
