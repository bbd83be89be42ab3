/*
 * Binds PlayingPlayerView's annotated fields to views found under a source view and wires seven
 * click handlers to its methods. The constructor looks up each id and fails if a view is missing
 * or of the wrong type; the quoted labels name the field or method in that failure message. Each
 * clickable view is also kept in a field here so unbind can detach its listener. unbind nulls the
 * target's fields and listeners and may run only once per binding.
 */
package com.obralix.music.ui.player;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.music.nicatsoftpro.R;

public class PlayingPlayerView_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private PlayingPlayerView target;

  /**
   * The clickable views are kept only so unbind can remove their listeners.
   */
  private View playView;

  private View favoriteView;

  private View shuffleView;

  private View repeatView;

  private View addToPlaylistView;

  private View prevView;

  private View nextView;

  public PlayingPlayerView_ViewBinding(PlayingPlayerView target, View source) {
    this.target = target;

    // Temporary reused for each view that needs both a typed field and a click listener.
    View view;
    target.tvSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_song_title, "field 'tvSongTitle'", TextView.class);
    target.llSongTitle = Utils.findRequiredViewAsType(source, R.id.ll_song_title, "field 'llSongTitle'", LinearLayout.class);
    target.tvSongArtist = Utils.findRequiredViewAsType(source, R.id.tv_song_artist, "field 'tvSongArtist'", TextView.class);
    target.llSongArtist = Utils.findRequiredViewAsType(source, R.id.ll_song_artist, "field 'llSongArtist'", LinearLayout.class);
    target.rlSongInfo = Utils.findRequiredViewAsType(source, R.id.rl_song_info, "field 'rlSongInfo'", LinearLayout.class);
    target.tvPosition = Utils.findRequiredViewAsType(source, R.id.tv_position, "field 'tvPosition'", TextView.class);
    target.sbProgress = Utils.findRequiredViewAsType(source, R.id.sb_progress, "field 'sbProgress'", SeekBar.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tvDuration'", TextView.class);
    target.rlProgress = Utils.findRequiredViewAsType(source, R.id.rl_progress, "field 'rlProgress'", RelativeLayout.class);
    // The view is fetched untyped first, because it serves both as the listener host and, after
    // the cast, as the typed field.
    view = Utils.findRequiredView(source, R.id.ib_play, "field 'ibPlay' and method 'onPlayCurrentSong'");
    target.ibPlay = Utils.castView(view, R.id.ib_play, "field 'ibPlay'", ImageButton.class);
    playView = view;
    // Butterknife's debouncing listener drops extra clicks that arrive in quick succession, so a
    // fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayCurrentSong();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.ib_favorite, "field 'ibFavorite' and method 'onFavoriteCurrentSong'");
    target.ibFavorite = Utils.castView(view, R.id.ib_favorite, "field 'ibFavorite'", ImageView.class);
    favoriteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFavoriteCurrentSong();
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_shuffle, "field 'ibShuffle' and method 'onSetShuffleMode'");
    target.ibShuffle = Utils.castView(view, R.id.ib_shuffle, "field 'ibShuffle'", ImageView.class);
    shuffleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSetShuffleMode();
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_repeat, "field 'ibRepeat' and method 'onSetRepeatMode'");
    target.ibRepeat = Utils.castView(view, R.id.ib_repeat, "field 'ibRepeat'", ImageView.class);
    repeatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSetRepeatMode();
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_add_song_to_playlist, "field 'ivAddSongToPlaylist' and method 'onAddSongToPlaylist'");
    target.ivAddSongToPlaylist = Utils.castView(view, R.id.ib_add_song_to_playlist, "field 'ivAddSongToPlaylist'", ImageView.class);
    addToPlaylistView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddSongToPlaylist();
      }
    });
    target.rlControlMusic = Utils.findRequiredViewAsType(source, R.id.rl_control_music, "field 'rlControlMusic'", RelativeLayout.class);
    // Previous and next have click methods but no fields, so only the listener is wired and kept.
    view = Utils.findRequiredView(source, R.id.ib_prev, "method 'onPlayPrevSong'");
    prevView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayPrevSong();
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_next, "method 'onPlayNextSong'");
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayNextSong();
      }
    });
  }

  @Override
  public void unbind() {
    // Nulling the field right after the check makes a second call throw instead of clearing twice.
    PlayingPlayerView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSongTitle = null;
    target.llSongTitle = null;
    target.tvSongArtist = null;
    target.llSongArtist = null;
    target.rlSongInfo = null;
    target.tvPosition = null;
    target.sbProgress = null;
    target.tvDuration = null;
    target.rlProgress = null;
    target.ibPlay = null;
    target.progressBar = null;
    target.ibFavorite = null;
    target.ibShuffle = null;
    target.ibRepeat = null;
    target.ivAddSongToPlaylist = null;
    target.rlControlMusic = null;

    // Removing the listeners drops their references to the target, so the views no longer reach
    // the unbound view.
    playView.setOnClickListener(null);
    playView = null;
    favoriteView.setOnClickListener(null);
    favoriteView = null;
    shuffleView.setOnClickListener(null);
    shuffleView = null;
    repeatView.setOnClickListener(null);
    repeatView = null;
    addToPlaylistView.setOnClickListener(null);
    addToPlaylistView = null;
    prevView.setOnClickListener(null);
    prevView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
