/*
 * Builds three device lists for a picker and holds them between runs. Your own devices come from a
 * FileListRequest, nearby devices from a HistoryRequest, and known devices from the recent device
 * table. Options are stored as keyed values through put and get. process fills new local lists and
 * only then swaps them into the fields, so an exception from a request leaves the previous lists
 * in place. Only the selected list is saved to and restored from a Bundle.
 */
package com.lanlazo.sdk.transfer.model22;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanlazo.net.task.ProfileInfo;
import com.lanlazo.sdk.transfer.database.RecentDeviceTable;
import com.lanlazo.sdk.transfer.manager.base.LifecycleManager;
import com.lanlazo.sdk.transfer.manager.base.StorageManager;
import com.lanlazo.sdk.transfer.model.OsType;
import com.lanlazo.sdk.transfer.model2.ContentModel;
import com.lanlazo.sdk.transfer.command.FileListRequest;
import com.lanlazo.sdk.transfer.command.HistoryRequest;
import com.lanlazo.sdk.transfer.command.abstraction.AbstractTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeviceListData extends ContentModel
{
    // Tags set on each device to mark the list it was loaded from.
    public static final Object PRIORITY_MY_DEVICES = new Integer(3);
    public static final Object PRIORITY_NEARBY = new Integer(2);
    public static final Object PRIORITY_OTHER = new Integer(1);

    /**
     * Starting as empty lists means the getters return empty lists, not null, before any
     * processing has happened.
     */
    private ArrayList<RecentDeviceTable.Device> myDevices = new ArrayList<>();
    private ArrayList<RecentDeviceTable.Device> nearbyDevices = new ArrayList<>();
    private ArrayList<RecentDeviceTable.Device> selectedDevices = new ArrayList<>();

    private List<RecentDeviceTable.Device> loadMyDevices(Context context, List<RecentDeviceTable.Device> devices) throws AbstractTask.ReuseException, AbstractTask.TaskBusyException
    {
        // The request's results are read right after start returns. On an error or a null file
        // list nothing is added, but the list passed in is still sorted and returned.
        FileListRequest request = new FileListRequest();
        request.start(context, null);

        boolean isIncludeWebs = isIncludeWeb();

        if (!request.hasError() && request.getFiles() != null) {
            for (ProfileInfo profile : request.getFiles()) {
                // Web-based OS types are skipped unless the include_web option is set.
                if (isIncludeWebs || !OsType.parse(profile.getOsType()).isWebBased()) {

                    RecentDeviceTable.Device device = new RecentDeviceTable.Device();

                    device.setDeviceId(profile.getDeviceId());
                    device.setDeviceName(profile.getDeviceName());
                    device.setProfileName(profile.getName());
                    device.setOsType(profile.getOsType());
                    // Every device from this request is marked as having a push id, whereas the
                    // nearby path copies that flag from the profile.
                    device.setHasPushId(true);
                    device.setTag(PRIORITY_MY_DEVICES);

                    devices.add(device);
                }
            }
        }

        // String.compareTo is case-sensitive, so "Zed" sorts before "alpha" because uppercase
        // letters have lower code points.
        Collections.sort(devices, new Comparator<RecentDeviceTable.Device>() {
            @Override
            public int compare(RecentDeviceTable.Device lhs, RecentDeviceTable.Device rhs) {
                return lhs.getDisplayName().compareTo(rhs.getDisplayName());
            }
        });

        return devices;
    }

    private List<RecentDeviceTable.Device> loadDevicesById(Context context, List<RecentDeviceTable.Device> devices, String deviceId)
    {
        boolean isIncludeHidden = isIncludeHidden();
        boolean isIncludeWebs = isIncludeWeb();

        // Devices come from the recent device table of the StorageManager instance that
        // LifecycleManager finds.
        RecentDeviceTable table = ((StorageManager) LifecycleManager.findInstance(StorageManager.class)).getRecentDeviceTable();

        // A non-null id loads at most one row; a null id (no device_id stored) loads every row.
        if (deviceId != null) {
            // A missing row yields null, which is not added to the list.
            RecentDeviceTable.Device found = table.findByDeviceId(deviceId);
            if (found != null) {
                devices.add(found);
            }
        } else {
            devices.addAll(table.getAll());
        }

        // Walking backward keeps removal by index correct: removing index 2 of 5 shifts only
        // indices 3 and 4 down, and those have already been checked.
        for (int i = devices.size() - 1; i >= 0; i--) {
            if ((!isIncludeHidden && devices.get(i).isHidden()) || (!isIncludeWebs && devices.get(i).getOsType().isWebBased())) {
                devices.remove(i);
            }
        }

        // Table rows get PRIORITY_OTHER, replacing any tag they already carried.
        for (RecentDeviceTable.Device device : devices) {
            device.setTag(PRIORITY_OTHER);
        }

        // Most recent transfer first.
        Collections.sort(devices, new Comparator<RecentDeviceTable.Device>() {
            @Override
            public int compare(RecentDeviceTable.Device lhs, RecentDeviceTable.Device rhs) {
                // With times 200 and 100, lhs is larger and -1 puts 200 first. Explicit
                // comparisons avoid the overflow that subtracting two longs into an int could
                // cause.
                if (lhs.getLastTransferTime() == rhs.getLastTransferTime()) {
                    return 0;
                } else if (lhs.getLastTransferTime() > rhs.getLastTransferTime()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });

        return devices;
    }

    private List<RecentDeviceTable.Device> loadNearbyDevices(Context context, List<RecentDeviceTable.Device> devices) throws AbstractTask.ReuseException, AbstractTask.TaskBusyException
    {
        HistoryRequest request = new HistoryRequest();
        request.start(context, null);

        boolean isIncludeWebs = isIncludeWeb();

        if (!request.hasError() && request.getFiles() != null) {
            for (ProfileInfo profile : request.getFiles()) {
                if (isIncludeWebs || !OsType.parse(profile.getOsType()).isWebBased()) {
                    RecentDeviceTable.Device device = new RecentDeviceTable.Device();

                    // Unlike your own devices, the push-id flag here comes from the profile.
                    device.setHasPushId(profile.hasPushId());
                    device.setDeviceId(profile.getDeviceId());
                    device.setDeviceName(profile.getDeviceName());
                    device.setProfileName(profile.getName());
                    device.setOsType(profile.getOsType());
                    device.setTag(PRIORITY_NEARBY);

                    devices.add(device);
                }
            }
        }


        Collections.sort(devices, new Comparator<RecentDeviceTable.Device>() {
            @Override
            public int compare(RecentDeviceTable.Device lhs, RecentDeviceTable.Device rhs) {
                return lhs.getDisplayName().compareTo(rhs.getDisplayName());
            }
        });

        return devices;
    }

    public List<RecentDeviceTable.Device> getNearbyDevices()
    {
        return nearbyDevices;
    }

    @Override
    protected void process(Context context) throws AbstractTask.ReuseException, AbstractTask.TaskBusyException
    {
        // Locals shadow the fields so that the fields are only replaced after every load has
        // finished.
        ArrayList<RecentDeviceTable.Device> myDevices = new ArrayList<>();
        ArrayList<RecentDeviceTable.Device> nearbyDevices = new ArrayList<>();
        ArrayList<RecentDeviceTable.Device> selectedDevices = new ArrayList<>();

        String deviceId = getDeviceId();

        // A stored device id narrows the run to that single device, so your own and nearby devices
        // are skipped.
        boolean isIncludeMyDevices = TextUtils.isEmpty(deviceId) && isIncludeMyDevices();
        boolean isIncludeNearbyDevices = TextUtils.isEmpty(deviceId) && isIncludeNearbyDevices();

        if (isIncludeMyDevices) {
            loadMyDevices(context, myDevices);
        }

        // The known-device list is loaded on every run, filtered by the hidden and web options.
        loadDevicesById(context, selectedDevices, deviceId);

        if (isIncludeNearbyDevices) {
            loadNearbyDevices(context, nearbyDevices);
        }

        // If any load above throws, these assignments never run and the lists from the previous
        // run stay.
        this.myDevices = myDevices;
        this.nearbyDevices = nearbyDevices;
        this.selectedDevices = selectedDevices;
    }

    public void setIncludeMyDevices(boolean includeMyDevices)
    {
        put("include_my_devices", includeMyDevices);
    }

    public String getDeviceId()
    {
        // Returns null when no device_id is stored, which makes loadDevicesById load all table
        // rows.
        return (String) get("device_id", null);
    }

    public void setIncludeNearbyDevices(boolean includeNearbyDevices)
    {
        put("include_nearby_devices", includeNearbyDevices);
    }

    /**
     * The bundle key is built from this suffix through makeKey, both when reading and when
     * writing.
     */
    private static final String listKey = "c";

    @Override
    protected void readState(Bundle bundle)
    {
        super.readState(bundle);
        // If the key is absent, the current selected list is kept rather than cleared.
        if (bundle.containsKey(makeKey(listKey))) {
            selectedDevices = bundle.getParcelableArrayList(makeKey(listKey));
        }
    }

    @Override
    protected void writeState(Bundle bundle)
    {
        super.writeState(bundle);
        // The list is written only once the model is finished, so a run still in progress saves
        // nothing.
        if (isFinished() && selectedDevices != null) {
            bundle.putParcelableArrayList(makeKey(listKey), selectedDevices);
        }
    }

    public boolean isIncludeHidden()
    {
        // Each option defaults to false when it was never stored; the stored value is cast to
        // Boolean and unboxed.
        return (Boolean) get("include_hidden", false);
    }

    public boolean isIncludeMyDevices()
    {
        return (Boolean) get("include_my_devices", false);
    }

    public boolean isIncludeNearbyDevices()
    {
        return (Boolean) get("include_nearby_devices", false);
    }

    public boolean isIncludeWeb()
    {
        return (Boolean) get("include_web", false);
    }

    public List<RecentDeviceTable.Device> getSelectedDevices()
    {
        return selectedDevices;
    }
}
