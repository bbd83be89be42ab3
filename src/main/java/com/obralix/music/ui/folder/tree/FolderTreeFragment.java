package com.obralix.music.ui.folder.tree;

import com.obralix.music.pservices.callback.PlayerListener;
import com.obralix.music.ui.base.AppBaseActivity;
import com.obralix.music.ui.base.BaseFragment;

/**
 * Base fragment that refreshes the file list when the player state changes.
 */
public class FolderTreeFragment extends BaseFragment implements PlayerListener {
	protected FileMemoryAdapter adapter;

	/**
	 * Registers for player events and redraws at once, so the rows reflect any playback change
	 * made while the fragment was not listening.
	 */
	@Override
	public void B() {
		if (o() instanceof AppBaseActivity) {
			((AppBaseActivity) o()).addPlayerListener((PlayerListener) this);
			refreshAdapter();
		}

		super.B();
	}

	@Override
	public void C() {
		super.C();
		// Listener removal mirrors the registration above and is skipped when the host is not an
		// AppBaseActivity.
		if (o() instanceof AppBaseActivity) {
			((AppBaseActivity) o()).removePlayerListener(this);
		}
	}

	@Override
	public void onLibraryChanged() {
		refreshAdapter();
	}

	@Override
	public void onPlayStarted() {
	}

	@Override
	public void onSongChanged() {
		refreshAdapter();
	}

	@Override
	public void onPlaylistChanged() {
		refreshAdapter();
	}

	@Override
	public void onQueueChanged() {
		refreshAdapter();
	}

	@Override
	public void onPlaybackStateChanged() {
		refreshAdapter();
	}

	@Override
	public void onPlayStopped() {
	}

	@Override
	public void onPlayerChanged() {
		refreshAdapter();
	}

	/**
	 * The adapter may not exist yet, and player events can arrive before it does.
	 */
	private void refreshAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}
}
