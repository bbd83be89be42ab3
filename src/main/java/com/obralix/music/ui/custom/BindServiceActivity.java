/*
 * Window-less activity started at boot: binding to the music service starts it (MusicPlayer
 * starts the service before binding, so it keeps running), then the activity finishes.
 */
package com.obralix.music.ui.custom;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.obralix.music.pservices.MusicPlayer;

public class BindServiceActivity extends Activity {

    private MusicPlayer.PlayerConnection playerConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playerConnection = MusicPlayer.bindService(this, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                finish();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                finish();
            }
        });
        if (playerConnection == null) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        MusicPlayer.unbindService(playerConnection);
        playerConnection = null;
        super.onDestroy();
    }
}
