/*
 * A dialog for album-wide tags. It fills four fields from the first file's tags through the
 * base-class getters. On save, it sends the edited values, plus an artwork change when one is set,
 * through writeTags, and it closes whether the write succeeds or fails.
 */
package com.obralix.music.ui.tageditor;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.music.nicatsoftpro.R;
import com.obralix.music.data.models.ArtworkInfo;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.jaudiotagger.tag.FieldKey;

public class DialogEditTagAlbum extends TagEditorDialog {

	@BindView(com.utility.R.id.title)
	EditText albumTitle;
	@BindView(R.id.album_artist)
	EditText albumArtist;
	@BindView(R.id.genre)
	EditText genre;
	@BindView(R.id.year)
	EditText year;

	private Bitmap artwork;
	/**
	 * When true, saving sends an ArtworkInfo with a null bitmap, and this takes precedence over
	 * artwork.
	 */
	private boolean artworkCleared;

	@Override
	protected int getLayoutRes(Bundle savedInstanceState) {
		return R.layout.dialog_edit_album_tag;
	}

	@Override
	protected void onViewReady(Bundle savedInstanceState, View rootView) {
		populateFields();
	}

	private void populateFields() {
		albumTitle.setText(getAlbumTag());
		albumArtist.setText(getAlbumArtistTag());
		genre.setText(getGenreTag());
		year.setText(getYearTag());
	}

	@Override
	protected void saveChanges() {
		Map<FieldKey, String> changes = new EnumMap<>(FieldKey.class);
		changes.put(FieldKey.ALBUM, albumTitle.getText().toString());
		changes.put(FieldKey.ARTIST, albumArtist.getText().toString());
		// The album artist field feeds both ARTIST and ALBUM_ARTIST, so both tags receive the same
		// text.
		changes.put(FieldKey.ALBUM_ARTIST, albumArtist.getText().toString());
		changes.put(FieldKey.GENRE, genre.getText().toString());
		changes.put(FieldKey.YEAR, year.getText().toString());
		// Stays null when the artwork is neither cleared nor replaced.
		ArtworkInfo artworkInfo = null;
		if (artworkCleared) {
			artworkInfo = new ArtworkInfo(getId(), null);
		} else if (artwork != null) {
			artworkInfo = new ArtworkInfo(getId(), artwork);
		}
		writeTags(changes, artworkInfo, new TagWriteListener() {
			@Override
			public void onTagsSaved() {
				dismiss();
			}

			@Override
			public void onTagsFailed() {
				dismiss();
			}
		});
	}

	@Override
	protected List<String> getFilePaths() {
		return null;
	}
}
