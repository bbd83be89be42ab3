/*
 * Base for the activities that show playback: binds to the music service for the activity's
 * lifetime, receives the service's state broadcasts while connected and passes each one to the
 * PlayerListeners added through addPlayerListener. It is itself a PlayerListener, so a subclass
 * overrides a callback (calling super) to react as well. initBanners runs once the content view
 * is set, when ads are on.
 */
package com.obralix.music.ui.base;

import static com.obralix.music.pservices.MusicService.*;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.obralix.music.AppConfig;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.pservices.listener.PlayerListener;

import java.util.ArrayList;
import java.util.List;

public abstract class AppBaseActivity extends BaseActivity implements PlayerListener {

    /**
     * The page shown by the activity's pager, kept by subclasses that have one.
     */
    protected int currentPage;

    /**
     * The order of adding is the order in which callbacks are handed out. addPlayerListener keeps
     * each listener in the list once.
     */
    private final List<PlayerListener> playerListeners = new ArrayList<>();
    private MusicPlayer.PlayerConnection playerConnection;
    private PlayerStateReceiver playerStateReceiver;
    /**
     * Tracks registration because Android's unregisterReceiver throws IllegalArgumentException for
     * a receiver that is not registered.
     */
    private boolean receiverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding lasts from here to onDestroy. Both connection callbacks go to this
        // activity's own methods, which manage the receiver and forward to the listeners.
        playerConnection = MusicPlayer.bindService(this, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                AppBaseActivity.this.onServiceConnected();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                AppBaseActivity.this.onServiceDisconnected();
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (AppConfig.ADS_ENABLED) {
            initBanners();
        }
    }

    @Override
    protected void onDestroy() {
        // Android does not call onServiceDisconnected after an explicit unbind, so the receiver is
        // unregistered separately just below.
        MusicPlayer.unbindService(playerConnection);
        playerConnection = null;
        unregisterPlayerStateReceiver();
        super.onDestroy();
    }

    /**
     * Places this screen's banners; runs after the content view is set, and only when ads are on.
     */
    protected void initBanners() {
    }

    public Context getContext() {
        // Returns the activity itself as the context.
        return this;
    }

    public void addPlayerListener(PlayerListener listener) {
        // Null and repeated adds are ignored, so a listener added twice still gets one call per
        // event.
        if (listener != null && !playerListeners.contains(listener)) {
            playerListeners.add(listener);
        }
    }

    public void removePlayerListener(PlayerListener listener) {
        // Removing a listener that is not in the list does nothing.
        playerListeners.remove(listener);
    }

    @Override
    public void onServiceConnected() {
        // The flag keeps a reconnect from registering a second receiver. onServiceDisconnected
        // clears it, so a later connection registers a new receiver.
        if (!receiverRegistered) {
            playerStateReceiver = new PlayerStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(PLAY_STATE_CHANGED);
            filter.addAction(SHUFFLE_MODE_CHANGED);
            filter.addAction(REPEAT_MODE_CHANGED);
            filter.addAction(META_CHANGED);
            filter.addAction(QUEUE_CHANGED);
            filter.addAction(MEDIA_STORE_CHANGED);
            registerReceiver(playerStateReceiver, filter);
            receiverRegistered = true;
        }
        // Listeners are told about the connection only after the receiver is up, so broadcasts
        // from then on reach them.
        for (PlayerListener listener : listenersSnapshot()) {
            listener.onServiceConnected();
        }
    }

    @Override
    public void onServiceDisconnected() {
        // Broadcasts are stopped before the listeners hear of the disconnect.
        unregisterPlayerStateReceiver();
        for (PlayerListener listener : listenersSnapshot()) {
            listener.onServiceDisconnected();
        }
    }

    @Override
    public void onQueueChanged() {
        for (PlayerListener listener : listenersSnapshot()) {
            listener.onQueueChanged();
        }
    }

    @Override
    public void onPlayingMetaChanged() {
        for (PlayerListener listener : listenersSnapshot()) {
            listener.onPlayingMetaChanged();
        }
    }

    @Override
    public void onPlayStateChanged() {
        for (PlayerListener listener : listenersSnapshot()) {
            listener.onPlayStateChanged();
        }
    }

    @Override
    public void onRepeatModeChanged() {
        for (PlayerListener listener : listenersSnapshot()) {
            listener.onRepeatModeChanged();
        }
    }

    @Override
    public void onShuffleModeChanged() {
        for (PlayerListener listener : listenersSnapshot()) {
            listener.onShuffleModeChanged();
        }
    }

    @Override
    public void onMediaStoreChanged() {
        for (PlayerListener listener : listenersSnapshot()) {
            listener.onMediaStoreChanged();
        }
    }

    /**
     * Hooks for the player screen; nothing is done here.
     */
    public void onPlayerPause() {
    }

    public void onPlayerStop() {
    }

    public void onPlayerRestart() {
    }

    public void onPlayerPostResume() {
    }

    public void onPlayerPostStop() {
    }

    public void onPlayerDestroyView() {
    }

    /**
     * A copy, so a listener may add or remove listeners while a callback is handed out.
     */
    private List<PlayerListener> listenersSnapshot() {
        return new ArrayList<>(playerListeners);
    }

    private void unregisterPlayerStateReceiver() {
        if (receiverRegistered) {
            // The flag is cleared so that a later disconnect or onDestroy skips unregistering.
            unregisterReceiver(playerStateReceiver);
            receiverRegistered = false;
        }
    }

    private class PlayerStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An intent without an action is ignored. The receiver is registered only for the six
            // actions handled below.
            if (action == null) {
                return;
            }
            switch (action) {
                case META_CHANGED:
                    // A receiver registered without a Handler runs onReceive on the main thread,
                    // so every listener callback arrives there.
                    onPlayingMetaChanged();
                    break;
                case QUEUE_CHANGED:
                    onQueueChanged();
                    break;
                case PLAY_STATE_CHANGED:
                    onPlayStateChanged();
                    break;
                case REPEAT_MODE_CHANGED:
                    onRepeatModeChanged();
                    break;
                case SHUFFLE_MODE_CHANGED:
                    onShuffleModeChanged();
                    break;
                case MEDIA_STORE_CHANGED:
                    onMediaStoreChanged();
                    break;
            }
        }
    }
}
