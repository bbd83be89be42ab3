package com.obralix.music.utils.sendanywheresdk;

import android.net.Uri;

import com.lanlazo.net.task.SendTask;

import java.io.File;

/** A file to send: its Uri, name, length and modification time in seconds. */
public class SendFileItem implements SendTask.FileInfo {
    private final File file;

    public SendFileItem(File file) {
        this.file = file;
    }

    @Override
    public Uri getUri() {
        return Uri.fromFile(file);
    }

    @Override
    public String getFileName() {
        return file.getName();
    }

    @Override
    public long getSize() {
        return file.length();
    }

    @Override
    public long getModified() {
        return file.lastModified() / 1000;
    }
}
