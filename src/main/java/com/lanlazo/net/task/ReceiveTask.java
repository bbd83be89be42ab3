/*
 * Receives the files behind a key. transfer() looks the key up and records the server, device,
 * mode and expiry. prepareSessions() then checks and creates the save folder and probes whether
 * names with reserved characters can be created. finishSession() reports local file state to the
 * server and builds or updates one ReceiveFile per server entry. In that step names are
 * normalized, made unique and optionally filtered, and free space is checked on "query". Downloads
 * go into per-file temp files. completeFile() renames each finished temp file over the final name
 * and sets its modification time. Local storage failures become ApiException codes and mark the
 * session fatal.
 */
package com.lanlazo.net.task;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.util.Log;

import com.lanlazo.api.client.TransferSession;
import com.lanlazo.http.AbstractTransfer;
import com.lanlazo.net.task.http.HttpListener;
import com.lanlazo.net.task.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * saveUri must be set before prepareSessions runs; run() ensures this from startUri or the default
 * folder.
 */
public class ReceiveTask extends TransferTask {
    /**
     * When set, run() uses it as the save folder, overriding anything set through options.
     */
    protected Uri startUri;
    protected Uri saveUri;
    /**
     * Stamp received files with the server's modification time instead of the current time.
     */
    protected boolean useServerTime = true;
    /**
     * Treat an existing file with the same size as already received.
     */
    protected boolean skipComplete = true;
    /**
     * Avoid overwriting an existing file by choosing a numbered name instead.
     */
    protected boolean checkConflicts = true;
    /**
     * Set by the probe in prepareSessions when the save folder rejects a name containing '?'.
     */
    protected boolean sanitizeNames = false;

    /**
     * Filled only when the searched key turns out to be a link-sharing key; read through getValue
     * 4096.
     */
    private String termsUrl;
    /**
     * When either filter is set, a file is received only if its normalized name is listed here or
     * fully matches excludePattern; all other files are skipped.
     */
    private String[] excludeNames;
    private Pattern excludePattern;

    /**
     * Leaves saveUri unset, so it comes from options or the default folder at run().
     */
    public ReceiveTask(Context context, String key, Pattern excludePattern) {
        super(context);
        requestKey = key;
        this.excludePattern = excludePattern;
    }

    public ReceiveTask(Context context, String key, Uri root) {
        super(context);
        requestKey = key;
        startUri = root;
    }

    public ReceiveTask(Context context, String key) {
        super(context);
        requestKey = key;
    }

