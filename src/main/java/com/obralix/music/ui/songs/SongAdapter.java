/*
 * Shows a list of songs in a RecyclerView, one row per song with cover, title, artist, duration
 * and a playback marker. Rows are inflated by newViewHolder and filled by ViewHolder.bind.
 * bind reads the song list shared with the caller and asks MusicPlayer which song is current
 * to pick the marker. Taps go to the SongItemListener. A null listener gives a press-free layout
 * and a zero-width more button, and makes taps do nothing.
 */
package com.obralix.music.ui.songs;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.music.nicatsoftpro.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;

import java.util.List;

public class SongAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Song> songs;
    /**
     * Set as the tag of the more button when it is clicked; it stays 0 until setSelectedSongId is
     * called.
     */
    private long selectedSongId = 0;
    private SongItemListener listener;

    public SongAdapter(Context context, List<Song> songs, SongItemListener listener) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
    }

    public void setSelectedSongId(long songId) {
        selectedSongId = songId;
    }

    @Override
    public int getItemCount() {
        // Reads the caller's list directly, so the caller must call a notify method after changing
        // it.
        return songs.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because newViewHolder only creates ViewHolder, a BaseViewHolder subclass.
        bindSongHolder((BaseViewHolder) viewHolder, i);
    }

    public ViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; the layout depends only on whether a listener was given.
        View itemView = LayoutInflater.from(context).inflate((listener == null) ?
                R.layout.item_song_no_press : R.layout.item_song, parent, false);
        return new ViewHolder(itemView);
    }

    public void bindSongHolder(BaseViewHolder viewHolder, int i) {
        viewHolder.bind(i);
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.iv_item_song_visualization)
        ImageView ivItemSongVisualization;

        @BindView(R.id.iv_item_normal)
        ImageView ivItemNormal;

        @BindView(R.id.iv_item_song_avatar)
        ImageView ivItemSongAvatar;

        @BindView(R.id.tv_item_song_title)
        TextView tvItemSongTitle;

        @BindView(R.id.tv_item_song_artist)
        TextView tvItemSongArtist;

        @BindView(R.id.ib_item_song_more)
        ImageButton ibItemSongMore;

        @BindView(R.id.tv_item_song_duration)
        TextView tvItemSongDuration;

        @BindView(R.id.rl_song)
        RelativeLayout rlSong;



        private final long clickIntervalMs = 400;
        private long lastClickTime = 0;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // With no listener the more button keeps its place in the layout but is zero wide,
            // matching the press-free layout.
            if (listener == null)
                ibItemSongMore.getLayoutParams().width = 0;
        }

        @Override
        protected void clear() {
            // Restores the blank row state: empty texts and the plain wave icon.
            tvItemSongTitle.setText("");
            tvItemSongArtist.setText("");
            tvItemSongDuration.setText("");
            ivItemNormal.setImageResource(R.drawable.music_wave);
        }

        @Override
        public void bind(int pos) {
            super.bind(pos);

            // pos must be a valid index into the current song list, or get throws.
            final Song song = songs.get(pos);

            String songPath = song.getData();
            MusicUtils.loadSongImage(context, songPath, ivItemSongAvatar);

            tvItemSongTitle.setText(song.getTitle());
            tvItemSongArtist.setText(song.getArtistName());
            // The empty-string prefix turns the formatted duration into a String for setText.
            tvItemSongDuration.setText("" + MusicUtils.formatDuration(song.getDuration()));
            ivItemNormal.setImageResource(R.drawable.music_wave);

            // Playing case: the player is prepared and its current song has the same data path as
            // this row, so Glide loads the animated wave from the raw resource.
            if (MusicPlayer.isPrepared() && MusicPlayer.getCurrentSong().getData().equals(song.getData()) ) {
                DebugLog.loge("Playing : " + song.getTitle());
                ivItemNormal.setVisibility(View.GONE);
                ivItemSongVisualization.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(R.raw.wave)
                        .into(ivItemSongVisualization);
            } else if (MusicPlayer.getCurrentSong().cursorId == song.cursorId) {
                // Reached when the player is not prepared or the path differs but the cursorId
                // matches the current song; a static active wave marks the row as paused.
                DebugLog.loge("Pause : " + song.getTitle());
                ivItemSongVisualization.setVisibility(View.VISIBLE);
                ivItemNormal.setVisibility(View.GONE);
                ivItemSongVisualization.setImageResource(R.drawable.music_wave_active);
            } else {
                // Any other row shows the plain icon. Both views are set on every bind because a
                // holder is reused for other songs.
                ivItemSongVisualization.setVisibility(View.GONE);
                ivItemNormal.setVisibility(View.VISIBLE);
            }

            // Listeners are replaced on each bind, so a recycled holder reports the song and
            // position of its latest binding.
            ibItemSongMore.setOnClickListener(view -> {
                if (listener != null) {
                    view.setTag(selectedSongId);
                    listener.onSongMoreClick(view, song, pos);
                }
            });

            // Ignore clicks that follow the previous one too quickly
            itemView.setOnClickListener(view -> {
                // lastClickTime belongs to each holder and only moves on an accepted click.
                // Example: a click accepted at 1000 ms; one at 1300 ms differs by 300, which is
                // under 400, so it is dropped; one at 1450 ms differs by 450 and goes through.
                long clickTime = System.currentTimeMillis();
                if ((clickTime - lastClickTime) < clickIntervalMs) {
                    return;
                }
                lastClickTime = clickTime;
                if (listener != null) {
                    listener.onSongClick(song, pos);
                }
            });
        }
    }

}
