/*
 * Fills a list with the names of recent, non-hidden devices and reports the id of the one tapped.
 * onCreateView builds the list and calls loadDevices, which reads the recent-device table on the
 * Database executor, filters it there and posts the result to the main thread. showDevices then
 * replaces both the devices list and the adapter rows in the same order, so a tapped row's
 * position indexes devices directly.
 */
package com.lanlazo.sdk.transfer.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlazo.sdk.transfer.ExecutorManager;
import com.lanlazo.sdk.transfer.R;
import com.lanlazo.sdk.transfer.database.RecentDeviceTable;
import com.lanlazo.sdk.transfer.manager.TransferManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The send screen's device tab: lists the devices files were last exchanged with (read from the
 * SDK database off the main thread) and reports the one the user picks.
 */
public class SendToDeviceFragment extends Fragment {
    /**
     * Bound to the main looper, so the loaded rows reach the views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<RecentDeviceTable.Device> devices = new ArrayList<>();
    private OnDeviceSelectedListener listener;
    private ArrayAdapter<String> adapter;
    private TextView emptyText;

    public interface OnDeviceSelectedListener {
        void onDeviceSelected(String deviceId);
    }

    public void setOnDeviceSelectedListener(OnDeviceSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ts_fragment_send_device, container, false);
        ListView list = (ListView) view.findViewById(R.id.listDevices);
        emptyText = (TextView) view.findViewById(R.id.textNoDevices);
        // A mutable list is passed so that clear and add work, because an adapter built over an
        // array is fixed-size and those calls would throw.
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The size check ignores a position that has no matching device.
                if (listener != null && position < devices.size()) {
                    listener.onDeviceSelected(devices.get(position).getDeviceId());
                }
            }
        });
        loadDevices();
        return view;
    }

    private void loadDevices() {
        final TransferManager manager = TransferManager.getInstance();
        // Without an initialised manager or executor, the list is shown empty at once instead of
        // being loaded.
        if (manager == null || ExecutorManager.getInstance() == null) {
            showDevices(new ArrayList<RecentDeviceTable.Device>());
            return;
        }
        ExecutorManager.getInstance().getExecutor(ExecutorManager.ExecutorCategory.Database).execute(new Runnable() {
            @Override
            public void run() {
                final List<RecentDeviceTable.Device> loaded = new ArrayList<>();
                for (RecentDeviceTable.Device device : manager.getDatabaseManager().getRecentDeviceTable().getAll()) {
                    // Hidden devices are dropped on the background thread, before any view is
                    // touched.
                    if (!device.isHidden()) {
                        loaded.add(device);
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showDevices(loaded);
                    }
                });
            }
        });
    }

    private void showDevices(List<RecentDeviceTable.Device> loaded) {
        // devices is refreshed even when no view exists yet, but the adapter update is skipped
        // while adapter is null.
        devices.clear();
        devices.addAll(loaded);
        if (adapter == null) {
            return;
        }
        adapter.clear();
        for (RecentDeviceTable.Device device : devices) {
            // A device with no name shows its id instead.
            adapter.add(device.getDeviceName() != null ? device.getDeviceName() : device.getDeviceId());
        }
        // The no-devices text shows only when the filtered list is empty.
        emptyText.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
