/*
 * Overrides prepareSessions, so the base URL, API key, credentials and device registration are
 * never set up. The work is a single HttpTransferTask download. BaseTask.run() still wraps it and
 * reports 257, 258 or 259.
 */
package com.lanlazo.net.task;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.lanlazo.http.HttpTransferTask;
import com.lanlazo.net.task.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.json.JSONException;

/**
 * Downloads one web URL (a key that contains "://") into a directory, by default the
 * SendAnywhere folder; result 256 is the saved file's Uri.
 */
public class WebDownloadTask extends BaseTask {
    private final String address;
    private final Uri root;
    private Uri savedUri;

    public WebDownloadTask(Context context, String url) {
        this(context, url, null);
    }

    public WebDownloadTask(Context context, String url, Uri root) {
        super(context);
        this.address = url;
        this.root = root;
    }

    @Override
    protected void prepareSessions() {
        try {
            startTime = System.currentTimeMillis();
            doWork();
        } catch (Exception e) {
            // MalformedURLException is an IOException, so a bad address also ends as 522. A
            // JSONException passes through unchanged, and run() then reports code 0.
            if (e instanceof IOException) {
                throw BaseTask.<RuntimeException>throwUnchecked(new ApiException(522, e.getMessage()));
            }
            throw BaseTask.<RuntimeException>throwUnchecked(e);
        }
    }

    @Override
    protected void doWork() throws ApiException, IOException, JSONException {
        URL url = new URL(address);
        Uri dir = root != null ? root
                : Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "SendAnywhere"));
        FileUtils.makeDirectories(context, dir);
        String name = Uri.decode(url.getPath());
        name = name.substring(name.lastIndexOf('/') + 1);
        if (name.isEmpty()) name = "download";
        savedUri = FileUtils.resolveChild(context, dir, name);
        new HttpTransferTask(context).download(url, savedUri, 0);
    }

    @Override
    public Object getValue(int type) {
        // Stays null until doWork has resolved the target, for example after a bad URL.
        if (type == 256) return savedUri;
        return super.getValue(type);
    }

    @Override
    protected String getTaskName() {
        return "task_web_download";
    }
}
