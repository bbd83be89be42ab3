package com.obralix.music.utils.storage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.text.format.DateFormat;
import android.webkit.MimeTypeMap;

import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.FileInfo;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MusicEvent;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Storage helpers: the primary and SD-card roots, SD-card write access through a persisted
 * document tree (SAF), audio-file tests by extension, folder listing for the folder tree, file
 * size/date/MIME formatting, and rename/delete of files and folders.
 */
public class StorageUtils {

    public static final int REQUEST_CODE_DOCUMENT_TREE = 1006;
    private static final String PREF_TREE_URI = "com.obralix.music.mp3.mp3playerproTREE_URI";
    private static final String PREF_SDCARD_NAME = "com.obralix.music.mp3.mp3playerproSDCARD_NAME";

    private static final Set<String> AUDIO_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp3", "m4a", "m4b", "aac", "wav", "ogg", "oga", "opus", "flac", "wma",
            "amr", "awb", "mid", "midi", "mka", "aif", "aiff", "ape"));

    // ---- Paths ----

    /**
     * Root of the primary shared storage, e.g. /storage/emulated/0.
     */
    public static String getInternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Root of a mounted removable (SD-card) volume, e.g. /storage/1234-5678, or null when there
     * is none. Its last segment is saved for MusicUtils.getSdCardRelativePath.
     */
    public static String getSdCardPath(Context context) {
        String path = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                for (StorageVolume volume : sm.getStorageVolumes()) {
                    if (!volume.isPrimary() && volume.isRemovable() && volume.getDirectory() != null
                            && Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                        path = volume.getDirectory().getAbsolutePath();
                        break;
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Index 0 is the primary storage; the others are app dirs on secondary volumes,
                // e.g. /storage/1234-5678/Android/data/<pkg>/files.
                File[] dirs = context.getExternalFilesDirs(null);
                for (int i = 1; i < dirs.length; i++) {
                    File dir = dirs[i];
                    if (dir != null && Environment.isExternalStorageRemovable(dir)
                            && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                        int end = dir.getAbsolutePath().indexOf("/Android/data");
                        if (end > 0) {
                            path = dir.getAbsolutePath().substring(0, end);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        if (path != null) {
            String name = new File(path).getName();
            if (!name.equals(SharedPreference.getString(context, PREF_SDCARD_NAME, null))) {
                SharedPreference.setString(context, PREF_SDCARD_NAME, name);
            }
        }
        return path;
    }

    // ---- SD card and document-tree access ----

    public static boolean isOnSdCard(Context context, String path) {
        return isUnder(path, getSdCardPath(context));
    }

    private static boolean isUnder(String path, String root) {
        return path != null && root != null && (path.equals(root) || path.startsWith(root + File.separator));
    }

    /**
     * True when the saved document tree is still among the app's persisted write permissions.
     */
    public static boolean hasSdCardAccess(Context context) {
        String treeUri = SharedPreference.getString(context, PREF_TREE_URI, "");
        if (treeUri.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return false;
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            if (permission.isWritePermission() && permission.getUri().toString().equals(treeUri)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when changing the item's files needs a document tree that has not been granted yet:
     * a Song or Folder on the SD card, or an Album or Artist with a song there. Playlists touch
     * no file. Before Lollipop no tree can be granted, so the answer is false.
     */
    public static boolean needsDocumentPermission(Context context, Object item) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || item == null) return false;
        List<String> paths = new ArrayList<>();
        if (item instanceof Song) {
            paths.add(((Song) item).getData());
        } else if (item instanceof Folder) {
            paths.add(((Folder) item).getPath());
        } else if (item instanceof Album || item instanceof Artist) {
            GreenDAOHelper helper = DatabaseManager.getInstance().getDaoHelper();
            List<Song> songs = helper == null ? null : item instanceof Album
                    ? helper.getSongListInAlbum(((Album) item).getAlbumName(), SongSort.NAME, true)
                    : helper.getSongListOfArtist(((Artist) item).getArtistName(), SongSort.NAME, true);
            if (songs != null) {
                for (Song song : songs) paths.add(song.getData());
            }
        }
        String sdCard = getSdCardPath(context);
        for (String path : paths) {
            if (isUnder(path, sdCard)) return !hasSdCardAccess(context);
        }
        return false;
    }

    /**
     * Opens the system folder picker (ACTION_OPEN_DOCUMENT_TREE, request 1006) on the activity
     * behind the context, aimed at the SD card where the platform allows it. BaseActivity
     * persists the chosen tree and runs the pending action.
     */
    public static void requestDocumentPermission(Context context) {
        Activity activity = findActivity(context);
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        Intent intent = null;
        String sdCard = getSdCardPath(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && sdCard != null) {
            StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            StorageVolume volume = sm.getStorageVolume(new File(sdCard));
            if (volume != null) intent = volume.createOpenDocumentTreeIntent();
        }
        if (intent == null) intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_DOCUMENT_TREE);
        } catch (ActivityNotFoundException e) {
            DebugLog.loge(e);
        }
    }

    /**
     * True for the tree of a whole volume, whose document id ends with ":" (e.g. "1234-5678:").
     */
    public static boolean isTreeUriRoot(String treeUri) {
        if (treeUri == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false;
        try {
            String documentId = DocumentsContract.getTreeDocumentId(Uri.parse(treeUri));
            return documentId != null && documentId.endsWith(":");
        } catch (Exception e) {
            return false;
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    // ---- File tests ----

    /**
     * Tests by extension only, case-insensitively; accepts a bare name or a full path.
     */
    public static boolean isAudioFileName(String name) {
        return name != null && AUDIO_EXTENSIONS.contains(getExtension(name));
    }

    /**
     * A readable, visible directory that is worth descending into.
     */
    public static boolean isBrowsable(File dir) {
        return dir.isDirectory() && dir.canRead() && !dir.isHidden() && !dir.getName().startsWith(".");
    }

    public static boolean hasNoMediaFile(File dir) {
        return new File(dir, ".nomedia").exists();
    }

    private static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot < name.lastIndexOf('/') ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    // ---- Listing and formatting ----

    /**
     * The browsable sub-folders and the audio files of a folder, folders first, each group by
     * name. A file already in the library gets its Song.
     */
    public static ArrayList<FileInfo> listFolderContents(Context context, String path) {
        ArrayList<FileInfo> contents = new ArrayList<>();
        File[] children = path == null ? null : new File(path).listFiles();
        if (children == null) return contents;
        Arrays.sort(children, (a, b) -> a.isDirectory() != b.isDirectory()
                ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
        GreenDAOHelper helper = DatabaseManager.getInstance().getDaoHelper();
        for (File child : children) {
            boolean directory = child.isDirectory();
            if (directory ? !isBrowsable(child) : child.isHidden() || !isAudioFileName(child.getName())) {
                continue;
            }
            FileInfo info = new FileInfo(child.getAbsolutePath(), child.getName());
            info.isDirectory = directory;
            if (!directory && helper != null) {
                Song song = helper.getSongByPath(child.getAbsolutePath());
                info.song = song == Song.EMPTY_SONG ? null : song;
            }
            contents.add(info);
        }
        return contents;
    }

    /**
     * The file's last-modified time in the given pattern, or "" when the file is missing.
     */
    public static String formatFileDate(String path, String pattern) {
        File file = new File(path);
        if (!file.exists()) return "";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(file.lastModified()));
    }

    /**
     * A date-and-time pattern for the current locale and the user's 12/24-hour setting.
     */
    public static String getDateTimePattern(Context context) {
        boolean is24Hour = DateFormat.is24HourFormat(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return DateFormat.getBestDateTimePattern(Locale.getDefault(), is24Hour ? "yyyyMMddHHmm" : "yyyyMMddhhmma");
        }
        return is24Hour ? "dd/MM/yyyy HH:mm" : "dd/MM/yyyy hh:mm a";
    }

    /**
     * E.g. 0 → "0 B", 1536 → "1.5 KB", 5242880 → "5 MB".
     */
    public static String formatFileSize(long size) {
        if (size <= 0) return "0 B";
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = Math.min((int) (Math.log10(size) / Math.log10(1024)), units.length - 1);
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, unit)) + " " + units[unit];
    }

    /**
     * The MIME type for the path's extension; "audio/<ext>" for audio extensions the platform
     * map lacks, otherwise "application/octet-stream".
     */
    public static String getMimeType(String path) {
        String extension = path == null ? "" : getExtension(path);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (type != null) return type;
        return AUDIO_EXTENSIONS.contains(extension) ? "audio/" + extension : "application/octet-stream";
    }

    // ---- File operations ----

    /**
     * Renames the file or folder at path to newName in the same folder, through the document
     * tree when the plain rename fails on the SD card, then refreshes the media store for the
     * old and the new paths.
     */
    public static OperationResult renameFile(Context context, String newName, String path) {
        File file = new File(path);
        File target = new File(file.getParentFile(), newName);
        if (newName.isEmpty() || newName.contains(File.separator) || !file.exists() || target.exists()) {
            return new OperationResult(false);
        }
        boolean renamed = file.renameTo(target);
        if (!renamed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isOnSdCard(context, path)) {
            try {
                Uri uri = MusicUtils.getSdCardUri(context, path);
                renamed = uri != null && DocumentsContract.renameDocument(context.getContentResolver(), uri, newName) != null;
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
        if (renamed) {
            List<String> paths = new ArrayList<>();
            FileDeleteHelper.collectFiles(target, paths);
            for (int i = 0, n = paths.size(); i < n; i++) {
                paths.add(path + paths.get(i).substring(target.getPath().length()));
            }
            FileDeleteHelper.refreshMediaStore(context, paths.toArray(new String[0]));
        }
        return new OperationResult(renamed);
    }

    /**
     * Deletes a file or a whole folder; see FileDeleteHelper.deleteFile.
     */
    public OperationResult deleteFile(Context context, File file) {
        return new OperationResult(FileDeleteHelper.deleteFile(context, file.getPath()));
    }

    /**
     * Tells subscribers that a song's file got a new name and path.
     */
    public static void onSongRenamed(Song song) {
        MusicEvent event = new MusicEvent(EventType.SONG_CHANGED);
        if (song.getId() != null) event.setId(song.getId());
        event.setDetail(song.getData());
        EventBus.getDefault().post(event);
    }
}
