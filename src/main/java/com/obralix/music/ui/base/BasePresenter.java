/*
 * Base for the presenters: holds the attached view between attachView and detachView. getView is
 * null while no view is attached, so callbacks that arrive late must check it.
 */
package com.obralix.music.ui.base;

public abstract class BasePresenter<V extends BaseView> {

    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }
}
