/*
 * Binds the avatar, name and selection checkbox of one SongToPlaylistAdapter.ViewHolder row,
 * looking each up by id in the row view. unbind nulls the three fields and can run only once; a
 * second call throws because target is already cleared.
 */
package com.obralix.music.ui.playlist.addsong.song;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.music.nicatsoftpro.R;

public class SongToPlaylistAdapter$ViewHolder_ViewBinding implements Unbinder {
	private SongToPlaylistAdapter.ViewHolder target;

	public SongToPlaylistAdapter$ViewHolder_ViewBinding(SongToPlaylistAdapter.ViewHolder target, View source) {
		this.target = target;

		// Each lookup fails with an error naming the field if the row layout lacks the id or holds
		// a view of another type.
		target.ivItemSongToPlAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_song_to_pl_avatar, "field 'ivItemSongToPlAvatar'", ImageView.class);
		target.tvItemSongToPlName = Utils.findRequiredViewAsType(source, R.id.tv_item_song_to_pl_name, "field 'tvItemSongToPlName'", TextView.class);
		target.cbItemPlaylistSelected = Utils.findRequiredViewAsType(source, R.id.cb_item_playlist_selected, "field 'cbItemPlaylistSelected'", CheckBox.class);
	}

	@Override
	public void unbind() {
		SongToPlaylistAdapter.ViewHolder target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.ivItemSongToPlAvatar = null;
		target.tvItemSongToPlName = null;
		target.cbItemPlaylistSelected = null;
	}
}
