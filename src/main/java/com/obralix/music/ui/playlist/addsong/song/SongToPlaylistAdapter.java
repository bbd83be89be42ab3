/*
 * Shows one row per playlist with a checkbox and records which playlist ids the user picked. The
 * list is the one the activity passed in and refills, so every bind reads its current contents.
 * Tapping either the checkbox or the row toggles that playlist's id in selectedIds and redraws all
 * rows. The checked state is rebuilt from selectedIds on every bind, so a recycled row never keeps
 * an old check. The row matching currentPlaylistId is disabled, and tapping it only shows a toast.
 */
package com.obralix.music.ui.playlist.addsong.song;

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
import com.obralix.music.data.models.Playlist;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;

public class SongToPlaylistAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context context;
    private List<Playlist> playlists;
    private List<Long> selectedIds = new ArrayList<>();
    /**
     * -1 means no row is locked; any other value disables the row whose playlist has that id.
     */
    private long currentPlaylistId = -1;

    public SongToPlaylistAdapter(Context context, List<Playlist> playlists, long currentPlaylistId) {
        this.context = context;
        this.playlists = playlists;
        this.currentPlaylistId = currentPlaylistId;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(
                R.layout.item_playlist_add_song, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseHolder, int i) {
        baseHolder.bind(i);
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.iv_item_song_to_pl_avatar)
        ImageView ivItemSongToPlAvatar;
        @BindView(R.id.tv_item_song_to_pl_name)
        TextView tvItemSongToPlName;
        @BindView(R.id.cb_item_playlist_selected)
        CheckBox cbItemPlaylistSelected;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        protected void clear() {
            tvItemSongToPlName.setText("");
        }

        @Override
        public void bind(final int position) {
            super.bind(position);
            final Playlist playlist = playlists.get(position);

            ivItemSongToPlAvatar.setImageResource(R.drawable.ic_img_playlist_default);
            tvItemSongToPlName.setText(playlist.getShowedPlaylistName());

            // The checked state comes only from selectedIds and not from the recycled CheckBox,
            // which is why both branches set it.
            if (selectedIds.contains(playlist.getId())) {
                cbItemPlaylistSelected.setChecked(true);
            } else {
                cbItemPlaylistSelected.setChecked(false);
            }

            if (currentPlaylistId != -1 && currentPlaylistId == playlist.getId()) {
                cbItemPlaylistSelected.setEnabled(false);
            } else {
                cbItemPlaylistSelected.setEnabled(true);
            }

            // The checkbox and the row share the same toggle. The row listener repeats the
            // self-playlist guard because disabling the CheckBox does not stop taps on the row.
            // Example: tapping an unchecked row adds its id, and tapping it again removes the id.
            cbItemPlaylistSelected.setOnClickListener(v -> {
                if (currentPlaylistId != -1 && currentPlaylistId == playlist.getId()) {
                    MusicUtils.showToast(context, R.string.msg_add_playlist_to_self);
                    return;
                }
                if (selectedIds.contains(playlist.getId())) {
                    selectedIds.remove(playlist.getId());
                } else {
                    selectedIds.add(playlist.getId());
                }

                // A full refresh redraws every row so each checkbox matches selectedIds.
                notifyDataSetChanged();
            });

            itemView.setOnClickListener(v -> {
                if (currentPlaylistId != -1 && currentPlaylistId == playlist.getId()) {
                    MusicUtils.showToast(context, R.string.msg_add_playlist_to_self);
                    return;
                }
                if (selectedIds.contains(playlist.getId())) {
                    selectedIds.remove(playlist.getId());
                } else {
                    selectedIds.add(playlist.getId());
                }

                notifyDataSetChanged();
            });
        }
    }

    /**
     * Returns the live list, so later toggles also change what the caller holds.
     */
    public List<Long> getSelectedIds() {
        return selectedIds;
    }
}
