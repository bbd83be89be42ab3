/*
 * Callback that the main presenter uses when storage permission is refused.
 */
package com.obralix.music.ui.main;

import com.obralix.music.ui.base.BaseView;

public interface MainView extends BaseView {

    void showPermissionDenied();

}
