/*
 * A relative layout around a key text field: getKey reads the field's text with surrounding
 * whitespace trimmed, and setKey writes text into the field.
 */
package com.lanlazo.sdk.transfer.dialog.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class InputKeyView extends RelativeLayout {
    private EditText keyInput;


    public InputKeyView(Context context) {
        super(context);
    }

    public InputKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputKeyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public String getKey() {
        // Trimming means a key entered as " AB12 " comes back as "AB12", so stray spaces typed or
        // pasted around a key never reach the caller.
        return keyInput.getText().toString().trim();
    }

    public void setKey(String key) {
        keyInput.setText(key);
    }
}
