/*
 * Music player panel shown inside the lock-screen overlay. The constructor posts a bind to the
 * player service after 500 ms. initView inflates the layout, binds views and click handlers with
 * ButterKnife, shows a loading state and registers for player broadcasts. refreshSong fills the
 * title, artist, cover and controls from the saved current song when the player queue is not
 * empty. It runs again on service connection and on meta, play-state and queue broadcasts. While
 * music plays, a 250 ms loop updates the position. Clicks go straight to MusicPlayer. release
 * undoes the binding, pending posts and receiver, and LockScreenService calls it from onDestroy.
 */
package com.obralix.music.ui.lockscreen;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.music.nicatsoftpro.R;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.base.view.BaseView;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.ui.player.fragments.playing.PlayingAdapter;
import com.obralix.music.ui.settings.LocaleContextWrapper;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;

public class LockScreenView extends BaseView implements ServiceConnection {


    /**
     * Set in initView from getContext. It is used for preferences, the broadcast receiver and
     * starting the activity.
     */
    private Context context;
    private Unbinder unbinder;
    private PlayingAdapter playlistAdapter;
    /**
     * The token from bindService, handed back in release. It stays null until bindRunnable has
     * run.
     */
    private MusicPlayer.PlayerConnection playerConnection;
    private Handler progressHandler = new Handler();
    /**
     * Kept as a field so release can cancel the bind if it has not run yet.
     */
    private Runnable bindRunnable;
    /**
     * A separate handler for hiding the message text. Clearing it cannot cancel the bind or the
     * progress posts on progressHandler.
     */
    private Handler messageHandler = new Handler();
    private String pendingMessage = "";
    private View rootView;
    private Song currentSong;

    /**
     * Same unit as MusicPlayer.getCurrentPosition. It is used as the full mark when working out
     * the progress bar value.
     */
    private long songDuration;
    /**
     * Guards against a second registration and lets release unregister only when registered.
     */
    private boolean receiverRegistered;
    private PlayStateReceiver playStateReceiver;
    private LockScreenCallback unlockListener;

