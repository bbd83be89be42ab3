/*
 * Wraps a DeviceListData in a ModelHolder and forwards option setters and list getters to it. The
 * options take effect on the model's next processing run. The getters return whatever lists the
 * last completed run left in the model.
 */
package com.lanlazo.sdk.transfer.model22;

import android.content.Context;

import com.lanlazo.sdk.transfer.database.RecentDeviceTable;
import com.lanlazo.sdk.transfer.model2.ModelHolder;

import java.util.List;

public class DeviceListViewModel extends ModelHolder<DeviceListData>
{
    public DeviceListViewModel(Context context)
    {
        super(context, new DeviceListData());
    }


    /**
     * Sets the include-my-devices option for the next processing run.
     */
    public void setIncludeMyDevices(boolean isIncludeMyDevices) {
        getModel().setIncludeMyDevices(isIncludeMyDevices);
    }


    public void setIncludeNearbyDevices(boolean isIncludeNearbyDevices) {
        getModel().setIncludeNearbyDevices(isIncludeNearbyDevices);
    }


    public List<RecentDeviceTable.Device> getNearbyDevices()
    {
        // Returns the model's field list itself, the same object the model holds, not a copy.
        return getModel().getNearbyDevices();
    }


    public List<RecentDeviceTable.Device> getSelectedDevices()
    {
        return getModel().getSelectedDevices();
    }
}
