/*
 * Binds the mini player's views from a source layout into a PlayerSongView and wires its play,
 * next, previous and container clicks to the matching methods on that view. Each clickable view is
 * also kept in a field here so that unbind can clear its listener. unbind then clears every bound
 * field on the target and may be called only once.
 */
package com.obralix.music.ui.main;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.music.nicatsoftpro.R;
import com.obralix.music.ui.custom.CircleImageView;

public class PlayerSongView_ViewBinding implements Unbinder {
    /**
     * Null after unbind; the check at the start of unbind uses this to detect a second call.
     */
    private PlayerSongView target;

    /**
     * Views that hold click listeners, kept only so unbind can remove them.
     */
    private View viewPlayingPlay;
    private View viewPlayingNext;
    private View viewPlayingPrev;
    private View viewPlayerContainer;

    public PlayerSongView_ViewBinding(PlayerSongView target, View source) {
        this.target = target;

        View view;
        // A required view that is missing from the layout or has another type fails here, with the
        // field named in the message.
        target.pbPlayingSong = Utils.findRequiredViewAsType(source, R.id.pb_playing_song, "field 'pbPlayingSong'", ProgressBar.class);
        target.ivCoverPlayingSong = Utils.findRequiredViewAsType(source, R.id.iv_cover_playing_song, "field 'ivCoverPlayingSong'", CircleImageView.class);
        target.tvPlayingSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_playing_song_title, "field 'tvPlayingSongTitle'", TextView.class);
        target.tvPlayingSongAuthor = Utils.findRequiredViewAsType(source, R.id.tv_playing_song_author, "field 'tvPlayingSongAuthor'", TextView.class);
        target.pbProgressbar = Utils.findRequiredViewAsType(source, R.id.pb_progressbar, "field 'pbProgressbar'", ProgressBar.class);
        view = Utils.findRequiredView(source, R.id.iv_playing_play, "field 'ivPlayingPlay' and method 'onPlay'");
        target.ivPlayingPlay = Utils.castView(view, R.id.iv_playing_play, "field 'ivPlayingPlay'", AppCompatImageView.class);
        viewPlayingPlay = view;
        // The debouncing listener ignores repeated clicks that arrive back to back, so one tap
        // sends a single onPlay.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onPlay();
            }
        });
        // Next and previous follow the same pattern: the view is set as a field on the target and
        // also kept here as a click view.
        view = Utils.findRequiredView(source, R.id.iv_playing_next, "field 'ivPlayingNext' and method 'onPlayNext'");
        target.ivPlayingNext = Utils.castView(view, R.id.iv_playing_next, "field 'ivPlayingNext'", AppCompatImageView.class);
        viewPlayingNext = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onPlayNext();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_playing_prev, "field 'ivPlayingPrev' and method 'onPlayPrev'");
        target.ivPlayingPrev = Utils.castView(view, R.id.iv_playing_prev, "field 'ivPlayingPrev'", AppCompatImageView.class);
        viewPlayingPrev = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onPlayPrev();
            }
        });
        // The container is bound only for its click, which opens the full player screen; no field
        // on the target receives it.
        view = Utils.findRequiredView(source, R.id.rl_home_player_container, "method 'onOpenPlayerScreen'");
        viewPlayerContainer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onOpenPlayerScreen();
            }
        });
    }

    @Override
    public void unbind() {
        PlayerSongView target = this.target;
        // A second unbind fails instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pbPlayingSong = null;
        target.ivCoverPlayingSong = null;
        target.tvPlayingSongTitle = null;
        target.tvPlayingSongAuthor = null;
        target.pbProgressbar = null;
        target.ivPlayingPlay = null;
        target.ivPlayingNext = null;
        target.ivPlayingPrev = null;

        // Listeners are removed so the views no longer hold a reference to the old target.
        viewPlayingPlay.setOnClickListener(null);
        viewPlayingPlay = null;
        viewPlayingNext.setOnClickListener(null);
        viewPlayingNext = null;
        viewPlayingPrev.setOnClickListener(null);
        viewPlayingPrev = null;
        viewPlayerContainer.setOnClickListener(null);
        viewPlayerContainer = null;
    }
}
