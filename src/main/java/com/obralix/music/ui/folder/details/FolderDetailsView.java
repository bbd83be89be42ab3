/*
 * Adds showFolder to the song item callbacks, so the same fragment receives the looked-up folder
 * and handles song clicks.
 */
package com.obralix.music.ui.folder.details;

import com.obralix.music.data.models.Folder;
import com.obralix.music.ui.base.BaseView;
import com.obralix.music.ui.songs.SongItemListener;

public interface FolderDetailsView extends BaseView, SongItemListener {

    void showFolder(Folder folder);
}
