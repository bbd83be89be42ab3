/*
 * Lists the player queue inside PlayerActivity and scrolls it toward the current song. When its
 * view is created, the fragment registers as a player listener with its host activity and
 * subscribes on the EventBus. Most player callbacks rebuild its song list from
 * MusicPlayer.getQueue() and redraw through PlayingAdapter. Each registration made in onCreateView
 * and onViewCreated is paired with its removal in onDestroyView.
 */
package com.obralix.music.ui.player.fragments.playing;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.music.nicatsoftpro.R;
import com.obralix.music.events.PlaybackEvent;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.pservices.listener.PlayerListener;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.player.PlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment to show NowPlaying songs
 */

public class PlayingListFragment extends BaseFragment implements PlayerListener {

    @BindView(R.id.rv_playing_songs)
    RecyclerView rvPlayingSongs;

    private PlayingAdapter playingAdapter;

    /**
     * Shared with the adapter: refreshSongs refills this same list in place, so a plain
     * notifyDataSetChanged is enough to redraw.
     */
    private List<Song> songs = new ArrayList<>();
    private Unbinder unbinder;
    private Context context;

    public static PlayingListFragment newInstance() {
        Bundle args = new Bundle();
        PlayingListFragment fragment = new PlayingListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored once here and later cast to PlayerActivity, so the fragment must be hosted by
        // that activity.
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playing_songs, container, false);
        unbinder = ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((PlayerActivity) context).addPlayerListener(this);
        refreshSongs();
        // Scroll back to the current song when the list height changes moderately
        rvPlayingSongs.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Scrolls only when the bottom moves by more than 50 and less than 200 pixels and
                // the current index is above 0. For example, a bottom going from 1000 to 900
                // differs by 100 and scrolls, while one going to 700 differs by 300 and does not.
                if (Math.abs(oldBottom - bottom) > 50 && Math.abs(oldBottom - bottom) < 200 && MusicPlayer.getCurrentIndex() > 0) {
                    ((LinearLayoutManager) rvPlayingSongs.getLayoutManager()).scrollToPositionWithOffset(MusicPlayer.getCurrentIndex(), 0);
                }
            }
        });
    }

    /**
     * Refresh songs in Recycler view
     */
    private void refreshSongs() {
        songs.clear();
        songs.addAll(MusicPlayer.getQueue());

        // The adapter and layout manager are set up once per view, and later refreshes only redraw.
        if (playingAdapter == null || rvPlayingSongs.getAdapter() != playingAdapter) {
            playingAdapter = new PlayingAdapter(context, songs);
            rvPlayingSongs.setLayoutManager(new LinearLayoutManager(context));
            rvPlayingSongs.setAdapter(playingAdapter);
        } else {
            playingAdapter.notifyDataSetChanged();
        }

        LinearLayoutManager layoutManager = ((LinearLayoutManager) rvPlayingSongs.getLayoutManager());
        int cPos = MusicPlayer.getCurrentIndex();
        if (MusicPlayer.getShuffleMode() == 0 && cPos > 0) {
            // Scrolls when the last visible row is at or before the current index, or the first
            // visible row is at or after it. With current index 10 and rows 10 to 15 visible, the
            // first check fails but 10 > 9 holds, so the list snaps to put row 10 at the top.
            if ((layoutManager.findLastVisibleItemPosition() < cPos + 1) || (layoutManager.findFirstVisibleItemPosition() > cPos - 1)) {
                layoutManager.scrollToPositionWithOffset(cPos, 0);
            }
        }
    }

    @Override
    public void onQueueChanged() { refreshSongs(); }
    @Override
    public void onPlayingMetaChanged() { refreshSongs(); }
    @Override
    public void onShuffleModeChanged() { refreshSongs(); }
    @Override
    public void onPlayStateChanged() { refreshSongs(); }
    /**
     * Stopping playback leaves the list as it is, while the other callbacks rebuild it.
     */
    public void onPlaybackStopped() { }
    public void onPositionChanged() { refreshSongs(); }
    public void onProgressChanged() { refreshSongs(); }

    public void onPlaylistUpdated() { refreshSongs(); }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlaybackEvent event) {
        // Hands the adapter the list returned by getQueue(), so after this event the adapter reads
        // that list instead of the fragment's songs field.
        playingAdapter.setSongs(MusicPlayer.getQueue());
        playingAdapter.notifyDataSetChanged();
        if (rvPlayingSongs != null && MusicPlayer.getCurrentIndex() > 0) {
            ((LinearLayoutManager) rvPlayingSongs.getLayoutManager()).scrollToPositionWithOffset(MusicPlayer.getCurrentIndex(), 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls rvPlayingSongs; the activity listener and the EventBus subscription set
        // up during view creation are then removed.
        unbinder.unbind();
        ((PlayerActivity) context).removePlayerListener(this);
        EventBus.getDefault().unregister(this);
    }

}
