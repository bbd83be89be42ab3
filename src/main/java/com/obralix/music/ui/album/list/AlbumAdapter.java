/*
 * Feeds a list of albums to a RecyclerView, inflating either a grid cell or a list row and filling
 * each with art, name, info and an optional track count. The adapter holds the caller's list by
 * reference, so the caller changes that list and then notifies the adapter. Each bound row
 * forwards a tap on the row to the listener's onAlbumMenuClick and a tap on its optional more
 * button to onAlbumClick.
 */
package com.obralix.music.ui.album.list;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.music.nicatsoftpro.R;
import com.obralix.music.data.models.Album;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.ThrottledClickListener;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter {
  private Context context;
  private List<Album> albums;
  /**
   * Read only when a holder is inflated, so a change affects only rows created afterwards; callers
   * reattach the adapter to force that.
   */
  private boolean gridMode = false;
  private AlbumItemListener listener;

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Every holder comes from createHolder, so this cast to BaseViewHolder holds.
    bindHolder((BaseViewHolder) holder, position);
  }

  public AlbumAdapter(Context context, List<Album> albums, AlbumItemListener listener) {
    this.context = context;
    this.albums = albums;
    this.listener = listener;
  }

  public void setGridMode(boolean gridMode) {
    this.gridMode = gridMode;
  }

  /**
   * Grid mode picks item_album, otherwise item_album_list; attachToRoot false leaves adding the
   * view to the RecyclerView.
   */
  public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
    return new ViewHolder(LayoutInflater.from(context)
        .inflate(gridMode ? R.layout.item_album : R.layout.item_album_list, parent, false));
  }

  public void bindHolder(BaseViewHolder holder, int position) {
    holder.bind(position);
  }

  @Override public int getItemCount() {
    // Size of the shared list at call time; after changing the list the caller must notify, or
    // this count and the shown rows disagree.
    return albums.size();
  }

  public class ViewHolder extends BaseViewHolder {

    @BindView(R.id.iv_item_album_art) ImageView ivItemAlbumArt;
    /**
     * Marked nullable because a layout can lack these views; they stay null then, so every use
     * below is guarded.
     */
    @Nullable @BindView(R.id.tv_song_count) TextView tvSongCount;
    @BindView(R.id.tv_item_album_name) TextView tvItemAlbumName;
    @BindView(R.id.tv_item_album_info) TextView tvItemAlbumInfo;
    @Nullable @BindView(R.id.ib_item_album_more_list) ImageButton ibItemAlbumMore;

    public ViewHolder(View v) {
      super(v);
      ButterKnife.bind(this, v);
    }

    @Override protected void clear() {
      // Clears the texts and sets the track count back to "0" so a reused row shows nothing of its
      // previous album.
      tvItemAlbumName.setText("");
      tvItemAlbumInfo.setText("");
      if (tvSongCount != null) {
        tvSongCount.setText("0");
      }
    }

    @Override public void bind(int position) {
      Album album = albums.get(position);
      MusicUtils.loadImage(context, album.getAlbumArtUri(), R.drawable.ic_img_album_default,
          ivItemAlbumArt);
      // String.valueOf turns a null name or info into the text "null" rather than throwing.
      tvItemAlbumName.setText(String.valueOf(album.getAlbumName()));
      tvItemAlbumInfo.setText(String.valueOf(album.getAlbumInfo()));
      if (tvSongCount != null) {
        tvSongCount.setText(String.valueOf(album.getNoOfTracks()));
      }

      // Both listeners are replaced on every bind and capture this album and the position as of
      // this bind.
      itemView.setOnClickListener(new ThrottledClickListener() {
        @Override public void onThrottledClick(View view) {
          if (listener != null) {
            listener.onAlbumMenuClick(album);
          }
        }
      });
      if (ibItemAlbumMore != null) {
        ibItemAlbumMore.setOnClickListener(v -> {
          if (listener != null) {
            listener.onAlbumClick(v, album, position);
          }
        });
      }
    }
  }
}
