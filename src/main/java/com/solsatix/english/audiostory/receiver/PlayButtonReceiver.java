/*
 * On each broadcast, shows a toast and binds to AudioService, creating it if needed. When the
 * binding connects, the returned MyBind toggles playback through pauseOrStart.
 */
package com.solsatix.english.audiostory.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.solsatix.english.audiostory.service.AudioService;

public class PlayButtonReceiver extends BroadcastReceiver {
    AudioService.MyBind myBind;
    ServiceConnection cnn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            myBind = (AudioService.MyBind) service;
            // The toggle happens in this callback because the binder only exists once the
            // asynchronous bind completes.
            myBind.pauseOrStart();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "calll broad cast", 1000).show();
        Intent intentBind = new Intent(context, AudioService.class);
        // BIND_AUTO_CREATE creates the service if it is not running, so the bind can still
        // connect.
        context.bindService(intentBind, cnn, Context.BIND_AUTO_CREATE);
    }
}
