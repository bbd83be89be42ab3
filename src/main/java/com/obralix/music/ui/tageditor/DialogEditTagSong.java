package com.obralix.music.ui.tageditor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.music.nicatsoftpro.R;
import com.obralix.music.actions.SongAction;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.storage.StorageUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.jaudiotagger.tag.FieldKey;

/**
 * Edits a single song's tags. Files on the SD card are written later through a pending request
 * once storage permission is granted.
 */
public class DialogEditTagSong extends TagEditorDialog {

	/**
	 * The song is set directly on the fragment and is not saved to arguments, so it is null if the
	 * system recreates the dialog.
	 */
	public static DialogEditTagSong newInstance(Song song) {
		DialogEditTagSong dialogEditTagSong = new DialogEditTagSong();
		dialogEditTagSong.song = song;
		return dialogEditTagSong;
	}

	private Song song;

	@BindView(R.id.title1)
	EditText songTitle;
	@BindView(R.id.title2)
	EditText albumTitle;
	@BindView(R.id.artist)
	EditText artist;
	@BindView(R.id.genre)
	EditText genre;
	@BindView(R.id.year)
	EditText year;
	@BindView(R.id.image_text)
    EditText trackNumber;
	@BindView(R.id.lyrics)
	EditText lyrics;

	@Override
	protected int getLayoutRes(Bundle savedInstanceState) {
		return R.layout.dialog_edit_song_tag;
	}

	@Override
	protected void onViewReady(Bundle savedInstanceState, View rootView) {
		populateFields();
	}

	@Override
	public void B() {
		super.B();
		// Wrap the dialog to its content and center it
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(c().getWindow().getAttributes());
		layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.CENTER;
		c().getWindow().setAttributes(layoutParams);
	}

	private void populateFields() {
		songTitle.setText(song.getTitle());
		// The cursor goes to the end of each field's text, so the user keeps typing after the
		// current value.
		setCursorPosition(songTitle, song.getTitle().length());
		albumTitle.setText(song.getAlbumName());
		setCursorPosition(albumTitle, song.getAlbumName().length());
		artist.setText(song.getArtistName());
		setCursorPosition(artist, song.getArtistName().length());
		String tagGenre = getGenreTag();
		genre.setText(tagGenre);
		// The genre tag may be null when reading fails, so the cursor is only moved for a
		// non-empty value.
		if (!TextUtils.isEmpty(tagGenre)) {
            setCursorPosition(genre, getGenreTag().length());
		}
		year.setText(String.valueOf(song.getYear()));
		setCursorPosition(year, String.valueOf(song.getYear()).length());
		trackNumber.setText(String.valueOf(song.getTrackNumber()));
		setCursorPosition(trackNumber, String.valueOf(song.getTrackNumber()).length());
		lyrics.setText(getLyricsTag());
	}

	/**
	 * Errors from setSelection, such as a position beyond the text, are swallowed.
	 */
	private void setCursorPosition(EditText editText, int pos) {
		try {
            editText.setSelection(pos);
        }catch (Exception e){
		    // Ignore an invalid cursor position
        }
	}

	@Override
	protected void saveChanges() {
		String newTitle = songTitle.getText().toString();
		String newAlbumTitle = albumTitle.getText().toString();
		String newArtist = artist.getText().toString();
		String newGenre = genre.getText().toString();
		String newYear = year.getText().toString();
        String newTrackNumber = trackNumber.getText().toString();
		String newLyrics = lyrics.getText().toString();
		String tagGenre = getGenreTag();
		String tagLyrics = getLyricsTag();
		if (TextUtils.isEmpty(newTitle) || newTitle.trim().length()==0) {
			MusicUtils.showToast(o(), R.string.msg_song_title_empty);
			return;
		}
        // If nothing changed, the dialog closes without writing. A null genre or lyrics tag makes
        // tagGenre.equals or tagLyrics.equals throw here.
        if ( song.getTitle().equals(newTitle) &&
            song.getAlbumName().equals(newAlbumTitle) &&
            song.getArtistName().equals(newArtist) &&
            String.valueOf(song.getYear()).equals(newYear) &&
            String.valueOf(song.getTrackNumber()).equals(newTrackNumber) &&
                ( !TextUtils.isEmpty(tagGenre) || tagGenre.equals("") ) && tagGenre.equals(newGenre) &&
                ( !TextUtils.isEmpty(tagLyrics) || tagLyrics.equals("") ) && tagLyrics.equals(newLyrics)
        ) {
            b();
            return;
        }

		Map<FieldKey, String> changes = new EnumMap<>(FieldKey.class);
		// Values are trimmed before writing, but the unchanged check above compares the untrimmed
		// text.
		changes.put(FieldKey.TITLE, newTitle.trim());
		changes.put(FieldKey.ALBUM, newAlbumTitle.trim());
		changes.put(FieldKey.ARTIST, newArtist.trim());
		changes.put(FieldKey.GENRE, newGenre.trim());
		changes.put(FieldKey.YEAR, newYear.trim());
		changes.put(FieldKey.TRACK, newTrackNumber.trim());
		changes.put(FieldKey.LYRICS, newLyrics.trim());
		// The song's file path is sent under the MEDIA key together with the tag changes.
		changes.put(FieldKey.MEDIA, song.getData());

		// SD-card files are not written here: the edit is queued on the activity, a permission
		// banner is shown and the dialog closes.
		if (StorageUtils.isItemOnSdCard(o(), song)) {
			((BaseActivity) o()).setPendingRequest(
					new SongAction(SongAction.ActionType.EDITAG, song, changes));
			StorageUtils.addPermissionBanner(o());
			b();
		} else {
			writeSongTags(song, changes, null, new TagWriteListener() {
				@Override
				public void onTagsSaved() {
					MusicUtils.showToast(o(), R.string.edit_tag_success);
					b();
				}

				@Override
				public void onTagsFailed() {
					// Failure may be reported off the main thread, so the toast is posted to the
					// main looper.
					new Handler(Looper.getMainLooper()).post(() ->
							MusicUtils.showToast(o(), R.string.edit_tag_fail));
					b();
				}
			});
		}
	}

	@Override
	protected List<String> getFilePaths() {
		// Exactly one path, the song's file, is returned, so tag reads in the base class use this
		// file.
		ArrayList<String> filePath = new ArrayList<>(1);
		filePath.add(song.data);
		return filePath;
	}

	@OnClick(R.id.btn_cancel)
	public void onClickCancel() {
		b();
	}

	@OnClick(R.id.btn_ok)
	public void onClickOk() {
		saveChanges();
	}

}
