/*
 * Keeps the file list in step with playback by refreshing the adapter on player and media-store
 * callbacks while the fragment is resumed.
 */
package com.obralix.music.ui.folder.tree;

import com.obralix.music.pservices.listener.PlayerListener;
import com.obralix.music.ui.base.AppBaseActivity;
import com.obralix.music.ui.base.BaseFragment;

/**
 * Base fragment that refreshes the file list when the player state changes.
 */
public class FolderTreeFragment extends BaseFragment implements PlayerListener {
	protected FileMemoryAdapter adapter;

	@Override
	public void onResume() {
		// Registration happens only under an AppBaseActivity, and the immediate refresh covers
		// player changes missed while paused.
		if (getActivity() instanceof AppBaseActivity) {
			((AppBaseActivity) getActivity()).addPlayerListener((PlayerListener) this);
			refreshAdapter();
		}

		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregistering here pairs with onResume so no callbacks reach a paused fragment.
		if (getActivity() instanceof AppBaseActivity) {
			((AppBaseActivity) getActivity()).removePlayerListener(this);
		}
	}

	@Override
	public void onMediaStoreChanged() {
		refreshAdapter();
	}

	public void onPlayStarted() {
	}

	@Override
	public void onPlayingMetaChanged() {
		refreshAdapter();
	}

	public void onPlaylistChanged() {
		refreshAdapter();
	}

	@Override
	public void onQueueChanged() {
		refreshAdapter();
	}

	@Override
	public void onPlayStateChanged() {
		refreshAdapter();
	}

	public void onPlayStopped() {
	}

	@Override
	public void onServiceConnected() {
		refreshAdapter();
	}

	/**
	 * Subclasses assign adapter; until then every callback is a no-op.
	 */
	private void refreshAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}
}
