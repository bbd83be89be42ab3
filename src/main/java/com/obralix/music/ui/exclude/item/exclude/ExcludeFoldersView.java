/*
 * The contract the presenter uses to hand folder lists to the screen and to report completed
 * shows.
 */
package com.obralix.music.ui.exclude.item.exclude;

import com.obralix.music.data.models.Folder;
import com.obralix.music.ui.base.BaseView;

import java.util.List;

public interface ExcludeFoldersView extends BaseView {
    void showFolders(List<Folder> excludeFolders);

    void onFoldersShown();
}
