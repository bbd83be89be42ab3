/*
 * Callbacks the include-folders presenter uses to push a new folder list and to report that an
 * exclusion has been written.
 */
package com.obralix.music.ui.exclude.item.include;

import com.obralix.music.data.models.Folder;
import com.obralix.music.ui.base.BaseView;

import java.util.List;

public interface IncludeFoldersView extends BaseView {

    void showFolders(List<Folder> folderList);

    void onFoldersHidden();
}
