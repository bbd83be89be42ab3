package com.lanlazo.sdk.transfer.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlazo.sdk.transfer.R;

/**
 * The send screen's key tab: shows the key of the running send once the server gives it, and a
 * button that shares the files as a link instead.
 */
public class SendByKeyFragment extends Fragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnSendToDeviceListener listener;
    private String key;
    private TextView keyText;

    public interface OnSendToDeviceListener {
        void onSendToDevice();
    }

    public void setOnSendToDeviceListener(OnSendToDeviceListener listener) {
        this.listener = listener;
    }

    /** May be called from any thread; the text is set on the main thread. */
    public void setKey(final String key) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SendByKeyFragment.this.key = key;
                showKey();
            }
        });
    }

    public String getKey() {
        return key;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ts_fragment_send_key, container, false);
        keyText = (TextView) view.findViewById(R.id.textKey);
        view.findViewById(R.id.buttonLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSendToDevice();
                }
            }
        });
        showKey();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        keyText = null;
    }

    private void showKey() {
        if (keyText != null) {
            keyText.setText(key != null ? key : getString(R.string.sdk_waiting_key));
        }
    }
}
