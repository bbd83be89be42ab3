/*
 * Loads a folder's contents off the main thread and pushes them to the attached FolderTreeView,
 * reloading the current folder when file or song events arrive on the EventBus. currentPath is set
 * before each load and decides which result is kept for getFiles. The presenter registers with the
 * bus on construction and unregisters in detachView.
 */
package com.obralix.music.ui.folder.tree;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;

import com.obralix.music.data.models.FileInfo;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MusicEvent;
import com.obralix.music.ui.base.BasePresenter;
import com.obralix.music.utils.storage.StorageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FolderTreePresenter extends BasePresenter<FolderTreeView> {

	private String currentPath = null;
	private Context context;

	private List<FileInfo> files;

	public FolderTreePresenter(Context context) {
		this.context = context;
		EventBus.getDefault().register(this);
	}

	public void loadFolder(final String path) {
		currentPath = path;

		if (path != null) {
			Observable.create((ObservableEmitter<List<FileInfo>> emitter) -> {
				ArrayList<FileInfo> contents = StorageUtils.listFolderContents(context, path);
				if (!emitter.isDisposed()) {
					emitter.onNext(contents);
				}
				emitter.onComplete();
			}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<List<FileInfo>>) files -> {
				// A slower load for an older path is still shown along with its own path, but only
				// the result for the latest path is cached.
				if (path.equals(currentPath)) {
					FolderTreePresenter.this.files = files;
				}
				if (getView() != null) {
					getView().showFileList(path, files);
				}
			});
		}
	}

	@Override
	public void detachView() {
		super.detachView();
		EventBus.getDefault().unregister(this);
	}

	public List<FileInfo> getFiles() {
		// Needs a prior loadFolder call with a non-null path; at the root it returns the internal
		// storage and SD card roots instead of any listing.
		if (currentPath.equals("/")) {
			return Arrays.asList(new FileInfo(StorageUtils.getInternalStoragePath(), StorageUtils.getInternalStoragePath()),
								 new FileInfo(StorageUtils.getSdCardPath(context), StorageUtils
										 .getSdCardPath(context)));
		}
		// Before the first load completes, callers get an empty list rather than null.
		return files == null ? new ArrayList<>() : files;
	}

	public void reload() {
		if (getView() != null) {
			loadFolder(currentPath);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MusicEvent event) {
		if (event.getType() == EventType.FOLDER_LIST_CHANGED
			|| event.getType() == EventType.SONG_DELETED
			|| event.getType() == EventType.FOLDER_SORT
			|| event.getType() == EventType.SONG_LIST_CHANGED
			|| event.getType() == EventType.FOLDER_CHANGED)
			reload();
	}
}
