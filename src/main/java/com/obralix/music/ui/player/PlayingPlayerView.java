/*
 * Drives the now-playing panel: song title, artist, elapsed and total time, a seek bar, and
 * buttons for play, favorite, shuffle, repeat, previous, next and add to playlist. initView
 * inflates the controls, binds them, registers with EventBus, loads the DAO helper and only then
 * runs setupControls, which calls refreshSongInfo, so the views and DAO must exist before any
 * refresh. Player-service callbacks and playback events re-read the current song from MusicPlayer
 * and redraw the buttons. A Handler re-posts progressUpdater every 250 ms while music plays.
 * onDestroyView unregisters from EventBus and drops the pending tick.
 */
package com.obralix.music.ui.player;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.music.nicatsoftpro.R;
import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MusicEvent;
import com.obralix.music.events.PlaybackEvent;
import com.obralix.music.state.PlayerState;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.pservices.listener.PlayerListener;
import com.obralix.music.ui.base.view.BaseView;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayingPlayerView extends BaseView implements PlayerListener {
    @BindView(R.id.tv_song_title)
    TextView tvSongTitle;
    @BindView(R.id.ll_song_title)
    LinearLayout llSongTitle;
    @BindView(R.id.tv_song_artist)
    TextView tvSongArtist;
    @BindView(R.id.ll_song_artist)
    LinearLayout llSongArtist;
    @BindView(R.id.rl_song_info)
    LinearLayout rlSongInfo;
    @BindView(R.id.tv_position)
    TextView tvPosition;
    @BindView(R.id.sb_progress)
    SeekBar sbProgress;
    @BindView(R.id.tv_duration)
    TextView tvDuration;
    @BindView(R.id.rl_progress)
    RelativeLayout rlProgress;
    @BindView(R.id.ib_play)
    ImageButton ibPlay;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.ib_favorite)
    ImageView ibFavorite;
    @BindView(R.id.ib_shuffle)
    ImageView ibShuffle;
    @BindView(R.id.ib_repeat)
    ImageView ibRepeat;
    @BindView(R.id.ib_add_song_to_playlist)
    ImageView ivAddSongToPlaylist;
    @BindView(R.id.rl_control_music)
    RelativeLayout rlControlMusic;

    private GreenDAOHelper daoHelper;
    /**
     * Last song read from MusicPlayer. While it is null the favorite click does nothing and
     * refreshSongInfo leaves the screen as it was.
     */
    private Song currentSong;
    private Context context;
    private View controlsView;
    /**
     * Denominator for the seek bar percent. It is only updated when refreshSongInfo finds a song,
     * so it keeps the previous song's value otherwise.
     */
    private long currentDuration;

    public PlayingPlayerView(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        context = getBaseActivity();
        // Inflated with no parent and then added as a child, so the controls live inside this
        // view.
        controlsView = LayoutInflater.from(context).inflate(R.layout.subview_playing_player_controls, null);
        addView(controlsView);
        // Binding must come after inflation and before setupControls, because setupControls
        // touches the bound views at once.
        ButterKnife.bind(this, controlsView);
        // Pairs with the unregister in onDestroyView; the two @Subscribe methods only receive
        // events between these calls.
        EventBus.getDefault().register(this);
        daoHelper = DatabaseManager.getInstance().getDaoHelper();

        setupControls();
    }

    private void setupControls() {
        progressBar.getIndeterminateDrawable().setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.MULTIPLY);
        sbProgress.getThumb().setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.green_common), PorterDuff.Mode.SRC_IN);
        sbProgress.setProgress(0);
        // The seek bar is a percentage from 0 to 100, not milliseconds. The listener below and
        // calculatePercent both rely on that scale.
        sbProgress.setMax(100);

        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is false for the updater's own setProgress calls, so only a drag by the
                // user causes a seek.
                if (fromUser) {
                     /* calculating the new position of time from % width */
                    int pos = progress * MusicPlayer.getDuration() / 100;
                    MusicPlayer.seekTo(pos);
                    tvPosition.setText(MusicUtils.formatDuration(pos));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        refreshSongInfo();
    }

    private void refreshSongInfo() {
        // With no current song, nothing below runs: text, buttons and progress updates stay as
        // they were.
        currentSong = MusicPlayer.getCurrentSong();

        if (currentSong != null) {
            currentDuration = currentSong.duration;
            tvSongTitle.setText(currentSong.title);
            tvSongTitle.setSelected(true);
            tvSongArtist.setText(currentSong.artistName);
            tvDuration.setText(MusicUtils.formatDuration(currentDuration));

            refreshButtons();
            startProgressUpdates();
        }
    }

    private void refreshButtons() {
        // favorite
        if (currentSong != null && currentSong.getId() != null && daoHelper.isExistSongInFavorites(currentSong.getId())) {
            ibFavorite.setImageResource(R.drawable.ic_favorite_active);
        } else {
            ibFavorite.setImageResource(R.drawable.ic_favorite);
        }

        // play button
        if (MusicPlayer.isMusicPlaying()) {
            ibPlay.setImageResource(R.drawable.ic_pause_max);
        } else {
            ibPlay.setImageResource(R.drawable.ic_play_max);
        }

        // shuffle
        if (MusicPlayer.getShuffleMode() == 1) {
            ibShuffle.setImageResource(R.drawable.ic_shuffter_sel);
        } else {
            ibShuffle.setImageResource(R.drawable.ic_no_shuffter);
        }

        // repeat mode: 0 = off, 1 = all, 2 = one
        int repeatMode = MusicPlayer.getRepeatState();

        // A value outside 0 to 2 leaves the icon as it was.
        if (repeatMode == 0) {
            ibRepeat.setImageResource(R.drawable.ic_no_repeat);
        } else if (repeatMode == 1) {
            ibRepeat.setImageResource(R.drawable.ic_repeat_all);
        } else if (repeatMode == 2) {
            ibRepeat.setImageResource(R.drawable.ic_repeat_one);
        }
    }

    public void startProgressUpdates() {
        // If this runs while the field is still unset, a handler is created on demand here.
        if (handler == null)
            handler = new Handler();
        // Removing first keeps at most one tick pending, so repeated calls from refreshSongInfo
        // and onMusicEvent don't start parallel loops.
        handler.removeCallbacks(progressUpdater);
        handler.postDelayed(progressUpdater, 250);
    }

    private Handler handler = new Handler();
    /**
     * Each tick reads the position from MusicPlayer, shows it as text, sets the seek bar to its
     * percent of currentDuration, then schedules the next tick. The loop ends by itself once
     * playback stops, and startProgressUpdates must be called to restart it.
     */
    private java.lang.Runnable progressUpdater = new java.lang.Runnable() {
        public void run() {
            int position = MusicPlayer.getCurrentPosition();

            // Positions under one second show the default position string rather than a formatted
            // time.
            if (position < 1000) {
                tvPosition.setText(R.string.default_position);
            } else {
                tvPosition.setText(MusicUtils.formatDuration(position));
            }
            sbProgress.setProgress(MusicUtils.calculatePercent(position, currentDuration));

            // Not re-posting when paused is what stops the loop; a later STARTED event or refresh
            // posts it again.
            if (MusicPlayer.isMusicPlaying()) {
                handler.postDelayed(this, 250);
            }
        }
    };

    @Override
    public void onServiceConnected() {
        DebugLog.logd("onServiceConnected");
        // Refreshing on connect also restarts the progress loop once the player can be queried.
        refreshSongInfo();
    }

    @Override
    public void onServiceDisconnected() {
        DebugLog.logd("onServiceDisconnected");
        try {
            // Stops further ticks from querying the player after the service has gone.
            handler.removeCallbacks(progressUpdater);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    @Override
    public void onQueueChanged() {
        DebugLog.logd("onQueueChanged");
        refreshSongInfo();
    }

    @Override
    public void onPlayingMetaChanged() {
        DebugLog.logd("onPlayingMetaChanged");
        refreshSongInfo();
    }

    @Override
    public void onPlayStateChanged() {
        DebugLog.logd("onPlayStateChanged");
        refreshSongInfo();
    }

    @Override
    public void onRepeatModeChanged() {
        DebugLog.logd("onRepeatModeChanged");
        int repeatMode = MusicPlayer.getRepeatState();

        // Same 0, 1, 2 mapping as refreshButtons; other values leave the icon unchanged.
        if (repeatMode == 0) {
            ibRepeat.setImageResource(R.drawable.ic_no_repeat);
        } else if (repeatMode == 1) {
            ibRepeat.setImageResource(R.drawable.ic_repeat_all);
        } else if (repeatMode == 2) {
            ibRepeat.setImageResource(R.drawable.ic_repeat_one);
        }
    }

    @Override
    public void onShuffleModeChanged() {
        DebugLog.logd("onShuffleModeChanged");

        boolean isShuffle = MusicPlayer.getShuffleMode() == 1;

        if (isShuffle)
            ibShuffle.setImageResource(R.drawable.ic_shuffter_sel);
        else
            ibShuffle.setImageResource(R.drawable.ic_no_shuffter);
    }

    public void onBufferingChanged() {

    }

    /**
     * The icon flips before the data changes. Removal goes through the DAO directly and shows a
     * toast, while adding is handed to MusicPlayer.addToFavorites.
     */
    @OnClick(R.id.ib_favorite)
    void onFavoriteCurrentSong() {
        if (currentSong == null) return;
        if (daoHelper.isExistSongInFavorites(currentSong.getId())) {
            ibFavorite.setImageResource(R.drawable.ic_favorite);
            daoHelper.removeSongOutFavorite(currentSong.getId());
            MusicUtils.showToast(context, R.string.msg_removed_song_to_favorite);
        } else {
            ibFavorite.setImageResource(R.drawable.ic_favorite_active);
            MusicPlayer.addToFavorites(currentSong);
        }
    }

    @OnClick(R.id.ib_shuffle)
    void onSetShuffleMode() {
        // Only asks the player to change mode; the icon is redrawn by onShuffleModeChanged or
        // refreshButtons, not here.
        MusicPlayer.cycleShuffleMode();
    }

    @OnClick(R.id.ib_repeat)
    void onSetRepeatMode() {
        MusicPlayer.cycleRepeatMode();
    }

    @OnClick(R.id.ib_add_song_to_playlist)
    void onAddSongToPlaylist() {
        // Only a PlayerActivity host can add to a playlist; under any other activity the click
        // does nothing. The button itself is passed along.
        if (getBaseActivity() instanceof PlayerActivity) {
            ((PlayerActivity) getBaseActivity()).addToPlaylist(ivAddSongToPlaylist);
        }
    }

    @OnClick(R.id.ib_prev)
    void onPlayPrevSong() {
        MusicPlayer.playPrevious();
    }

    @OnClick(R.id.ib_next)
    void onPlayNextSong() {
        MusicPlayer.playNext();
    }

    @OnClick(R.id.ib_play)
    void onPlayCurrentSong() {
        // Chooses pause or play from the live state. The play icon is not changed here but on the
        // next refresh.
        if (MusicPlayer.isMusicPlaying()) {
            MusicPlayer.pause();
        } else {
            MusicPlayer.play();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicEvent(PlaybackEvent event) {
        // These three states only update currentSong. Title, buttons and currentDuration wait for
        // a full refresh.
        if (event.getState() == PlayerState.PREPARING
                || event.getState() == PlayerState.PREPARED
                || event.getState() == PlayerState.STARTED) {
            currentSong = MusicPlayer.getCurrentSong();
        }

        // STARTED restarts the tick loop that stopped when playback paused. COMPLETED redraws
        // everything from the player's current song.
        if (event.getState() == PlayerState.STARTED) {
            startProgressUpdates();
        } else if (event.getState() == PlayerState.COMPLETED) {
            refreshSongInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MusicEvent event) {
        // Only PLAYLIST_CHANGED matters here, since favorites membership may change; the favorite
        // icon is re-checked against the DAO.
        if (event.getType() == EventType.PLAYLIST_CHANGED) {
            if (currentSong != null && daoHelper.isExistSongInFavorites(currentSong.getId())) {
                ibFavorite.setImageResource(R.drawable.ic_favorite_active);
            } else {
                ibFavorite.setImageResource(R.drawable.ic_favorite);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, no events or progress ticks reach the torn-down view.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(progressUpdater);
    }
}
