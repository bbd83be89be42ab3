/*
 * Shows playlists in a RecyclerView split into two sections, each under a header row. Position 0
 * is the system header, followed by the leading favorite or built-in playlists, then the user
 * header, then the rest. getItemViewType computes systemPlaylistCount, which is the position of
 * the second header, and both holders' bind methods read it. Example: [favorite, -1, -2, -3, A, B]
 * gives systemPlaylistCount 5 and 8 rows. Rows 1–4 map to list index position-1, and rows 6–7 map
 * to position-2.
 */
package com.obralix.music.ui.playlist.list;

import android.content.Context;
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
import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.pservices.loader.MostPlayedSongLoader;
import com.obralix.music.pservices.loader.RecentlyAddedSongLoader;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.ThrottledClickListener;

import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter {
	private Context context;
	private List<Playlist> playlists;
	private PlaylistActionListener listener;
	/**
	 * Set by getItemViewType, which RecyclerView calls before binding.
	 */
	private int systemPlaylistCount = 0;

	public PlaylistAdapter(Context context, List<Playlist> playlists, PlaylistActionListener listener) {
		this.context = context;
		this.playlists = playlists;
		this.listener = listener;
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Type 1 is a playlist row, and any other type is a header.
		if (viewType == 1) {
			return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_playlist, parent, false));
		} else {
			return new HViewHolder(LayoutInflater.from(context).inflate(R.layout.item_playlist_header, parent, false));
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
		baseViewHolder.bind(position);
	}

	@Override
	public int getItemViewType(int position) {
		systemPlaylistCount = 1;
		for (int i = 0; i < playlists.size(); i++) {
			// The count stops at the first user playlist, so system playlists must lead the list.
			if (playlists.get(i).getFavorite() || playlists.get(i).getId() < 0) {
				systemPlaylistCount++;
			} else {
				break;
			}
		}
		if (position == 0 || position == systemPlaylistCount) {
			return 0;
		}
		return 1;
	}

	@Override
	public int getItemCount() {
		// Adds the two header rows. An empty list shows no headers.
		if (playlists.size() > 0)
			return playlists.size() + 2;
		return 0;
	}

	public class ViewHolder extends BaseViewHolder {
		@BindView(R.id.iv_playlist_art)
		ImageView ivPlaylistArt;
		@BindView(R.id.tv_playlist_name)
		TextView tvPlaylistName;
		@BindView(R.id.tv_playlist_info)
		TextView tvPlaylistInfo;
		@BindView(R.id.ib_item_playlist_more)
		ImageButton ibItemPlaylistMore;

		public ViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		@Override
		protected void clear() {
			tvPlaylistName.setText("");
			tvPlaylistInfo.setText("");
		}

		@Override
		public void bind(int position) {
			super.bind(position);

			Playlist playlist;
			// Rows past the second header skip both headers, and earlier rows skip only the first.
			if (position > systemPlaylistCount) {
				playlist = playlists.get(position - 2);
			} else {
				playlist = playlists.get(position - 1);
			}


			String songAvatar;
			int songCount;

			if (playlist.getId() == -3L) {
				songCount = RecentlyAddedSongLoader.getSongs(context).size();
			} else if (playlist.getId() == -2L) {
				songCount = MostPlayedSongLoader.getSongs(context).size();
			} else if (playlist.getId() == -1L) {
				songCount = (int) DatabaseManager.getInstance().getDaoHelper().getSongCountInHistory();
			} else {
				// Song counts for built-ins are queried on every bind.
				songCount = playlist.getSongShowInPlaylist().size();
			}

			String info = songCount + " ";
			// Zero and one both use the singular label.
			if (songCount <= 1) {
				info += context.getString(R.string.info_song_one);
			} else {
				info += context.getString(R.string.info_song_multi);
			}

			// With no avatar, an empty path is passed and the default playlist drawable is shown.
			songAvatar = playlist.getSongAvatar() != null ? playlist.getSongAvatar().data : "";
			MusicUtils.loadSongImage(context, songAvatar, R.drawable.ic_img_playlist_default, ivPlaylistArt);

			tvPlaylistName.setText(playlist.getShowedPlaylistName());
			tvPlaylistInfo.setText(info);
			// Both listeners capture this bind's playlist and position.
			ibItemPlaylistMore.setOnClickListener(view -> {
				if (listener != null)
					listener.showPlaylistMenu(view, playlist, position);
			});

			this.itemView.setOnClickListener(new ThrottledClickListener() {
				@Override
				public void onThrottledClick(View v) {
					if (listener != null)
						listener.openPlaylistDetails(playlist);
				}
			});
		}
	}


	public class HViewHolder extends BaseViewHolder {
		@BindView(com.utility.R.id.title)
		TextView tvTitle;

		public HViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		@Override
		protected void clear() {
			tvTitle.setText("");
		}

		@Override
		public void bind(int position) {
			super.bind(position);
			if (position == 0) {
				// Subtracts one because systemPlaylistCount starts at 1 for the header. In the
				// example this gives 4.
				tvTitle.setText(context.getString(R.string.s_system_playlists) + " (" + (systemPlaylistCount - 1) + ")");
			} else {
				// In the example this gives 6 - 5 + 1 = 2 user playlists.
				tvTitle.setText(context.getString(R.string.s_user_playlists) + " (" + (playlists.size() - systemPlaylistCount + 1) + ")");
			}
		}
	}


}
