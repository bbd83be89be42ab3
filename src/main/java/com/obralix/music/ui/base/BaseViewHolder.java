/*
 * Base for the list rows: bind resets the row's views before the subclass fills them for the
 * given adapter position.
 */
package com.obralix.music.ui.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Puts the row's views back to their empty state.
     */
    protected abstract void clear();

    public void bind(int position) {
        clear();
    }
}
