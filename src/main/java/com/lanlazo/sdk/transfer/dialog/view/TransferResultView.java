/*
 * A LinearLayout subclass with no behaviour of its own; its constructors pass context, attributes
 * and default style straight to the parent.
 */
package com.lanlazo.sdk.transfer.dialog.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TransferResultView extends LinearLayout {
    public TransferResultView(Context context) {
        super(context);
    }

    public TransferResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransferResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
