/*
 * Friend lookup request: setContacts stores device ids, phone numbers and an image flag as
 * properties, createTask turns them into a FriendSearchTask when the request starts, and getFiles
 * reads back the ProfileInfo array that the task stored under 256.
 */
package com.lanlazo.sdk.transfer.command;

import android.content.Context;

import com.lanlazo.net.task.ApiTask;
import com.lanlazo.net.task.FriendSearchTask;
import com.lanlazo.net.task.ProfileInfo;
import com.lanlazo.sdk.transfer.command.abstraction.AbstractTask;

import java.util.concurrent.ExecutorService;

public class ContactsRequest extends AbstractTask {

    public ProfileInfo[] getFiles() {
        // Returns null both before any task exists and while the task holds no value under 256.
        if (getCurrentTask() != null) {
            Object result = getCurrentTask().getValue(256);

            if (result != null) {
                return (ProfileInfo[])result;
            }
        }

        return null;
    }

    @Override
    protected ApiTask createTask() {
        String[] deviceIds = null;
        if (hasProperty("device_ids"))
            deviceIds = (String[]) getProperty("device_ids");

        String[] phoneNumbers = null;
        if (hasProperty("phone_numbers"))
            phoneNumbers = (String[]) getProperty("phone_numbers");

        // A missing id array is passed as null, and download_image defaults to true when
        // setContacts was never called.
        return new FriendSearchTask(context, deviceIds, phoneNumbers, (Boolean) getPropertyOrDefault("download_image", true));
    }

    @Override
    public ContactsRequest start(Context context, ExecutorService executor) throws ReuseException, TaskBusyException {
        return (ContactsRequest)super.start(context, executor);
    }

    public void setContacts(String[] deviceIds, String[] phones, boolean downloadImage) {
        // A null array leaves any earlier value in place rather than clearing it.
        if (deviceIds != null)
            setProperty("device_ids", deviceIds);

        if (phones != null)
            setProperty("phone_numbers", phones);

        setProperty("download_image", downloadImage);
    }
}
