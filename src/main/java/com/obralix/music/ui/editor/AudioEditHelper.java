package com.obralix.music.ui.editor;

import java.io.File;

/**
 * Tells whether the ringtone editor can open a file: it must exist and have an extension that
 * SoundFile reads.
 */
public class AudioEditHelper {

    public static boolean isEditableAudio(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && SoundFile.isSupportedExtension(file.getName());
    }
}
