/*
 * Receives a folder's listing together with the path it was loaded for.
 */
package com.obralix.music.ui.folder.tree;

import com.obralix.music.data.models.FileInfo;
import com.obralix.music.ui.base.BaseView;

import java.util.List;

public interface FolderTreeView extends BaseView {
	void showFileList(String folderPath, List<FileInfo> files);
}