    /**
     * Returns true when the name may be used as is. An existing local file of exactly the server
     * size, with skipComplete on, counts as usable so the download can resume or skip it. Any
     * other existing file blocks the name when checkConflicts is on. Otherwise the name is blocked
     * only if another entry in files already uses it.
     */
    private boolean shouldDownload(String name, long size) {
        // check duplicate name with existing file.
        boolean result = true;
        Uri file = FileUtils.resolveChild(context, saveUri, name);
        if (skipComplete && FileUtils.exists(context, file) && FileUtils.getLength(context, file) == size) {
            // Example: a local a.jpg of 1000 bytes and a server size of 1000 keeps the name a.jpg;
            // with 999 bytes locally it falls to the conflict check.
            result = true;
        } else if (checkConflicts && FileUtils.exists(context, file)) {
            result = false;
        } else {
            // check duplicate name against other's file name.
            if (files != null) {
                boolean valid = true;
                for (TransferFile fileInfo : files) {
                    if (fileInfo == null) {
                        continue;
                    }

                    // Null slots are entries not yet created in the current listing pass; they are
                    // skipped above.
                    if (name.equals(fileInfo.getName())) {
                        valid = false;
                        break;
                    }
                }

                if (!valid) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Rebuilds the server path from its non-empty segments and turns "." and ".." segments into
     * underscores, so no segment can point at the current or parent folder.
     */
    private static String normalizeEntryName(String name) {
        StringBuilder result = new StringBuilder();
        for (String part : name.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            // Example: "a//../b/." becomes "a/__/b/_".
            if (part.equals(".") || part.equals("..")) {
                part = part.replace('.', '_');
            }
            if (result.length() > 0) {
                result.append('/');
            }
            result.append(part);
        }
        // A name with no usable segment, such as "" or "///", becomes "_".
        return result.length() > 0 ? result.toString() : "_";
    }

    protected static String sanitizeFileName(String originalName) {
        // Replaces backslash, ?, :, *, ", >, < and | with '_' and tabs with a space; forward
        // slashes are kept, so folder structure survives. Example: "a:b?.txt" becomes "a_b_.txt".
        return originalName.replaceAll("[\\\\?:*\"><|]", "_").replaceAll("\t", " ");
    }

    /**
     * Used by run() only when neither startUri nor an option gave a save folder.
     */
    protected static File getDefaultSaveDir() {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "SendAnywhere");
    }

    @Override
    public String describeState(int state) {
        switch (state) {
            case ERROR_NO_EXIST_KEY:
                return "ERROR_NO_EXIST_KEY";
            case ERROR_FILE_NO_DOWNLOAD_PATH:
                return "ERROR_FILE_NO_DOWNLOAD_PATH";
            case ERROR_FILE_NO_DISK_SPACE:
                return "ERROR_FILE_NO_DISK_SPACE";
            case ERROR_FILE_DISK_NOT_MOUNTED:
                return "ERROR_FILE_DISK_NOT_MOUNTED";
            case ERROR_LINK_SHARING_KEY:
                return "ERROR_LINK_SHARING_KEY";
        }
        return super.describeState(state);
    }

    /**
     * Tries the name itself, then "base(1)ext" up to "base(99)ext", and returns the first that
     * shouldDownload accepts. If all are refused, the original name is returned.
     */
    protected final String resolveUniqueName(String name, long size) {
        if (shouldDownload(name, size)) {
            return name;
        }
        int dotIndex = name.lastIndexOf('.');
        String baseName;
        String extension;
        // A dot at index 0 is not an extension, so ".profile" becomes ".profile(1)" and
        // "photo.jpg" becomes "photo(1).jpg".
        if (dotIndex > 0) {
            baseName = name.substring(0, dotIndex);
            extension = name.substring(dotIndex);
        } else {
            extension = "";
            baseName = name;
        }
        for (int i = 1; i < 100; i++) {
            String candidate = String.format("%s(%d)%s", baseName, i, extension);
            // Example: if the candidate is 260 characters, five characters are cut from the end of
            // the base name so the result is exactly 255.
            if (candidate.length() > 255) {
                // shorten the base name so the whole name fits in 255 characters
                candidate = String.format("%s(%d)%s", baseName.substring(0, baseName.length() - (candidate.length() - 255)), i,
                        extension);
            }
            if (shouldDownload(candidate, size)) {
                return candidate;
            }
        }
        return name;
    }

    @Override
    public void setOption(int type, Object value) {
        // The base class handles its own option codes first. The codes below carry Boolean values,
        // except 4100, which must be a Uri.
        super.setOption(type, value);
        switch (type) {
            case 4097:
                checkConflicts = (Boolean) value;
                break;
            case 4098:
                skipComplete = (Boolean) value;
                break;
            case 4099:
                useServerTime = (Boolean) value;
                break;
            case 4100:
                saveUri = (Uri) value;
                break;
        }
    }

    /**
     * A skipped file is not written: download gets no target and starts at the file's full size.
     * Otherwise the parent folder is created on demand, since entry names may contain subfolders,
     * and data goes into the temp file from the given offset.
     */
    @Override
    protected final void transferFile(AbstractTransfer downloader, URL url, TransferFile file, long offset) throws IOException {
        if (!file.isPaused()) {
            Uri uri = file.getUri();
            Uri tempFile = file.getTempFile();
            Uri parent = FileUtils.getParent(context, uri);
            if (!FileUtils.exists(context, parent)) {
                FileUtils.makeDirectories(context, parent);
            }
            downloader.download(url, tempFile, offset);
            return;
        }
        downloader.download(url, null, file.getSize());
    }

    /**
     * Any failure propagates unchanged. A missing mount, full disk or missing download folder also
     * sets fatalError, since retrying the session cannot fix local storage.
     */
    @Override
    protected void runSession(TransferSession session) {
        try {
            super.runSession(session);
        } catch (Exception e) {
            if (e instanceof ApiTask.ApiException) {
                int code = ((ApiTask.ApiException) e).code;
                // mark the session on local file access errors
                if (code == ERROR_FILE_DISK_NOT_MOUNTED || code == ERROR_FILE_NO_DISK_SPACE
                        || code == ERROR_FILE_NO_DOWNLOAD_PATH) {
                    session.fatalError = true;
                }
            }
            // rethrow lets checked exceptions pass out of this method without declaring them.
            throw rethrow(e);
        }
    }

    /**
     * Settings from a ReceiveOptions callback replace whatever setOption had set for the same four
     * values.
     */
    @Override
    public void setOptions(ApiListener callback) {
        super.setOptions(callback);
        if (callback instanceof ReceiveOptions) {
            ReceiveOptions options = (ReceiveOptions) callback;
            saveUri = options.getSaveUri();
            useServerTime = options.isUseServerTime();
            checkConflicts = options.isCheckConflicts();
            skipComplete = options.isSkipComplete();
        }
    }

    /**
     * Skipped files return at once, so they get neither a rename nor a timestamp.
     */
    @Override
    final protected void completeFile(TransferFile file) throws FileNotFoundException {
        if (file.isPaused()) {
            return;
        }

        if (file.isComplete()) {
            if (FileUtils.exists(context, file.getUri())) {
                FileUtils.delete(context, file.getUri());
            }

            // Only the last path segment of the entry name is passed, so the temp file is renamed
            // in place within its own folder. Any existing final file was deleted just before so
            // the rename can take its name.
            boolean result = FileUtils.rename(context, file.getTempFile(), new File(file.getName()).getName());
            if (!result) {
                Log.e(getClass().getName(), "Rename error: " + file.getTempFile() + " -> " + file.getUri());
            }
        }

        long timestamp = System.currentTimeMillis();
        if (useServerTime) {
            // When the file is complete, time holds the server time in seconds, so it is
            // multiplied by 1000 for milliseconds. A value of 0 falls back to the current time.
            if (file.time > 0) {
                timestamp = file.time * 1000;
            }
        }
        // Runs for complete and incomplete files alike, whenever the file was not skipped.
        boolean result = FileUtils.setLastModified(context, file.getUri(), timestamp);
        if (!result) {
            Log.e(getClass().getName(), "set modified time error: " + file.getUri().getPath());
        }
    }

    /**
     * The download session runs first. The upload session is tried only when that doesn't complete
     * the transfer and the task was not cancelled.
     */
    @Override
    final protected boolean syncSessions(TransferSession upload, TransferSession download) {
        boolean isTransferComplete = false;

        isTransferComplete = runWithRetry(download);

        if (isTransferComplete || cancelled.get()) {
            return isTransferComplete;
        }

        isTransferComplete = runWithRetry(upload);

        return isTransferComplete;
    }

    /**
     * Runs at most two passes. A first "query" pass lets the server list the files and lets free
     * space be checked; the command then becomes "transfer" for a second pass. Any state other
     * than "query" ends the loop. Returns true when any entry was created or changed size.
     */
    @Override
    protected boolean finishSession(TransferSession session, String command, HttpListener listener) throws ApiTask.ApiException, IOException, JSONException {
        boolean isAnyFileChanged = false;
        for (int i = 0; i < 2; i++) {
            boolean needCleanTempFiles = false;

            // Before any file list exists: with skipComplete on, the request becomes a query so
            // local files can be matched first. Otherwise leftover temp files are deleted after
            // listing, so every file restarts from zero.
            if ("transfer".equals(command) && files == null) {
                if (skipComplete) {
                    command = "query";
                } else {
                    needCleanTempFiles = true;
                }
            }

            if (files != null) {
                TransferSession.FileSpec[] fileSpecs = new TransferSession.FileSpec[files.length];
                for (int j = 0; j < fileSpecs.length; j++) {
                    Uri file;
                    // The final file is reported when there is no temp file or the file is
                    // complete; otherwise the partial temp file is.
                    if (files[j].getTempFile() == null || files[j].isComplete()) {
                        file = files[j].getUri();
                    } else {
                        file = files[j].getTempFile();
                    }

                    // Reported offset: a skipped file claims its full size, an existing file its
                    // current length, and a missing file -1.
                    long offset = 0;
                    if (files[j].isPaused()) {
                        offset = files[j].getSize();
                    } else if (FileUtils.exists(context, file)) {
                        offset = FileUtils.getLength(context, file);
                    } else {
                        offset = -1;
                    }
                    // Modification time is sent in seconds.
                    long time = FileUtils.getLastModified(context, file) / 1000;
                    fileSpecs[j] = new TransferSession.FileSpec(files[j].getName(), offset, time);
                }
                session.setSourceFiles(fileSpecs);
            }

            session.updateState(command, null, listener);

            int numFiles = session.getFileCount();

            if (numFiles > 0) {
                TransferFile[] fileList;
                if (files != null) {
                    // Arrays.copyOf truncates or pads with nulls when the server count differs;
                    // the null slots get new entries below.
                    if (files.length != numFiles) {
                        fileList = Arrays.copyOf(files, numFiles);
                        files = fileList;
                    }
                } else {
                    fileList = new ReceiveFile[numFiles];
                    files = fileList;
                }

                for (int j = 0; j < numFiles; j++) {
                    TransferSession.FileEntry entry = session.getFile(j);

                    // A known entry only gains progress and, if the server size changed, the new
                    // size.
                    if (files[j] != null) {
                        files[j].addProgress(entry.sent);

                        if (entry.size == files[j].getSize()) {
                            continue;
                        }

                        files[j].size = entry.size;
                    } else {
                        // New entries get a safe, possibly sanitized, unique name under saveUri.
                        String name = normalizeEntryName(entry.name);
                        if (sanitizeNames) {
                            name = sanitizeFileName(name);
                        }
                        name = resolveUniqueName(name, entry.size);
                        Uri downloadFile = FileUtils.resolveChild(context, saveUri, name);
                        // The last argument is the skipped flag. It is false when no filter is
                        // set. Example: with excludePattern ".*\.jpg", "a.jpg" matches and is
                        // received, while "b.png" is skipped.
                        files[j] = new ReceiveFile(this.context, downloadFile, name,
                                entry.sent, entry.size, entry.time,
                                !((excludeNames == null && excludePattern == null) || (excludeNames != null && Arrays.asList(excludeNames).contains(name)) || (excludePattern != null && excludePattern.matcher(name).matches())));

                        // An already complete local file is moved to the temp name. The next file
                        // report then shows it fully present, and completeFile moves it back.
                        if (skipComplete && !files[j].isPaused()) {
                            if (FileUtils.exists(context, downloadFile) && FileUtils.getLength(context, downloadFile) == entry.size) {
                                FileUtils.rename(context, files[j].getUri(), FileUtils.getName(context, files[j].getTempFile()));
                            }
                        }
                    }
                    // Reached for new entries and for entries whose size changed; unchanged
                    // entries skip it through continue.
                    isAnyFileChanged = true;
                }
            }

            if (needCleanTempFiles) {
                if (files != null) {
                    for (TransferFile file : files) {
                        if (file == null) {
                            continue;
                        }
                        FileUtils.delete(context, file.getTempFile());
                    }
                }
            }

            if ("query".equals(session.state)) {
                long size = 0;
                // Remaining bytes are the file size minus what the temp file already holds, over
                // all non-skipped files.
                for (TransferFile file : files != null ? files : new TransferFile[0]) {
                    if (file.isPaused()) {
                        continue;
                    }
                    long offset = 0;
                    Uri tempFile = file.getTempFile();
                    offset = FileUtils.exists(context, tempFile) ? FileUtils.getLength(context, tempFile) : 0;
                    size += file.getSize() - offset;
                }
                long freeSpace = FileUtils.getFreeSpace(getContext(), saveUri);
                // Fails when the need exceeds 95% of free space; -1 means free space is unknown
                // and skips the check. Example: with 1000 MB free the limit is 950 MB, so 960 MB
                // still to receive throws.
                if (freeSpace != -1 && size > freeSpace * 95 / 100) {
                    throw new ApiTask.ApiException(ERROR_FILE_NO_DISK_SPACE, "ENOSPC (No space left on device)");
                }
                command = "transfer";
            } else {
                break;
            }
        }

        return isAnyFileChanged;
    }

    /**
     * Task-specific error codes; describeState gives their names.
     */
    private static final int ERROR_NO_EXIST_KEY = 0x214;
    private static final int ERROR_FILE_NO_DOWNLOAD_PATH = 0x215;
    private static final int ERROR_FILE_NO_DISK_SPACE = 0x216;
    private static final int ERROR_FILE_DISK_NOT_MOUNTED = 0x217;
    private static final int ERROR_LINK_SHARING_KEY = 0x218;

    /**
     * The three local storage errors share one public description.
     */
    @Override
    final public String describeError(int error) {
        switch (error) {
            case ERROR_FILE_NO_DOWNLOAD_PATH:
            case ERROR_FILE_NO_DISK_SPACE:
            case ERROR_FILE_DISK_NOT_MOUNTED:
                return "FILE_ACCESS_ERROR";
        }
        return super.describeError(error);
    }

    /**
     * Maps I/O errors caused by a full disk to ERROR_FILE_NO_DISK_SPACE. The checks are: free
     * space of exactly 0; on Lollipop and later, an ErrnoException cause with ENOSPC; on older
     * releases, an "ENOSPC" message. Other errors are rethrown unchanged.
     */
    @Override
    final protected void transferAll(TransferSession transfer) throws ApiTask.ApiException, IOException {
        try {
            super.transferAll(transfer);
        } catch (IOException e) {
            if (FileUtils.getFreeSpace(getContext(), saveUri) == 0) {
                throw new ApiTask.ApiException(ERROR_FILE_NO_DISK_SPACE, e.getMessage());
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (e.getCause() instanceof ErrnoException) {
                    ErrnoException e2 = (ErrnoException) e.getCause();
                    if (e2.errno == OsConstants.ENOSPC) {
                        throw new ApiTask.ApiException(ERROR_FILE_NO_DISK_SPACE, e.getMessage());
                    }
                }
            } else {
                if (e.getMessage() != null && e.getMessage().contains("ENOSPC")) {
                    throw new ApiTask.ApiException(ERROR_FILE_NO_DISK_SPACE, e.getMessage());
                }
            }
            throw e;
        }
    }

    /**
     * Code 4096 gives the terms URL, or null unless the key was a link-sharing key.
     */
    @Override
    public Object getValue(int type) {
        switch (type) {
            case 4096:
                return termsUrl;
        }
        return super.getValue(type);
    }

    /**
     * Checks run in order inside a do-while(false) block so any check can break out. A failed
     * check raises its error before the base class prepares sessions.
     */
    @Override
    final protected void prepareSessions() {
        Exception error = null;

        String extDirPath = Environment.getExternalStorageDirectory().getPath();
        do {
            // Only folders under external storage need that storage to be mounted.
            if (saveUri.getPath().startsWith(extDirPath) && !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                error = new ApiTask.ApiException(ERROR_FILE_DISK_NOT_MOUNTED, "Disk not mounted");
                break;
            }
            if (!FileUtils.exists(context, saveUri)) {
                FileUtils.createDirectory(context, saveUri);
            }
            // Checked again because createDirectory may fail without an exception.
            if (!FileUtils.exists(context, saveUri)) {
                error = new ApiTask.ApiException(ERROR_FILE_NO_DOWNLOAD_PATH, "Cannot find path");
                break;
            }

            // Probe: if a file named ".?" can be created, the folder accepts such characters and
            // names are kept. Otherwise names are sanitized, and any "._" file found there is
            // removed.
            Uri testFile = FileUtils.resolveChild(context, saveUri, ".?");
            try {
                if (!FileUtils.exists(context, testFile)) {
                    FileUtils.createFile(context, testFile);
                }
                if (FileUtils.exists(context, testFile)) {
                    sanitizeNames = false;
                    FileUtils.delete(context, testFile);
                } else {
                    sanitizeNames = true;
                    testFile = FileUtils.resolveChild(context, saveUri, "._");
                    if (FileUtils.exists(context, testFile)) {
                        FileUtils.delete(context, testFile);
                    }
                }
            } catch (Exception e) {
                throw rethrow(e);
            }
        } while (false);

        if (error != null) {
            throw rethrow(error);
        }
        super.prepareSessions();
    }

    /**
     * A "wrong_key" finish message also sends message type 2 with ERROR_NO_EXIST_KEY before the
     * normal finish.
     */
    @Override
    void finish(String message) {
        if ("wrong_key".equals(message)) {
            sendMessage(2, ERROR_NO_EXIST_KEY);
        }
        super.finish(message);
    }

    @Override
    protected String getTaskName() {
        return "recv";
    }

    /**
     * Looks the key up. Link-sharing keys store their credentials and fail with
     * ERROR_LINK_SHARING_KEY. A reply without "key", or an HTTP 404, fails with
     * ERROR_NO_EXIST_KEY.
     */
    @Override
    protected void transfer() throws ApiTask.ApiException, IOException, JSONException {
        try {
            // URLEncoder turns spaces into '+', which in a path is a literal plus, so they are
            // rewritten as %20.
            URL url = new URL(baseUrl, "key/search/" + URLEncoder.encode(this.requestKey, "UTF-8").replace("+", "%20"));
            JSONObject json = client.requestObjectWithHooks(url, null);

            if (json.optBoolean("is_link_sharing", false)) {
                this.termsUrl = json.optString("terms_url", null);
                String authzKey = json.optString("authz_key", null);
                String deviceId = json.optString("device_id", null);
                LinkSharingTask.saveCredentials(context, authzKey, deviceId);
                throw new ApiTask.ApiException(ERROR_LINK_SHARING_KEY);
            }

            // The fields are assigned before the missing-key check, so they hold the reply's
            // values even when that check fails.
            this.requestKey = json.optString("key", this.requestKey);
            this.deviceName = json.optString("device_id", null);
            this.serverAddress = json.optString("server", null);

            if (json.optString("key", null) == null) {
                throw new ApiTask.ApiException(ERROR_NO_EXIST_KEY);
            }

            // An unknown mode leaves transferMode as it was.
            String mode = json.optString("mode", "direct");
            if (mode.equals("direct")) {
                this.transferMode = TransferMode.DIRECT;
            } else if (mode.equals("upload")) {
                this.transferMode = TransferMode.UPLOAD;
            } else if (mode.equals("hybrid")) {
                this.transferMode = TransferMode.HYBRID;
            }

            // The expiry time from the reply, or 0 when absent, becomes the session id.
            this.sessionId = json.optLong("expires_time", 0);
        } catch (IOException e) {
            if (client.responseCode == 404) {
                throw new ApiTask.ApiException(ERROR_NO_EXIST_KEY);
            } else {
                throw e;
            }
        }
    }

    /**
     * startUri always wins; otherwise the default folder is used only when no option set saveUri.
     */
    @Override
    public void run() {
        if (startUri != null) {
            saveUri = startUri;
        } else if (saveUri == null) {
            saveUri = Uri.fromFile(getDefaultSaveDir());
        }

        super.run();
    }

    /**
     * The unchecked cast is erased, so the original exception is thrown unchanged, checked or not.
     * The RuntimeException return type lets callers write "throw rethrow(e)" so the compiler sees
     * the path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * A received file that keeps its own temp location and a skipped flag, which isPaused reports.
     */
    public final class ReceiveFile extends TransferFile {
        private Uri tempUri;
        private boolean skipped;

        ReceiveFile(Context context, Uri file, String name, long offset, long size, long time, boolean skipped) {
            super(context, file, name, offset, size, time);
            this.skipped = skipped;
        }

        /**
         * nameUUIDFromBytes is deterministic, so the same long name maps to the same temp file
         * across runs and a partial download can be found again.
         */
        @Override
        synchronized final void init(Context context, Uri file, String name, long offset, long size, long time) {
            super.init(context, file, name, offset, size, time);

            // If appending ".sendanywhere" would pass 255 characters, the temp name is a UUID made
            // from the file name instead. That keeps it unique per file and short.
            if (FileUtils.getName(context, file).length() + ".sendanywhere".length() > 255) {
                tempUri = FileUtils.resolveChild(context, FileUtils.getParent(context, file),
                        UUID.nameUUIDFromBytes(FileUtils.getName(context, file).getBytes(StandardCharsets.UTF_8))
                                + ".sendanywhere");
                return;
            }
            // Usual case: the temp file sits beside the target with a fixed suffix appended.
            tempUri = Uri.parse(file.toString() + ".sendanywhere");
        }

        @Override
        public final boolean isPaused() {
            return skipped;
        }

        @Override
        final Uri getTempFile() {
            return tempUri;
        }
    }

    /**
     * Callbacks that implement this supply the save folder and the three receive flags read by
     * setOptions.
     */
    public interface ReceiveOptions extends TransferCallback {
        boolean isCheckConflicts();
        boolean isSkipComplete();
        boolean isUseServerTime();
        Uri getSaveUri();
    }
}
