/*
 * Shows the current song's artwork in a circular view that spins while music plays, and can give
 * that spot to a banner ad. Playback changes arrive two ways: as PlayerListener callbacks from the
 * hosting PlayerActivity between onResume and onPause, and as EventBus PlaybackEvents between
 * onCreateView and onDestroyView. Both routes end in loadSongAvatar or setSpinning, and every
 * layout pass rebuilds the rotation and reapplies the play state.
 */
package com.obralix.music.ui.player.fragments.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.music.nicatsoftpro.R;
import com.obralix.music.AppConfig;
import com.obralix.music.data.models.Song;
import com.obralix.music.events.PlaybackEvent;
import com.obralix.music.state.PlayerState;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.pservices.listener.PlayerListener;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.custom.CircleImageView;
import com.obralix.music.ui.player.PlayerActivity;
import com.obralix.music.utils.AdSlots;
import com.obralix.music.utils.AdsUtils;
import com.obralix.music.utils.MusicUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayingPlayerFragment extends BaseFragment implements PlayerListener {
    @BindView(R.id.iv_song_avatar)
    CircleImageView ivSongAvatar;
    @BindView(R.id.ll_ads_container_empty)
    LinearLayout llAdsContainerEmpty;

    private Context context;
    private Unbinder unbinder;
    private RotateAnimation rotateAnimation;

    public static PlayingPlayerFragment newInstance() {
        Bundle args = new Bundle();
        PlayingPlayerFragment fragment = new PlayingPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This context is later cast to PlayerActivity, so the fragment must be hosted by that
        // activity.
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playing_player, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Registered here and unregistered in onDestroyView(), so each view creation has exactly one matching
        // registration.
        EventBus.getDefault().register(this);

        // Each layout change builds a fresh RotateAnimation and restarts or stops spinning to
        // match playback.
        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            createRotateAnimation();
            updateAnimationState();
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((PlayerActivity) context).addPlayerListener(this);

        // Song changes while paused miss the listener removed in onPause, so the artwork is
        // reloaded on each resume.
        loadSongAvatar(MusicPlayer.getCurrentSong());
    }

    @Override
    public void onPause() {
        super.onPause();
        ((PlayerActivity) context).removePlayerListener(this);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        try {
            // The ad path needs ads enabled, not closed by the user and the page visible. With no
            // visible banner ad view the artwork stays; otherwise the artwork goes INVISIBLE,
            // keeping its space, while the banner fills the empty container, and the callback
            // shows it again.
            if (AppConfig.ADS_ENABLED && !AdsUtils.adClosed && getUserVisibleHint()) {
                if (AdSlots.bannerAdSlot == null || AdSlots.bannerAdSlot.getAdView() == null || AdSlots.bannerAdSlot.getAdView().getVisibility() != View
                        .VISIBLE) {
                    ivSongAvatar.setVisibility(View.VISIBLE);
                } else {
                    ivSongAvatar.setVisibility(View.INVISIBLE);
                    AdSlots.bannerAdSlot.show(llAdsContainerEmpty, view -> ivSongAvatar.setVisibility(View.VISIBLE), new String[0]);
                }
            } else {
                ivSongAvatar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayingMetaChanged() {
        loadSongAvatar(MusicPlayer.getCurrentSong());
    }

    /**
     * Callbacks with empty bodies do nothing on this screen.
     */
    public void onSongProgress() {

    }

    public void onPlaybackStopped() {
        setSpinning(false);
    }

    public void onPlaybackStarted() {
        loadSongAvatar(MusicPlayer.getCurrentSong());
    }

    public void onPlaybackError() {

    }

    @Override
    public void onQueueChanged() {

    }

    @Override
    public void onPlayStateChanged() {
        updateAnimationState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadSongAvatar(MusicPlayer.getCurrentSong());
        onVisible();
    }

    private void createRotateAnimation() {
        // One full turn around the view's center every 30 seconds, repeated forever at constant
        // speed.
        rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setDuration(30 * 1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    public void loadSongAvatar(Song song) {
        if (song != null) {
            // The song's data field is handed to loadImage as the image source, with the default
            // artwork as fallback; with no song the default is used for both.
            String artUri = song.data;
            MusicUtils.loadImage(getContext(), artUri, R.drawable.ic_img_song_default_big, ivSongAvatar);
        } else {
            MusicUtils.loadImage(getContext(),
                    R.drawable.ic_img_song_default_big, R.drawable.ic_img_song_default_big, ivSongAvatar);
        }
    }

    public void updateAnimationState() {
        if (MusicPlayer.isMusicPlaying()) {
            setSpinning(true);
        } else {
            setSpinning(false);
        }
    }

    /**
     * Any rotation is cleared first; a start waits 200 ms and then rechecks playback, the bound
     * view and its visibility, so a pause, an unbind or a banner hiding the artwork meanwhile
     * leaves it still.
     */
    public void setSpinning(boolean spinning) {
        if (ivSongAvatar != null) {
            ivSongAvatar.clearAnimation();
            if (spinning) {
                new Handler().postDelayed(() -> {
                    if (MusicPlayer.isMusicPlaying() && ivSongAvatar != null && ivSongAvatar.getVisibility() == View.VISIBLE) {
                        ivSongAvatar.startAnimation(rotateAnimation);
                    }
                }, 200);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlaybackEvent event) {
        // Only STARTED spins; every other state stops the rotation.
        if (event.getState() == PlayerState.STARTED) {
            setSpinning(true);
        } else {
            setSpinning(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind() throws if it is called twice, so onDestroyView() must not run more than once per binding.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    public void onSeekComplete() {

    }
}
