/*
 * A base dialog for tag editors. It inflates and binds the subclass layout, asks the subclass for
 * the files to edit, and wraps the view in a MaterialDialog. Its getters read single tag values
 * from the first file with jaudiotagger, returning null on any failure. Writes go to a new
 * TagEditTask that reports back through TagWriteListener. The getters rely on onCreateDialog
 * having stored the paths first.
 */
package com.obralix.music.ui.tageditor;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.data.models.ArtworkInfo;
import com.obralix.music.data.models.Song;
import com.utility.DebugLog;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

public abstract class TagEditorDialog extends DialogFragment {
	protected Unbinder unbinder;
	/**
	 * Set in onCreateDialog, and the get*Tag helpers read its first entry.
	 */
	private List<String> filePaths;

	/**
	 * Get layout resource id
	 *
	 * @param savedInstanceState Saved data
	 * @return Layout resource id. Return 0 means there is no layout inflated
	 */
	protected abstract int getLayoutRes(Bundle savedInstanceState);

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int layoutId = getLayoutRes(savedInstanceState);
		View root = null;

		// A layout id of 0 skips inflation and binding, which leaves root null and unbinder unset.
		if (layoutId != 0) {
			root = LayoutInflater.from(getContext())
					.inflate(layoutId, null);
			unbinder = ButterKnife.bind(this, root);
		}

		filePaths = getFilePaths();
		// An empty path list yields no dialog, and onViewReady runs only when there is at least
		// one file.
		if(filePaths.isEmpty()) {
			return null;
		} else {
			onViewReady(savedInstanceState, root);
			return new MaterialDialog.Builder(getActivity()).customView(root, false).build();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// getDialog is null when onCreateDialog returned null, and in that case the sizing is
		// skipped.
		if (getDialog() == null) return;
		// Resize the dialog when the soft keyboard is shown
		Window window = getDialog().getWindow();
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if(getDialog().getWindow() != null) {
			// The width is 80% of the activity's decor view, so 1080 px gives 864 px; the height
			// wraps the content.
			getDialog().getWindow().setLayout(getActivity().getWindow().getDecorView().getWidth() * 8 / 10,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * Called when view creation stage is completed
	 *
	 * @param savedInstanceState Saved data
	 */
	protected abstract void onViewReady(Bundle savedInstanceState, View rootView);

	@Override
	public void onDestroy() {
		super.onDestroy();



		// Unbinder.EMPTY needs no unbinding. unbinder is cleared in every case, so a later call
		// cannot unbind twice.
		if (unbinder != null && unbinder != Unbinder.EMPTY) {
			unbinder.unbind();
		}
		unbinder = null;
	}


	protected abstract List<String> getFilePaths();

	protected abstract void saveChanges();

	protected void writeSongTags(Song song, Map<FieldKey, String> changes,
								 ArtworkInfo artworkInfo, TagWriteListener listener) {
		// getFilePaths is called again for each write instead of reusing the stored list. This
		// variant also passes the song into the request, while writeTags does not.
		new TagEditTask(getActivity(), listener).execute(
				new TagEditTask.TagEditRequest(song, getFilePaths(), changes, artworkInfo));
	}

	protected void writeTags(Map<FieldKey, String> changes,
							 ArtworkInfo artworkInfo, TagWriteListener listener) {
		new TagEditTask(getActivity(), listener).execute(
				new TagEditTask.TagEditRequest(getFilePaths(), changes, artworkInfo));
	}

	protected String getAlbumTag() {
		try {
			// Each getter reopens and parses the file. Any exception, including one from an empty
			// path list, makes the getter return null.
			Tag tag = readAudioFile(filePaths.get(0)).getTagOrCreateAndSetDefault();
			return tag.getFirst(FieldKey.ALBUM);
		} catch (Exception e) {
			return null;
		}
	}

	protected String getAlbumArtistTag() {
		try {
			Tag tag = readAudioFile(filePaths.get(0)).getTagOrCreateAndSetDefault();
			return tag.getFirst(FieldKey.ALBUM_ARTIST);
		} catch (Exception e) {
			return null;
		}
	}

	protected String getYearTag() {
		try {
			Tag tag = readAudioFile(filePaths.get(0)).getTagOrCreateAndSetDefault();
			return tag.getFirst(FieldKey.YEAR);
		} catch (Exception e) {
			return null;
		}
	}

	protected String getGenreTag() {
		try {
			Tag tag = readAudioFile(filePaths.get(0)).getTagOrCreateAndSetDefault();
			return tag.getFirst(FieldKey.GENRE);
		} catch (Exception e) {
			return null;
		}
	}

	protected String getLyricsTag() {
		try {
			Tag tag = readAudioFile(filePaths.get(0)).getTagOrCreateAndSetDefault();
			return tag.getFirst(FieldKey.LYRICS);
		} catch (Exception e) {
			return null;
		}
	}

	private AudioFile readAudioFile(String path) {
		try {
			return AudioFileIO.read(new File(path));
		} catch (Exception e) {
			DebugLog.loge("Could not read audio file " + path);
			// An unreadable file is logged and replaced by an empty AudioFile, and any exception
			// from the later tag lookup is caught by the caller's try, which returns null.
			return new AudioFile();
		}
	}

	/**
	 * Results from TagEditTask; the song dialog posts its failure toast to the main looper.
	 */
	public interface TagWriteListener {
		void onTagsSaved();

		void onTagsFailed();
	}
}
