/*
 * Callbacks for a file row: one for its overflow button, one for the row itself.
 */
package com.obralix.music.ui.folder.tree;

import android.view.View;

import com.obralix.music.data.models.FileInfo;

public interface FileItemListener {
	void onMoreClick(View view, FileInfo model, int position);

	void onItemClick(View view, FileInfo model, int position);
}
