/*
 * Shows songs as rows that the user can tick to build a selection for a playlist. The adapter
 * shares the host's song list and keeps its own ordered list of selected songs. The view holder
 * toggles a song in or out of that list when the user taps either the checkbox or the whole row.
 * After each toggle every row is redrawn, so the chosen marker follows the selection. The host
 * reads the result through getSelectedSongs.
 */
package com.obralix.music.ui.playlist.addsong.playlist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.music.nicatsoftpro.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter used to select songs to add to a playlist
 */

public class SongSelectAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    private List<Song> songs;
    /**
     * Holds songs in the order they were ticked. A song is added only if it is not already
     * present, so it never appears twice.
     */
    private List<Song> selectedSongs = new ArrayList<>();

    public SongSelectAdapter(Context context, List<Song> songs) {
        this.context = context;
        this.songs = songs;
    }

    /**
     * Returns the internal list itself, so later toggles change what the caller holds.
     */
    public List<Song> getSelectedSongs() {
        return selectedSongs;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_song_select, parent, false);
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
        @BindView(R.id.cb_item_song_selected)
        CheckBox cbItemSongSelected;
        @BindView(R.id.iv_item_add_song_chosen)
        ImageView ivSongSelected;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void clear() {
            tvItemSongTitle.setText("");
            tvItemSongArtist.setText("");
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            final Song song = songs.get(position);
            tvItemSongTitle.setText(song.getTitle());
            tvItemSongArtist.setText(song.getArtistName());

            MusicUtils.loadSongImage(context, song.getData(), ivItemSongAvatar);

            // Membership uses List.contains, so it follows Song's equals rather than the row
            // position.
            if (selectedSongs.contains(song)) {
                ivSongSelected.setVisibility(View.VISIBLE);
            } else {
                ivSongSelected.setVisibility(View.GONE);
            }

            cbItemSongSelected.setOnClickListener(view -> {
                // Toggles the song: ticking A then B gives [A, B], and tapping A again leaves [B].
                // Redrawing all rows refreshes every chosen marker.
                if (selectedSongs.contains(song)) { selectedSongs.remove(song); }
                else { selectedSongs.add(song); }
                SongSelectAdapter.this.notifyDataSetChanged();
            });

            // A tap anywhere on the row toggles the song the same way as the checkbox.
            itemView.setOnClickListener(view -> {
                if (selectedSongs.contains(song)) { selectedSongs.remove(song); }
                else { selectedSongs.add(song); }
                SongSelectAdapter.this.notifyDataSetChanged();
            });
        }
    }

}
