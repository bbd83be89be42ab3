/*
 * Declares an abstract fragment type that adds no members of its own to BaseFragment.
 */
package com.obralix.music.ui.exclude;

import com.obralix.music.ui.base.BaseFragment;

public abstract class ExcludeBaseFragment extends BaseFragment {
}
