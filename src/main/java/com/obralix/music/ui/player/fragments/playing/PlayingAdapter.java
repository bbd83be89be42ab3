/*
 * Shows the player queue as a list of rows, each with title, artist, cover image and a now-playing
 * marker. The adapter holds a song list and a context. The view holder reads the song at its
 * position from that list, loads the cover through MusicUtils, and asks MusicPlayer which song is
 * current and whether it is playing to pick the marker. Tapping a row hands its song to
 * MusicPlayer.playSong.
 */
package com.obralix.music.ui.player.fragments.playing;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.music.nicatsoftpro.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.utils.MusicUtils;

import java.util.List;

/**
 * Adapter to show songs in Playing fragment
 */

public class PlayingAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    private List<Song> songs;

    public PlayingAdapter(Context context, List<Song> songs) {
        this.context = context;
        this.songs = songs;
    }

    /**
     * Replaces the list reference and redraws every row, so the adapter reads the new list
     * directly from then on.
     */
    public void setSongs(List<Song> songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_playing_song, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() { return songs.size(); }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.iv_item_song_avatar)
        ImageView ivItemSongAvatar;
        @BindView(R.id.tv_item_song_title)
        TextView tvItemSongTitle;
        @BindView(R.id.tv_item_song_artist)
        TextView tvItemSongArtist;
        @BindView(R.id.iv_item_song_playing)
        ImageView ivItemSongPlaying;
        @BindView(R.id.tv_item_song_duration)
        TextView tvItemSongDuration;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void clear() {
            // Only the text views are reset here; the cover and the marker are set afresh by bind.
            tvItemSongTitle.setText("");
            tvItemSongArtist.setText("");
            tvItemSongDuration.setText("");
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            final Song song = songs.get(position);
            tvItemSongTitle.setText(song.title);
            tvItemSongArtist.setText(song.artistName);

            String path = song.data;
            MusicUtils.loadSongImage(context, path, ivItemSongAvatar);

            // Songs are matched on their data value, not by identity, so the marker shows on the
            // row whose data equals the current song's.
            if (MusicPlayer.getCurrentSong().getData().equals(song.getData())) {
                // Both branches set visibility explicitly because holders are reused, and a row
                // that once showed the marker would otherwise keep it.
                ivItemSongPlaying.setVisibility(View.VISIBLE);
                if (MusicPlayer.isMusicPlaying()) {
                    Glide.with(context)
                            .load(R.raw.playing_icon)
                            .into(ivItemSongPlaying);
                } else {
                    ivItemSongPlaying.setImageResource(R.drawable.music2);
                }
            } else {
                ivItemSongPlaying.setVisibility(View.GONE);
            }

            // The listener is replaced on each bind so it captures this row's song rather than one
            // from an earlier position.
            itemView.setOnClickListener(view -> MusicPlayer.playSong(song));
        }
    }

}
