/*
 * A LinearLayout subclass with no behaviour of its own; its constructors pass context, attributes
 * and default style straight to the parent.
 */
package com.lanlazo.sdk.transfer.dialog.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TransferProgressView extends LinearLayout {
    public TransferProgressView(Context context) {
        super(context);
    }

    public TransferProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransferProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
