/*
 * Writes tags off the main thread behind a wait dialog. doInBackground takes the first request and
 * handles each path in turn: it reads the file with jaudiotagger, applies the field changes and
 * artwork, commits, updates the song's database row and asks the media scanner to rescan. If a
 * file fails, the error is logged and the whole run counts as failed, but the remaining paths are
 * still written. onPostExecute turns the boolean into onTagsSaved or onTagsFailed on the listener.
 */
package com.obralix.music.ui.tageditor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.music.nicatsoftpro.R;
import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.models.ArtworkInfo;
import com.obralix.music.data.models.Song;
import com.obralix.music.utils.storage.FileDeleteHelper;
import com.utility.DebugLog;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Writes changed tags into each file of a request, then updates the songs' rows and rescans the
 * files. The listener hears whether every file was written.
 */
public class TagEditTask extends ProgressDialogTask<TagEditTask.TagEditRequest, Integer, Boolean> {

	static {
		// Runs once when the class loads, before any file is read below, so every read and write
		// uses jaudiotagger's Android mode.
		TagOptionSingleton.getInstance().setAndroid(true);
	}

	private final TagEditorDialog.TagWriteListener listener;

	public TagEditTask(Context context, TagEditorDialog.TagWriteListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected Dialog createDialog(Context context) {
		// The dialog is not cancelable, so the user cannot dismiss it while files are being
		// written.
		return new MaterialDialog.Builder(context)
				.content(R.string.lbl_please_wait)
				.progress(true, 0)
				.cancelable(false)
				.build();
	}

	@Override
	protected Boolean doInBackground(TagEditRequest... requests) {
		// Only the first request is used; any others passed to execute are ignored.
		TagEditRequest request = requests[0];
		// A request with no paths counts as a failure, so the listener hears onTagsFailed.
		if (request.paths == null || request.paths.isEmpty()) return false;
		boolean success = true;
		for (String path : request.paths) {
			try {
				AudioFile audioFile = AudioFileIO.read(new File(path));
				Tag tag = audioFile.getTagOrCreateAndSetDefault();
				if (request.changes != null) {
					for (Map.Entry<FieldKey, String> entry : request.changes.entrySet()) {
						// MEDIA only carries the file path along with the changes
						if (entry.getKey() == FieldKey.MEDIA) continue;
						// An empty or null value removes the field instead of writing an empty
						// one.
						if (TextUtils.isEmpty(entry.getValue())) {
							tag.deleteField(entry.getKey());
						} else {
							tag.setField(entry.getKey(), entry.getValue());
						}
					}
				}
				// A null artworkInfo leaves the file's pictures untouched; one whose bitmap is
				// null removes them.
				if (request.artworkInfo != null) {
					Bitmap bitmap = request.artworkInfo.getArtwork();
					if (bitmap == null) {
						tag.deleteArtworkField();
					} else {
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
						Artwork artwork = ArtworkFactory.getNew();
						artwork.setBinaryData(bytes.toByteArray());
						artwork.setMimeType("image/png");
						artwork.setPictureType(3);
						// Existing pictures are removed first so the file ends up holding only
						// this one.
						tag.deleteArtworkField();
						tag.setField(artwork);
					}
				}
				// The row and the media store are updated only after commit succeeds; if commit
				// throws, the catch skips both for this path and the next path is still tried.
				audioFile.commit();
				updateSongRow(request, path);
				Context context = getContext();
				if (context != null) FileDeleteHelper.refreshMediaStore(context, path);
			} catch (Exception e) {
				DebugLog.loge(e);
				success = false;
			}
		}
		return success;
	}

	private void updateSongRow(TagEditRequest request, String path) {
		Song song = request.song;
		// request.song is reused only for its own file; every other path has its row looked up by
		// path.
		if (song == null || !path.equals(song.getData()))
			song = DatabaseManager.getInstance().getDaoHelper().getSongByPath(path);
		// No row, EMPTY_SONG or no changes means there is nothing to update, though the file
		// itself is already written.
		if (song == null || song == Song.EMPTY_SONG || request.changes == null) return;
		Map<FieldKey, String> changes = request.changes;
		if (changes.containsKey(FieldKey.TITLE)) song.setTitle(changes.get(FieldKey.TITLE));
		if (changes.containsKey(FieldKey.ALBUM)) song.setAlbumName(changes.get(FieldKey.ALBUM));
		if (changes.containsKey(FieldKey.ARTIST)) song.setArtistName(changes.get(FieldKey.ARTIST));
		if (changes.containsKey(FieldKey.YEAR)) song.setYear(parseNumber(changes.get(FieldKey.YEAR)));
		if (changes.containsKey(FieldKey.TRACK)) song.setTrackNumber(parseNumber(changes.get(FieldKey.TRACK)));
		DatabaseManager.getInstance().getDaoHelper().updateSong(song);
	}

	/**
	 * Null or unparseable input gives 0: " 7 " gives 7, while "3/12" gives 0.
	 */
	private static int parseNumber(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		super.onPostExecute(success);
		if (listener == null) return;
		// A null result is treated as a failure.
		if (success != null && success) listener.onTagsSaved();
		else listener.onTagsFailed();
	}

	/**
	 * The files to write and the changes to write into each of them; the song, when given, is the
	 * row to update for its own file.
	 */
	public static class TagEditRequest {
		final Song song;
		final List<String> paths;
		final Map<FieldKey, String> changes;
		final ArtworkInfo artworkInfo;

		public TagEditRequest(Song song, List<String> paths, Map<FieldKey, String> changes, ArtworkInfo artworkInfo) {
			this.song = song;
			this.paths = paths;
			this.changes = changes;
			this.artworkInfo = artworkInfo;
		}

		public TagEditRequest(List<String> paths, Map<FieldKey, String> changes, ArtworkInfo artworkInfo) {
			this(null, paths, changes, artworkInfo);
		}
	}
}