    @BindView(R.id.ll_control_music)
    LinearLayout llControlMusic;
    @BindView(R.id.rv_list_song)
    RecyclerView rvListSong;
    @BindView(R.id.pb_playing_song)
    ProgressBar pbPlayingSong;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.msg_no_song)
    TextView msgNoSong;
    @BindView(R.id.fr_lock_screen)
    FrameLayout frLockScreen;
    @BindView(R.id.tv_song_title)
    TextView tvSongTitle;
    @BindView(R.id.tv_author)
    TextView tvSongArtist;
    @BindView(R.id.startTime)
    TextView tvPosition;
    @BindView(R.id.endTime)
    TextView tvDuration;
    @BindView(R.id.tvMessage)
    TextView tvMessage;
    @BindView(R.id.iv_cover)
    ImageView ivCover;
    @BindView(R.id.iv_shuffle)
    AppCompatImageView ivShuffle;
    @BindView(R.id.iv_play)
    AppCompatImageView ivPlay;
    @BindView(R.id.iv_repeat)
    AppCompatImageView ivRepeat;
    @BindView(R.id.sb_volume)
    SeekBar sbVolume;

    /**
     * Shows the default text for positions under 1000 and the formatted time otherwise. It
     * reschedules itself only while music plays. After a pause the loop ends, and
     * startProgressUpdates restarts it on the next play-state refresh.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            int progress = MusicPlayer.getCurrentPosition();
            if (progress < 1000) {
                tvPosition.setText(R.string.default_position);
            } else {
                tvPosition.setText(MusicUtils.formatDuration(progress));
            }
            pbPlayingSong.setProgress(MusicUtils.calculatePercent(progress, songDuration));
            if (MusicPlayer.isMusicPlaying()) {
                progressHandler.postDelayed(this, 250);
            }
        }
    };

    public LockScreenView(Context context, LockScreenCallback unlockListener) {
        super(context);
        this.unlockListener = unlockListener;

        // Bind to the player service after a short delay
        bindRunnable = () -> playerConnection = MusicPlayer.bindService(context, LockScreenView.this);
        progressHandler.postDelayed(bindRunnable, 500);
    }

    @Override
    public void initView() {
        context = getContext();
        LocaleContextWrapper.wrapSavedLocale(context);
        // Inflated without a parent and added below, so this view is the parent. ButterKnife then
        // binds the annotated fields and click methods against rootView.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_lock_screen, null, false);
        unbinder = ButterKnife.bind(this, rootView);
        addView(rootView);
        // Can fill the panel at once from the saved song if the queue is already available;
        // otherwise the spinner stays until the service connects.
        showLoading();
        registerPlayStateReceiver();
    }

    public void showLoading() {
        DebugLog.loge("");
        progressBar.setVisibility(View.VISIBLE);
        msgNoSong.setVisibility(View.GONE);
        llControlMusic.setVisibility(View.GONE);
        pbPlayingSong.setProgress(0);
        pbPlayingSong.setMax(100);
        refreshSong();
    }

    /**
     * The UI is filled only when a saved song exists, views are bound and the queue is non-empty;
     * otherwise the loading state stays. Empty-state handling runs only once the service is
     * connected, so before that the spinner remains. Any exception is printed and the refresh is
     * dropped.
     */
    private void refreshSong() {
        try {
            currentSong = AppPreferences.getCurrentSong(context);
            if (currentSong != null && unbinder != null && MusicPlayer.getQueue() != null && !MusicPlayer.getQueue().isEmpty()) {
                songDuration = currentSong.duration;
                tvSongTitle.setText(currentSong.title);
                // Selecting a TextView is what starts a marquee scroll when the view is set up for
                // one.
                tvSongTitle.setSelected(true);
                tvSongArtist.setText(currentSong.artistName);
                tvDuration.setText(MusicUtils.formatDuration(songDuration));
                MusicUtils.loadSongImage(context, currentSong.data,
                        R.drawable.ic_img_song_default, ivCover);
                if (playlistAdapter != null) {
                    playlistAdapter.notifyDataSetChanged();
                }
                refreshControls();
                startProgressUpdates();
                progressBar.setVisibility(View.GONE);
                msgNoSong.setVisibility(View.GONE);
                llControlMusic.setVisibility(View.VISIBLE);
            }
            if (MusicPlayer.isServiceConnected()) {
                updateEmptyState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides the spinner and shows either the no-song message or the controls, based only on
     * whether the queue is null or empty.
     */
    public void updateEmptyState() {
        if (unbinder != null) {
            progressBar.setVisibility(View.GONE);
            if (MusicPlayer.getQueue() == null || MusicPlayer.getQueue().isEmpty()) {
                msgNoSong.setVisibility(View.VISIBLE);
                llControlMusic.setVisibility(View.GONE);
            } else {
                msgNoSong.setVisibility(View.GONE);
                llControlMusic.setVisibility(View.VISIBLE);
            }
        }

    }

    private void refreshControls() {
        if (MusicPlayer.isMusicPlaying()) {
            ivPlay.setImageResource(R.drawable.pause);
        } else {
            ivPlay.setImageResource(R.drawable.play);
        }
        refreshShuffleIcon();
        refreshRepeatIcon();
    }

    private void refreshShuffleIcon() {
        // Mode 1 counts as active. Any other value shows the inactive icon.
        if (MusicPlayer.getShuffleMode() == 1) {
            ivShuffle.setImageResource(R.drawable.shuffle_active);
        } else {
            ivShuffle.setImageResource(R.drawable.shuffle);
        }
    }

    private void refreshRepeatIcon() {
        // 0 is off, 1 repeats and 2 repeats once. Any other value leaves the icon as it was.
        int repeatMode = MusicPlayer.getRepeatState();
        if (repeatMode == 0) {
            ivRepeat.setImageResource(R.drawable.repeat_off);
        } else if (repeatMode == 1) {
            ivRepeat.setImageResource(R.drawable.repeat);
        } else if (repeatMode == 2) {
            ivRepeat.setImageResource(R.drawable.repeat_once);
        }
    }

    /**
     * The action strings must match the ones the player sends. The flag keeps a second call from
     * registering the receiver again.
     */
    public void registerPlayStateReceiver() {
        if (!receiverRegistered) {
            playStateReceiver = new PlayStateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.obralix.music.mp3.mp3playerpro.playstatechanged");
            intentFilter.addAction("com.obralix.music.mp3.mp3playerpro.shufflemodechanged");
            intentFilter.addAction("com.obralix.music.mp3.mp3playerpro.repeatmodechanged");
            intentFilter.addAction("com.obralix.music.mp3.mp3playerpro.metachanged");
            intentFilter.addAction("com.obralix.music.mp3.mp3playerpro.queuechanged");
            intentFilter.addAction("com.obralix.music.mp3.mp3playerpro.mediastorechanged");
            context.registerReceiver(playStateReceiver, intentFilter);
            receiverRegistered = true;
        }
    }

    public void startProgressUpdates() {
        if (progressHandler == null) {
            progressHandler = new Handler();
        }
        // Removing first keeps a single loop running, so repeated refreshSong calls do not stack
        // extra progress updates.
        progressHandler.removeCallbacks(progressRunnable);
        progressHandler.postDelayed(progressRunnable, 250);
    }

    @OnClick(R.id.iv_play)
    void onPlay() {
        if (MusicPlayer.isMusicPlaying()) {
            MusicPlayer.pause();
        } else {
            MusicPlayer.play();
        }
    }

    @OnClick(R.id.iv_prev)
    void onPlayPrevSong() {
        // At the first song with repeat off, a message shows for 4 s instead of going back.
        // Earlier hide posts are cleared first, so an older one cannot cut the new message short.
        if (MusicPlayer.isAtFirstSong() && MusicPlayer.getRepeatState() == 0) {
            messageHandler.removeCallbacksAndMessages(null);
            tvMessage.setText(R.string.msg_first_song);
            tvMessage.setVisibility(View.VISIBLE);
            messageHandler.postDelayed(() -> {
                // Unbinding sets the bound fields to null, so the delayed hide checks before
                // touching the view.
                if (tvMessage != null) {
                    tvMessage.setVisibility(View.INVISIBLE);
                }
            }, 4000);
        } else {
            MusicPlayer.playPrevious();
        }
    }

    @OnClick(R.id.iv_next)
    void onPlayNextSong() {
        // The same 4 s message logic as onPlayPrevSong, shown at the last song when repeat is off.
        if (MusicPlayer.isLastSong() && MusicPlayer.getRepeatState() == 0) {
            messageHandler.removeCallbacksAndMessages(null);
            tvMessage.setText(R.string.msg_last_song);
            tvMessage.setVisibility(View.VISIBLE);
            messageHandler.postDelayed(() -> {
                if (tvMessage != null) {
                    tvMessage.setVisibility(View.INVISIBLE);
                }
            }, 4000);
        } else {
            MusicPlayer.playNext();
        }
    }

    @OnClick(R.id.iv_shuffle)
    void onSetShuffleMode() {
        // The shuffle icon changes later, when the player's shufflemodechanged broadcast arrives,
        // not here.
        MusicPlayer.cycleShuffleMode();
    }

    @OnClick(R.id.iv_repeat)
    void onSetRepeatMode() {
        MusicPlayer.cycleRepeatMode();
    }

    @OnClick(R.id.fr_lock_screen)
    void onUnlockAndOpenApp() {
        if (unlockListener != null) {
            unlockListener.onLockScreenChanged();
        }
        new Handler().postDelayed(() -> {
            Intent i = new Intent(context, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(i);
        }, 250);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        refreshSong();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressRunnable);
        }
    }

    @Override
    public void release() {
        super.release();
        unbinder.unbind();
        MusicPlayer.unbindService(playerConnection);
        if (progressHandler != null) {
            progressHandler.removeCallbacks(bindRunnable);
            progressHandler.removeCallbacks(progressRunnable);
        }
        if (receiverRegistered) {
            context.unregisterReceiver(playStateReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Meta, play-state and queue changes trigger a full refresh, and a queue change also rechecks
     * the empty state. Repeat and shuffle changes update only their icon. Media store changes are
     * received but ignored.
     */
    private class PlayStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            switch (action) {
                case "com.obralix.music.mp3.mp3playerpro.metachanged":
                    refreshSong();
                    break;
                case "com.obralix.music.mp3.mp3playerpro.playstatechanged":
                    refreshSong();
                    break;
                case "com.obralix.music.mp3.mp3playerpro.repeatmodechanged":
                    refreshRepeatIcon();
                    break;
                case "com.obralix.music.mp3.mp3playerpro.shufflemodechanged":
                    refreshShuffleIcon();
                    break;
                case "com.obralix.music.mp3.mp3playerpro.mediastorechanged":
                    break;
                case "com.obralix.music.mp3.mp3playerpro.queuechanged":
                    refreshSong();
                    updateEmptyState();
                    break;
            }
        }
    }
}
