/*
 * What the folder screen must offer its presenter: accept a folder list to show, plus the row
 * click callbacks.
 */
package com.obralix.music.ui.folder.list;

import com.obralix.music.data.models.Folder;
import com.obralix.music.ui.base.BaseView;

import java.util.List;

public interface FolderView extends BaseView, FolderClickListener {
    void showFolders(List<Folder> folders);
}
