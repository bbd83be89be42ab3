/*
 * Callbacks that a folder row raises when its info or show button is tapped.
 */
package com.obralix.music.ui.exclude.item;

import com.obralix.music.data.models.Folder;

public interface FolderActionListener {

    public void onFolderInfo(int position, Folder folder);

    public void onFolderShow(int position, Folder folder);
}
