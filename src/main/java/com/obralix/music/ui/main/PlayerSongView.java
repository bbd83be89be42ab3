/*
 * Mini player bar under the main pager: it shows the current song's title, artist, cover and
 * progress, and its play, previous and next buttons call MusicPlayer. initView inflates and binds
 * the layout, registers on the event bus and fills in the current song. The bar is refreshed from
 * PlayerListener callbacks registered by the host and from PlaybackEvent posts on the bus. While
 * music plays, a handler polls the position every 250 ms, and release must be called to unregister
 * and stop that polling.
 */
package com.obralix.music.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.music.nicatsoftpro.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.events.PlaybackEvent;
import com.obralix.music.state.PlayerState;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.pservices.listener.PlayerListener;
import com.obralix.music.ui.base.view.BaseView;
import com.obralix.music.ui.custom.CircleImageView;
import com.obralix.music.ui.player.PlayerActivity;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayerSongView extends BaseView implements PlayerListener {
    @BindView(R.id.tv_playing_song_title)
    TextView tvPlayingSongTitle;
    @BindView(R.id.tv_playing_song_author)
    TextView tvPlayingSongAuthor;
    @BindView(R.id.pb_playing_song)
    ProgressBar pbPlayingSong;
    @BindView(R.id.iv_cover_playing_song)
    CircleImageView ivCoverPlayingSong;
    @BindView(R.id.iv_playing_prev)
    AppCompatImageView ivPlayingPrev;
    @BindView(R.id.iv_playing_play)
    AppCompatImageView ivPlayingPlay;
    @BindView(R.id.iv_playing_next)
    AppCompatImageView ivPlayingNext;
    @BindView(R.id.pb_progressbar)
    ProgressBar pbProgressbar;

    /**
     * The host activity, from getBaseActivity; onOpenPlayerScreen casts it to Activity.
     */
    private Context context;
    private View subView;
    private Handler handler;
    private Runnable progressUpdater;

    private Song currentSong;
    /**
     * Duration of the shown song, used to turn the position into progress; zero when no song is
     * shown.
     */
    private long currentDuration;

    public PlayerSongView(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        context = getBaseActivity();
        subView = LayoutInflater.from(context).inflate(R.layout.subview_home_player, null);
        addView(subView);
        ButterKnife.bind(this, subView);
        // This registration is undone by release.
        EventBus.getDefault().register(this);

        resetProgressBar();
        updateSongInfo();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape sets cover and play to 32 dp and previous and next to 28 dp; portrait sets
        // cover and play to 42 dp and lets the side buttons wrap their content.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ivCoverPlayingSong.getLayoutParams().height = UtilsLib.convertDPtoPixel(context, 32);
            ivPlayingPlay.getLayoutParams().height = UtilsLib.convertDPtoPixel(context, 32);
            ivPlayingNext.getLayoutParams().height = UtilsLib.convertDPtoPixel(context, 28);
            ivPlayingPrev.getLayoutParams().height = UtilsLib.convertDPtoPixel(context, 28);
        } else {
            ivCoverPlayingSong.getLayoutParams().height = UtilsLib.convertDPtoPixel(context, 42);
            ivPlayingPlay.getLayoutParams().height = UtilsLib.convertDPtoPixel(context, 42);
            ivPlayingNext.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ivPlayingPrev.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    private void resetProgressBar() {
        pbPlayingSong.setProgress(0);
        // A max of 100 means the progress values set later are read as percentages of the song.
        pbPlayingSong.setMax(100);
    }

    public void updateSongInfo() {
        DebugLog.loge("setPlayingSongInfo - Playing queue: " + MusicPlayer.getQueue().size());
        currentSong = MusicPlayer.getCurrentSong();
        currentDuration = 0;

        // With no usable song the bar is hidden only when the queue is empty; otherwise it keeps
        // its last content.
        if (currentSong == null || currentSong.data == null || currentSong.data.isEmpty()) {
            if (MusicPlayer.getQueue() == null || MusicPlayer.getQueue().isEmpty()) {
                setVisibility(GONE);
            }
        } else {
            try {
                // If the song's file is gone, the bar hides, MusicPlayer handles the case and the
                // method returns before the play button is updated. An exception from this check
                // is printed and the song is shown anyway.
                if (!new File(currentSong.data).exists()) {
                    setVisibility(GONE);
                    MusicPlayer.handleMissingSong();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            currentDuration = currentSong.duration;
            setVisibility(VISIBLE);
            tvPlayingSongTitle.setText(currentSong.title);
            tvPlayingSongAuthor.setText(currentSong.getArtistName());
            MusicUtils.loadSongImage(context, currentSong.data, R.drawable.ic_img_song_default, ivCoverPlayingSong);
            startProgressUpdates();
        }
        updatePlayButton();
    }

    public void updatePlayButton() {
        if (MusicPlayer.isMusicPlaying()) {
            ivPlayingPlay.setImageResource(R.drawable.ic_pause_min);
        } else {
            ivPlayingPlay.setImageResource(R.drawable.ic_play_min);
        }
    }

    public void startProgressUpdates() {
        // The handler and runnable are created once; removing before posting keeps a single
        // polling chain even when this is called repeatedly.
        if (handler == null) {
            handler = new Handler();
        }
        if (progressUpdater == null) {
            progressUpdater = new Runnable() {
                @Override
                public void run() {
                    int position = MusicPlayer.getCurrentPosition();
                    pbPlayingSong.setProgress(MusicUtils.calculatePercent(position, currentDuration));
                    // The chain stops itself once playback pauses; onPlayStateChanged and STARTED
                    // events start it again.
                    if (MusicPlayer.isMusicPlaying())
                        handler.postDelayed(this, 250);
                }
            };
        }
        handler.removeCallbacks(progressUpdater);
        handler.postDelayed(progressUpdater, 250);
    }

    @OnClick(R.id.iv_playing_play)
    void onPlay() {
        MusicPlayer.togglePlayPause();
    }

    @OnClick(R.id.iv_playing_next)
    void onPlayNext() {
        MusicPlayer.playNext();
    }

    @OnClick(R.id.iv_playing_prev)
    void onPlayPrev() {
        MusicPlayer.playPrevious();
    }

    @OnClick(R.id.rl_home_player_container)
    void onOpenPlayerScreen() {
        Intent intent = new Intent(context, PlayerActivity.class);
        ((Activity) context).startActivityForResult(intent, 12);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlaybackEvent event) {
        // The three start-up states refresh the cached song; STARTED also restarts polling and the
        // play icon, and COMPLETED rebuilds the whole bar.
        if (event.getState() == PlayerState.PREPARING || event.getState() == PlayerState.PREPARED || event.getState() == PlayerState.STARTED) {
            currentSong = MusicPlayer.getCurrentSong();
        }

        if (event.getState() == PlayerState.STARTED) {
            startProgressUpdates();
            updatePlayButton();
        } else if (event.getState() == PlayerState.COMPLETED) {
            updateSongInfo();
        }
    }

    @Override
    public void release() {
        EventBus.getDefault().unregister(this);
        // Stopping the polling chain keeps it from touching the views after release.
        if (handler != null) handler.removeCallbacks(progressUpdater);
        super.release();
    }

    @Override
    public void onServiceConnected() {
        DebugLog.logd("onServiceConnected");
        updateSongInfo();
    }

    @Override
    public void onServiceDisconnected() {
        DebugLog.logd("onServiceDisconnected");
    }

    @Override
    public void onQueueChanged() {
        DebugLog.logd("onQueueChanged");
        updateSongInfo();
    }

    @Override
    public void onPlayingMetaChanged() {
        DebugLog.logd("onPlayingMetaChanged");
        updateSongInfo();
    }

    @Override
    public void onPlayStateChanged() {
        DebugLog.logd("onPlayStateChanged");
        updatePlayButton();
        startProgressUpdates();
    }

    @Override
    public void onRepeatModeChanged() {
        DebugLog.logd("onRepeatModeChanged");
    }

    @Override
    public void onShuffleModeChanged() {
        DebugLog.logd("onShuffleModeChanged");
    }

    @Override
    public void onMediaStoreChanged() {
        DebugLog.logd("onMediaStoreChanged");
        updateSongInfo();
    }
}
