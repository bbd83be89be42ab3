/*
 * A dialog that edits one song's tags. It gets the song from newInstance or, after recreation,
 * from the path stored in its arguments. It fills seven fields from the song model and from the
 * file's genre and lyrics tags. On OK it validates the title, closes without writing when nothing
 * changed, and otherwise writes the trimmed values, or parks them as a pending SongAction when
 * document permission is needed.
 */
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
import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.storage.StorageUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.jaudiotagger.tag.FieldKey;

public class DialogEditTagSong extends TagEditorDialog {

	/**
	 * The song's path is kept in the arguments, so a dialog the system recreates finds its song
	 * again.
	 */
	public static DialogEditTagSong newInstance(Song song) {
		DialogEditTagSong dialogEditTagSong = new DialogEditTagSong();
		dialogEditTagSong.song = song;
		Bundle args = new Bundle();
		args.putString("SONG_PATH", song.getData());
		dialogEditTagSong.setArguments(args);
		return dialogEditTagSong;
	}

	/**
	 * Set only by newInstance, so it is null after recreation until getFilePaths reloads it by
	 * path. The base class calls getFilePaths before onViewReady, so populateFields sees a loaded
	 * song.
	 */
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
	public void onResume() {
		super.onResume();
		// Wrap the dialog to its content and center it
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		// This runs after the base onStart, so these wrap-content sizes replace the 80% width set
		// there.
		layoutParams.copyFrom(getDialog().getWindow().getAttributes());
		layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.CENTER;
		getDialog().getWindow().setAttributes(layoutParams);
	}

	private void populateFields() {
		songTitle.setText(song.getTitle());
		// Each cursor goes to the end of its text; for example, the title "Intro" puts it at 5.
		setCursorPosition(songTitle, song.getTitle().length());
		albumTitle.setText(song.getAlbumName());
		setCursorPosition(albumTitle, albumTitle.length());
		artist.setText(song.getArtistName());
		setCursorPosition(artist, artist.length());
		// Genre and lyrics come from the file's tags rather than the song model, and either may be
		// null when reading fails.
		String tagGenre = getGenreTag();
		genre.setText(tagGenre);
		// A null or empty genre leaves the cursor alone, because taking the length of null would
		// throw.
		if (!TextUtils.isEmpty(tagGenre)) {
            setCursorPosition(genre, getGenreTag().length());
		}
		// Year and track number are shown through String.valueOf, and saveChanges uses the same
		// conversion to detect changes.
		year.setText(String.valueOf(song.getYear()));
		setCursorPosition(year, String.valueOf(song.getYear()).length());
		trackNumber.setText(String.valueOf(song.getTrackNumber()));
		setCursorPosition(trackNumber, String.valueOf(song.getTrackNumber()).length());
		lyrics.setText(getLyricsTag());
	}

	private void setCursorPosition(EditText editText, int pos) {
		// setSelection throws when pos lies past the end of the text; the exception is swallowed
		// so the remaining fields still get filled.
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
		// A title made only of spaces is rejected like an empty one: a toast is shown and the
		// dialog stays open.
		if (TextUtils.isEmpty(newTitle) || newTitle.trim().length()==0) {
			MusicUtils.showToast(getActivity(), R.string.msg_song_title_empty);
			return;
		}
        // If nothing changed, the dialog closes without writing. A missing genre or lyrics tag
        // counts as empty text.
        if ( song.getTitle().equals(newTitle) &&
            newAlbumTitle.equals(song.getAlbumName()) &&
            newArtist.equals(song.getArtistName()) &&
            String.valueOf(song.getYear()).equals(newYear) &&
            String.valueOf(song.getTrackNumber()).equals(newTrackNumber) &&
                TextUtils.equals(tagGenre == null ? "" : tagGenre, newGenre) &&
                TextUtils.equals(tagLyrics == null ? "" : tagLyrics, newLyrics)
        ) {
            dismiss();
            return;
        }

		// Trimming happens only here, after the no-change test compared the raw text, so adding
		// just a trailing space still triggers a write of the unchanged value.
		Map<FieldKey, String> changes = new EnumMap<>(FieldKey.class);
		changes.put(FieldKey.TITLE, newTitle.trim());
		changes.put(FieldKey.ALBUM, newAlbumTitle.trim());
		changes.put(FieldKey.ARTIST, newArtist.trim());
		changes.put(FieldKey.GENRE, newGenre.trim());
		changes.put(FieldKey.YEAR, newYear.trim());
		changes.put(FieldKey.TRACK, newTrackNumber.trim());
		changes.put(FieldKey.LYRICS, newLyrics.trim());
		// MEDIA carries the song's file path rather than any user input.
		changes.put(FieldKey.MEDIA, song.getData());

		// When permission is needed, the changes are stored on the activity as an EDITAG action, a
		// permission request starts, and the dialog closes without writing. The cast requires the
		// host activity to be a BaseActivity.
		if (StorageUtils.needsDocumentPermission(getActivity(), song)) {
			((BaseActivity) getActivity()).setPendingRequest(
					new SongAction(SongAction.ActionType.EDITAG, song, changes));
			StorageUtils.requestDocumentPermission(getActivity());
			dismiss();
		} else {
			writeSongTags(song, changes, null, new TagWriteListener() {
				@Override
				public void onTagsSaved() {
					MusicUtils.showToast(getActivity(), R.string.edit_tag_success);
					dismiss();
				}

				@Override
				public void onTagsFailed() {
					// The failure toast is posted to the main looper, so it is shown from the main
					// thread whichever thread runs this callback.
					new Handler(Looper.getMainLooper()).post(() ->
							MusicUtils.showToast(getActivity(), R.string.edit_tag_fail));
					dismiss();
				}
			});
		}
	}

	@Override
	protected List<String> getFilePaths() {
		// Always holds exactly one path. When no song was passed in, it is looked up in the
		// database by the path saved in the arguments.
		ArrayList<String> filePath = new ArrayList<>(1);
		if (song == null)
			song = DatabaseManager.getInstance().getDaoHelper().getSongByPath(getArguments().getString("SONG_PATH"));
		filePath.add(song.data);
		return filePath;
	}

	@OnClick(R.id.btn_cancel)
	public void onClickCancel() {
		// Closes without saving anything.
		dismiss();
	}

	@OnClick(R.id.btn_ok)
	public void onClickOk() {
		saveChanges();
	}

}
