/*
 * Shows a folder's contents in a RecyclerView, drawing each FileInfo either as a song row or as a
 * folder/file row. The view type is picked per position from whether the entry carries a Song, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder hands the position to the
 * holder's own bind, which reads the shared files list. Taps go out through the two listener
 * interfaces, either of which may be null. The list is held by reference, and setFiles swaps that
 * reference and redraws every row.
 */
package com.obralix.music.ui.folder.tree;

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
import com.obralix.music.data.models.FileInfo;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.ui.songs.SongItemListener;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.storage.StorageUtils;
import com.utility.DebugLog;

import java.io.File;
import java.util.List;

public class FileMemoryAdapter extends RecyclerView.Adapter<BaseViewHolder> {

	private List<FileInfo> files;

	private static final int TYPE_FOLDER = 0;
	private static final int TYPE_SONG = 1;

	private Context context;

	private SongItemListener songListener;
	private FileItemListener fileListener;

	public FileMemoryAdapter(Context context, List<FileInfo> files, FileItemListener fileItemListener,
							 SongItemListener listener) {
		this.context = context;
		this.files = files;
		this.songListener = listener;

		this.fileListener = fileItemListener;
	}

	/**
	 * Replaces the whole list and forces a full rebind, with no item-level change animations.
	 */
	public void setFiles(List<FileInfo> files) {
		this.files = files;
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// An entry with a non-null song becomes TYPE_SONG; any other entry, including a plain
		// audio file without song data, is drawn as a folder/file row.
		return files.get(position).song != null ? TYPE_SONG : TYPE_FOLDER;
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		BaseViewHolder viewHolder;
		if (viewType == TYPE_SONG) {
			View v1 = LayoutInflater.from(context).inflate(R.layout.item_song, parent, false);
			viewHolder = new SongViewHolder(v1);
		} else {
			View v1 = LayoutInflater.from(context).inflate(R.layout.item_media_list, parent, false);
			viewHolder = new ViewHolder(v1);
		}
		return viewHolder;
	}

	/**
	 * Binding is fully delegated to the holder, so each holder subclass must read its own data
	 * from files at the given position.
	 */
	public void onBindViewHolder(BaseViewHolder holder, final int position) {
		holder.bind(position);
	}

	@Override
	public int getItemCount() {
		return files.size();
	}

	public class SongViewHolder extends BaseViewHolder {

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

		public SongViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		@Override
		protected void clear() {
			tvItemSongTitle.setText("");
			tvItemSongArtist.setText("");
			tvItemSongDuration.setText("");

			ivItemNormal.setImageResource(R.drawable.music_wave);
		}

		@Override
		public void bind(int position) {
			super.bind(position);

			// Only song rows reach here, since getItemViewType routes null-song entries to the
			// other holder, so song is non-null.
			final Song song = files.get(position).song;
			final String data = song.getData();

			MusicUtils.loadSongImage(context, data, ivItemSongAvatar);

			tvItemSongTitle.setText(song.getTitle());
			tvItemSongArtist.setText(song.getArtistName());
			tvItemSongDuration.setText(String.valueOf(MusicUtils.formatDuration(song.getDuration())));
			// The plain icon is reset on every bind because a recycled holder may have shown a
			// different state.
			ivItemNormal.setImageResource(R.drawable.music_wave);
			// Shows the play indicator in one of three states by comparing cursorId with the
			// player's current song: an animated wave while playing, a static active wave when
			// that song is current but paused, and the plain icon otherwise.
			if (MusicPlayer.isMusicPlaying() && MusicPlayer.getCurrentSong().cursorId == song.cursorId) {
				DebugLog.loge("Playing : " + song.getTitle());
				ivItemNormal.setVisibility(View.GONE);
				ivItemSongVisualization.setVisibility(View.VISIBLE);
				Glide.with(context).load(R.raw.wave).into(ivItemSongVisualization);
			} else if (MusicPlayer.getCurrentSong().cursorId == song.cursorId) {
				DebugLog.loge("Pause : " + song.getTitle());
				ivItemSongVisualization.setVisibility(View.VISIBLE);
				ivItemNormal.setVisibility(View.GONE);
				ivItemSongVisualization.setImageResource(R.drawable.music_wave_active);
			} else {
				ivItemSongVisualization.setVisibility(View.GONE);
				ivItemNormal.setVisibility(View.VISIBLE);
			}

			ibItemSongMore.setOnClickListener(v -> {
				if (songListener != null) {
					v.setTag(-1L);
					songListener.onSongMoreClick(v, song, position);
				}
			});

			// Both handlers are reattached on every bind so they capture this position's song.
			itemView.setOnClickListener(v -> {
				if (songListener != null) {
					songListener.onSongClick(song, position);
				}
			});

		}
	}

	public class ViewHolder extends BaseViewHolder {
		@BindView(R.id.item_name_folder)
		TextView title;
		@BindView(R.id.item_create_time)
		TextView timeCreate;
		@BindView(R.id.item_size)
		TextView itemSizeCount;
		@BindView(R.id.item_thumbnail_image)
		ImageView thumbnail;
		@BindView(R.id.item_more_option)
		ImageView moreOption;

		public ViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		@Override
		protected void clear() {
			title.setText("");

			if (timeCreate != null) {
				timeCreate.setText("");
			}

			if (itemSizeCount != null) {
				itemSizeCount.setText("");
			}

		}

		@Override
		public void bind(int position) {
			super.bind(position);

			final FileInfo info = files.get(position);
			final String path = info.getPath();

			title.setText(info.getName());

			// A directory is recognised either from the isDirectory flag or by checking the path
			// on disk, so entries without the flag still get the folder icon.
			if (info.isDirectory || new File(info.getPath()).isDirectory()) {
				Glide.with(context).load(R.drawable.ic_folder).into(thumbnail);
			} else {
				// Non-directories get the music icon only when the name passes the audio-file
				// check.
				if (StorageUtils.isAudioFileName(path)) {
					Glide.with(context).load(R.drawable.ic_music_default).into(thumbnail);
				}
			}

			if (timeCreate != null) {
				// The date line is filled only when the layout has it, formatted with the pattern
				// StorageUtils returns for this context.
				timeCreate.setText(StorageUtils.formatFileDate(path, StorageUtils.getDateTimePattern(context)));
			}

			// Both listeners receive the FileInfo and position captured at bind time.
			moreOption.setOnClickListener(v -> {
				if (fileListener != null) {
					fileListener.onMoreClick(v, info, position);
				}
			});

			itemView.setOnClickListener(v -> {
				if (fileListener != null) {
					fileListener.onItemClick(v, info, position);
				}
			});
		}
	}
}
