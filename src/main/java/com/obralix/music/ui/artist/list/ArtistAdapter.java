/*
 * Feeds a list of artists to a RecyclerView, one row per artist with art, name and the number of
 * albums and tracks. The adapter holds the caller's list by reference, so the caller changes that
 * list and then notifies the adapter. A tap on the row goes to onArtistMoreClick (details) and a
 * tap on the more button to onArtistItemClick (popup), as the listener's names are used elsewhere.
 */
package com.obralix.music.ui.artist.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.music.nicatsoftpro.R;
import com.obralix.music.data.models.Artist;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.utils.ThrottledClickListener;

import java.util.List;

public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ViewHolder> {
    private final Context context;
    private final List<Artist> artists;
    private final ArtistItemListener listener;

    public ArtistAdapter(Context context, List<Artist> artists, ArtistItemListener listener) {
        this.context = context;
        this.artists = artists;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_artist, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    public class ViewHolder extends BaseViewHolder {
        final ImageView ivArtistArt;
        final TextView tvArtistName;
        final TextView tvArtistInfo;
        final ImageButton ibArtistMore;

        public ViewHolder(View v) {
            super(v);
            ivArtistArt = v.findViewById(R.id.iv_item_artist_art);
            tvArtistName = v.findViewById(R.id.tv_item_artist_name);
            tvArtistInfo = v.findViewById(R.id.tv_item_artist_info);
            ibArtistMore = v.findViewById(R.id.ib_item_artist_more);
        }

        @Override
        protected void clear() {
            tvArtistName.setText("");
            tvArtistInfo.setText("");
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            final Artist artist = artists.get(position);
            ivArtistArt.setImageResource(R.drawable.ic_img_album_default);
            tvArtistName.setText(String.valueOf(artist.getArtistName()));
            tvArtistInfo.setText(context.getResources().getQuantityString(R.plurals.artist_albums, artist.getNoOfAlbums(), artist.getNoOfAlbums())
                    + " | " + context.getResources().getQuantityString(R.plurals.artist_tracks, artist.getNoOfTracks(), artist.getNoOfTracks()));
            itemView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    if (listener != null) listener.onArtistMoreClick(artist);
                }
            });
            ibArtistMore.setOnClickListener(v -> {
                if (listener != null) listener.onArtistItemClick(v, artist, position);
            });
        }
    }
}
