/*
 * Binds the views of a LockScreenView. The constructor looks up each required view by id in the
 * source hierarchy, stores it in the target's fields and attaches click listeners that forward to
 * the target's handler methods. Six clickable views are also kept in this object's own fields, so
 * unbind can detach their listeners. unbind nulls every field and listener it set, and calling it
 * a second time throws.
 */
package com.obralix.music.ui.lockscreen;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.music.nicatsoftpro.R;

public class LockScreenView_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null here is how a repeated unbind is detected.
     */
    private LockScreenView target;

    /**
     * Clickable views held here so unbind can remove their listeners, including prev and next,
     * which have no field on the target.
     */
    private View viewShuffle;
    private View viewPlay;
    private View viewRepeat;
    private View viewLockScreen;
    private View viewPrev;
    private View viewNext;

    /**
     * Every id looked up must exist in source. The required-view lookups throw
     * IllegalStateException if one is missing, and the quoted text names the field or method in
     * that message.
     */
    public LockScreenView_ViewBinding(final LockScreenView target, View source) {
        this.target = target;

        View view;
        target.msgNoSong = Utils.findRequiredViewAsType(source, R.id.msg_no_song, "field 'msgNoSong'", TextView.class);
        target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
        target.tvSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_song_title, "field 'tvSongTitle'", TextView.class);
        target.tvSongArtist = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'tvSongArtist'", TextView.class);
        // The position and duration labels come from the ids startTime and endTime.
        target.tvPosition = Utils.findRequiredViewAsType(source, R.id.startTime, "field 'tvPosition'", TextView.class);
        target.pbPlayingSong = Utils.findRequiredViewAsType(source, R.id.pb_playing_song, "field 'pbPlayingSong'", ProgressBar.class);
        target.tvDuration = Utils.findRequiredViewAsType(source, R.id.endTime, "field 'tvDuration'", TextView.class);
        target.rvListSong = Utils.findRequiredViewAsType(source, R.id.rv_list_song, "field 'rvListSong'", RecyclerView.class);
        // For views that are both a field and a click target, the view is found once and then
        // cast. The same View object serves the typed field and the listener.
        view = Utils.findRequiredView(source, R.id.iv_shuffle, "field 'ivShuffle' and method 'onSetShuffleMode'");
        target.ivShuffle = Utils.castView(view, R.id.iv_shuffle, "field 'ivShuffle'", AppCompatImageView.class);
        viewShuffle = view;
        // The debouncing listener drops a click that arrives while an earlier click is still
        // pending, so a quick double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSetShuffleMode();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_play, "field 'ivPlay' and method 'onPlay'");
        target.ivPlay = Utils.castView(view, R.id.iv_play, "field 'ivPlay'", AppCompatImageView.class);
        viewPlay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlay();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_repeat, "field 'ivRepeat' and method 'onSetRepeatMode'");
        target.ivRepeat = Utils.castView(view, R.id.iv_repeat, "field 'ivRepeat'", AppCompatImageView.class);
        viewRepeat = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSetRepeatMode();
            }
        });
        target.sbVolume = Utils.findRequiredViewAsType(source, R.id.sb_volume, "field 'sbVolume'", SeekBar.class);
        // The whole lock-screen frame is clickable and forwards to onUnlockAndOpenApp.
        view = Utils.findRequiredView(source, R.id.fr_lock_screen, "field 'frLockScreen' and method 'onUnlockAndOpenApp'");
        target.frLockScreen = Utils.castView(view, R.id.fr_lock_screen, "field 'frLockScreen'", FrameLayout.class);
        viewLockScreen = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onUnlockAndOpenApp();
            }
        });
        target.llControlMusic = Utils.findRequiredViewAsType(source, R.id.ll_control_music, "field 'llControlMusic'", LinearLayout.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'tvMessage'", TextView.class);
        // Only a click handler is bound here; the target has no field for the previous or next
        // buttons.
        view = Utils.findRequiredView(source, R.id.iv_prev, "method 'onPlayPrevSong'");
        viewPrev = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlayPrevSong();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_next, "method 'onPlayNextSong'");
        viewNext = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlayNextSong();
            }
        });
    }

    @Override
    public void unbind() {
        LockScreenView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the views are released, so the guard above rejects any later call.
        this.target = null;

        target.msgNoSong = null;
        target.ivCover = null;
        target.tvSongTitle = null;
        target.tvSongArtist = null;
        target.tvPosition = null;
        target.pbPlayingSong = null;
        target.tvDuration = null;
        target.rvListSong = null;
        target.ivShuffle = null;
        target.ivPlay = null;
        target.ivRepeat = null;
        target.sbVolume = null;
        target.frLockScreen = null;
        target.llControlMusic = null;
        target.progressBar = null;
        target.tvMessage = null;

        // Removing the listeners drops the anonymous classes that hold the target, so the views no
        // longer keep it reachable.
        viewShuffle.setOnClickListener(null);
        viewShuffle = null;
        viewPlay.setOnClickListener(null);
        viewPlay = null;
        viewRepeat.setOnClickListener(null);
        viewRepeat = null;
        viewLockScreen.setOnClickListener(null);
        viewLockScreen = null;
        viewPrev.setOnClickListener(null);
        viewPrev = null;
        viewNext.setOnClickListener(null);
        viewNext = null;
    }
}
