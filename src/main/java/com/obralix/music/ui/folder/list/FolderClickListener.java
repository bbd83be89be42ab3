/*
 * Callbacks a folder row raises: a tap on the row itself, or a tap on its more button.
 */
package com.obralix.music.ui.folder.list;

import android.view.View;

import com.obralix.music.data.models.Folder;

public interface FolderClickListener {
    void onFolderClick(Folder folder);

    void onMoreClick(View v, Folder folder, int position);
}
