package com.obralix.music.data.models;

/**
 * One entry of the folder tree: a directory or an audio file (with its song when the library has
 * it), and where the list stood when the user went into it.
 */
public class FileInfo {

    private final String path;
    private final String name;
    public boolean isDirectory;
    public Song song;
    public int currentPosition;
    public int offsetPosition;

    public FileInfo(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
