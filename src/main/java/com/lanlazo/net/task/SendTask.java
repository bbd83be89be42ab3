/*
 * Prepares and registers an outgoing file transfer and supplies the send-side hooks of
 * TransferTask. Constructors turn FileInfo lists or File trees (walked recursively by
 * collectFiles) into the ordered fileEntries list. transfer() gives repeated names a suffix, posts
 * names, sizes and options to key/create or key/update, and stores the returned key, link, server
 * and times. createFileInfos feeds the same order to TransferSession, and finishSession maps
 * server-reported files onto files by index. syncSessions runs a direct and an upload session in
 * parallel and returns the result of whichever one settles first. Options arrive through numeric
 * setOption codes or a SendOptions listener.
 */
package com.lanlazo.net.task;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lanlazo.api.client.TransferSession;
import com.lanlazo.net.task.http.HttpHeader;
import com.lanlazo.net.task.http.HttpListener;
import com.lanlazo.http.AbstractTransfer;
import com.lanlazo.net.task.util.FileUtils;
import com.lanlazo.net.task.util.HttpDownloader;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendTask extends TransferTask {

    /**
     * Order matters: entry i, session file i and files[i] all describe the same file.
     */
    protected List<FileEntry> fileEntries;
    /**
     * May be null, in which case no thumbnail upload is started even if the server offers a
     * thumbnail_url.
     */
    private byte[] thumbnailBytes;
    /**
     * Sent to the server only when positive and the mode is UPLOAD. Option 4097 or a SendOptions
     * listener replaces this default.
     */
    private int timeout = 86400;
    /**
     * Added to the query only when greater than zero.
     */
    private int secure;
    private String region;
    private boolean watch;
    private String launcherPackageName;
    private String launcherLinkUrl;
    /**
     * Server created_time. Subtracted from sessionId, which transfer() fills with expires_time, to
     * get a lifetime.
     */
    private long createdTime;
    /**
     * Share link from the key response, exposed through getValue(4096).
     */
    private String link;

    public SendTask(Context context, List<? extends FileInfo> files) {
        this(context, files, TransferMode.DIRECT);
    }

    public SendTask(Context context, List<? extends FileInfo> files, TransferMode transferMode) {
        this(context, files, transferMode, (byte[]) null);
    }

    /**
     * The thumbnail bytes are loaded from the Uri here, before delegation, so the load happens at
     * construction time.
     */
    public SendTask(Context context, List<? extends FileInfo> files, TransferMode transferMode, Uri thumbnailUri) {
        this(context, files, transferMode, HttpDownloader.loadThumbnail(context, thumbnailUri), null);
    }

    public SendTask(Context context, List<? extends FileInfo> files, TransferMode transferMode, Uri thumbnailUri, String friendCode) {
        this(context, files, transferMode, HttpDownloader.loadThumbnail(context, thumbnailUri), friendCode);
    }

    public SendTask(Context context, List<? extends FileInfo> files, TransferMode transferMode, byte[] thumbnailImage) {
        this(context, files, transferMode, thumbnailImage, null);
    }

    public SendTask(Context context, List<? extends FileInfo> files, TransferMode transferMode, byte[] thumbnailImage, String friendCode) {
        super(context);

        this.transferMode = transferMode;

        // Entries are copied in input order; file i of the server session is later matched to
        // fileEntries index i.
        List<FileEntry> fileEntries = new ArrayList<FileEntry>(files.size());
        for (FileInfo f : files) {
            final String fileName = f.getFileName();

            // TextUtils.isEmpty is true for both null and "", so either one aborts construction
            // with no partial task.
            if (TextUtils.isEmpty(fileName))
                throw new IllegalArgumentException("FileName cannot be empty");

            fileEntries.add(new FileEntry(f));
        }
        this.fileEntries = fileEntries;
        this.thumbnailBytes = thumbnailImage;
        this.requestKey = friendCode;
    }

    public SendTask(Context context, File[] files) {
        this(context, files, TransferMode.DIRECT);
    }

    public SendTask(Context context, File[] files, TransferMode transferMode) {
        this(context, files, transferMode, (byte[]) null);
    }

    public SendTask(Context context, File[] files, TransferMode transferMode, Uri thumbnailUri) {
        this(context, files, transferMode, HttpDownloader.loadThumbnail(context, thumbnailUri), null);
    }

    public SendTask(Context context, File[] files, TransferMode transferMode, Uri thumbnailUri, String friendCode) {
        this(context, files, transferMode, HttpDownloader.loadThumbnail(context, thumbnailUri), friendCode);
    }

    public SendTask(Context context, File[] files, TransferMode transferMode, byte[] thumbnailImage) {
        this(context, files, transferMode, thumbnailImage, null);
    }

    /**
     * Each File is expanded by collectFiles. A plain file gets a null baseName, so FileEntry falls
     * back to the Uri's last path segment. Files inside a directory get "dir/..." relative names.
     */
    public SendTask(Context context, File[] files, TransferMode transferMode, byte[] thumbnailImage, String friendCode) {
        super(context);

        this.transferMode = transferMode;

        List<FileEntry> fileEntries = new ArrayList<FileEntry>();
        for (File f : files)
            fileEntries.addAll(collectFiles(context, f, null));
        this.fileEntries = fileEntries;

        this.thumbnailBytes = thumbnailImage;
        this.requestKey = friendCode;
    }

    @Override
    public String describeState(int state) {
        switch (state) {
            case 532:
                return "ERROR_NO_REQUEST";
            default:
                return super.describeState(state);
        }
    }

    /**
     * Example: "photos" holding "a.jpg" and folder "x" with "b.png". The top call has baseName
     * null, so the children become "photos/a.jpg" and "photos/x". Recursing into x yields
     * "photos/x/b.png", and x itself adds no entry.
     */
    final protected List<FileEntry> collectFiles(Context context, File entry, String baseName) {
        List<FileEntry> list = new ArrayList<FileEntry>();
        if (entry.isDirectory()) {
            // An empty directory gets a placeholder file so that it is still sent.
            if (entry.listFiles().length == 0) {
                try {
                    // The placeholder is created on disk, so the listing below finds it and it is
                    // sent as "dir/.empty". If creation fails, the error is only printed and the
                    // directory contributes nothing.
                    new File(entry, ".empty").createNewFile();
                    entry.listFiles();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            for (File file : entry.listFiles()) {
                list.addAll(collectFiles(context, file, (baseName != null ? baseName : entry.getName()) + '/' + file.getName()));
            }
        } else {
            list.add(new FileEntry(context, entry, baseName));
        }
        return list;
    }

    @Override
    public void setOption(int event, Object param) {
        super.setOption(event, param);
        switch (event) {
            case 4097:
                timeout = (Integer) param;
                break;
            case 4098:
                secure = (Integer) param;
                break;
            case 4099:
                region = (String) param;
                break;
            case 4100:
                launcherPackageName = (String) param;
                break;
            case 4101:
                launcherLinkUrl = (String) param;
                break;
            case 4102:
                watch = (Boolean) param;
                break;
        }
    }

    @Override
    final protected void transferFile(AbstractTransfer transfer, URL url, TransferFile file, long initialOffset) throws AbstractTransfer.HttpResponseException {
        // Uploading starts at initialOffset and ends at the full size, so a resumed file continues
        // where the server left off.
        transfer.upload(file.getUri(), initialOffset, file.getSize(), file.time, url);
    }

    @Override
    public void setOptions(ApiListener listener) {
        super.setOptions(listener);

        if (listener instanceof SendOptions) {
            SendOptions options = (SendOptions) listener;
            timeout = options.getTimeout();
            secure = options.getSecure();
            region = options.getRegion();
            launcherPackageName = options.getLauncherPackageName();
            launcherLinkUrl = options.getLauncherLinkUrl();
            watch = options.isWatch();
        }
    }

    @Override
    final protected void completeFile(TransferFile file) {
        // No op.
    }

    @Override
    final protected boolean syncSessions(final TransferSession direct, final TransferSession upload) {
        final long mils = 3000;

        // Two threads, one per session. shutdown() just lets them end after their calls return; it
        // does not stop running work.
        ExecutorService executor = Executors.newFixedThreadPool(2);
        Future<Boolean> noNeedUploadFuture = executor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return runWithRetry(upload);
            }
        });

        Future<Boolean> needUploadFuture = executor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return runWithRetry(direct);
            }
        });
        executor.shutdown();

        Boolean needUpload = null;
        Boolean noNeedUpload = null;
        long directFinished = 0;

        while (!cancelled.get()) {
            if (needUpload != null) {
                if (upload.worker == null) { // upload hasn't started.
                    long timelapse = System.currentTimeMillis() - directFinished;

                    // Upload gets a 3000 ms grace period after direct completes before it is
                    // aborted as never started.
                    if (timelapse > mils) {
                        upload.abort();
                        try {
                            // Waits up to 5 s for the aborted upload call to wind down. Its
                            // outcome and any exception are ignored.
                            noNeedUploadFuture.get(5, TimeUnit.SECONDS);
                        } catch (Exception e) { /* empty */
                        }
                        return needUpload;
                    }
                } else { // upload is running.
                    if (noNeedUpload == Boolean.FALSE) { // upload has failed.
                        return needUpload;
                    }
                }
            } else {
                try {
                    // A zero wait makes this a non-blocking poll. TimeoutException just means
                    // direct is still running.
                    needUpload = needUploadFuture.get(0, TimeUnit.SECONDS);
                    directFinished = System.currentTimeMillis();
                } catch (TimeoutException e) {
                } catch (Exception e) {
                    needUpload = false;
                }
            }

            if (noNeedUpload == null) {
                try {
                    // Blocks up to 1 s, which also paces the loop while the upload result is
                    // pending.
                    noNeedUpload = noNeedUploadFuture.get(1, TimeUnit.SECONDS);

                    if (noNeedUpload == Boolean.TRUE) {
                        direct.abort();

                        try {
                            // Gives the aborted direct call up to 5 s to end before TRUE is
                            // returned.
                            needUploadFuture.get(5, TimeUnit.SECONDS);
                        } catch (Exception e) {
                            /* empty */
                        }

                        return noNeedUpload;
                    }
                } catch (TimeoutException e) {
                } catch (Exception e) {
                    noNeedUpload = false;
                }
            }
        }

        return false;
    }

    @Override
    final protected boolean finishSession(TransferSession session, String transferKey, HttpListener l) throws IOException, JSONException {
        long timer = System.currentTimeMillis();

        for (int i = 0; i < 10 && !cancelled.get(); i++) {
            session.updateState(transferKey, null, l);
            if (!"no_request".equals(session.state) || System.currentTimeMillis() - timer > (sessionId - this.createdTime) * 1000L)
                break;
        }

        // numFiles is captured before files is replaced, so the return value describes the state
        // on entry.
        boolean initialized = files != null;
        int numFiles = initialized ? files.length : 0;
        int sessionFileCount = session.getFileCount();

        if (sessionFileCount > 0) {
            // A mismatch is only logged. If the server reports more files than fileEntries holds,
            // fileEntries.get(i) below will throw.
            if (sessionFileCount != this.fileEntries.size())
                Log.e(getClass().getName(), String.format("Wrong file count %s != %s", sessionFileCount, this.fileEntries.size()));

            if (files != null) {
                // Arrays.copyOf truncates or pads with null. Padded slots get a new TransferFile
                // below, and kept slots are re-initialized in place.
                if (files.length != sessionFileCount)
                    files = Arrays.copyOf(files, sessionFileCount);
            } else
                files = new TransferFile[sessionFileCount];

            for (int i = 0; i < sessionFileCount; i++) {
                TransferSession.FileEntry fileEntry = session.getFile(i);
                FileEntry fileInfo = this.fileEntries.get(i);

                if (files[i] == null) {
                    files[i] = new TransferFile(context, fileInfo.getUri(), fileInfo.fileName, fileEntry.sent, fileEntry.size, fileEntry.time);
                } else {
                    files[i].init(context, fileInfo.getUri(), fileInfo.fileName, fileEntry.sent, fileEntry.size, fileEntry.time);
                }
            }
        }

        // Example: files null and 3 server files gives true; a later call with 3 existing files
        // gives false.
        return numFiles == 0 && sessionFileCount > 0;
    }

    @Override
    final protected void notifyResult(int result, int code) {
        // && binds tighter than ||. Code 258 is dropped when files is null or its first file has 0
        // bytes transferred, but an empty array does not suppress it.
        if (code == 258 && (files == null || files.length > 0 && files[0].getTransferred() == 0))
            return;

        super.notifyResult(result, code);
    }

    @Override
    protected TransferSession createSession(String transferKey) {
        // Built from createFileInfos, so the session sees any names already changed by transfer().
        return new TransferSession(context, transferKey, createFileInfos());
    }

    @Override
    public Object getValue(int type) {
        switch (type) {
            case 4096:
                return link;
            case 4097:
                return createdTime;
            case 4098:
                // Before a key response sessionId is 0 and this yields 0. Both branches widen to
                // long, so the boxed value is always a Long.
                return sessionId != 0 ? (sessionId - createdTime) : 0;
            default:
                return super.getValue(type);
        }
    }

    @Override
    final void finish(String transferKey) {
        // State 532 is posted before the base finish runs.
        if ("no_request".equals(transferKey))
            sendMessage(2, 532);
        super.finish(transferKey);
    }

    @Override
    protected String getTaskName() {
        // UPLOAD and HYBRID both map to "upload".
        return transferMode == TransferMode.DIRECT ? "send" : "upload";
    }

    @Override
    protected void transfer() throws ApiException, IOException, JSONException {
        // Renaming runs only while files is unset. Each name is checked against earlier entries,
        // which are already renamed. Example: three "a.txt" become "a.txt", "a-1.txt" and
        // "a-2.txt", since "a-1.txt" is taken when the third is checked.
        if (files == null) {
            // Give repeated file names a numeric suffix.
            for (int i = 0; i < fileEntries.size(); i++) {
                FileEntry file = fileEntries.get(i);
                String fileName = file.fileName;
                final String base, ext;

                final int extPosition = fileName.lastIndexOf('.');
                // A dot at index 0 is not treated as an extension, so ".bashrc" becomes
                // ".bashrc-1". The last dot may sit in a folder name: "my.dir/f" becomes
                // "my-1.dir/f".
                if (extPosition > 0) {
                    base = fileName.substring(0, extPosition);
                    ext = fileName.substring(extPosition);
                } else {
                    base = fileName;
                    ext = "";
                }

                // Suffixes stop at 99. If all are taken, the name is kept unchanged.
                for (int j = 0; j < 100; j++) {
                    String name;
                    if (j == 0)
                        name = fileName;
                    else
                        name = String.format("%s-%d%s", base, j, ext);

                    boolean dup = false;
                    for (int k = 0; k < i; k++) {
                        if (name.equals(fileEntries.get(k).fileName)) {
                            dup = true;
                            break;
                        }
                    }

                    if (!dup) {
                        if (j > 0)
                            file.setFileName(name);
                        break;
                    }
                }
            }
        }

        JSONObject query = new JSONObject();

        if (requestKey != null)
            query.put("key", requestKey);
        // region is always passed to put. With org.json a null value leaves the key absent.
        query.put("region", region);

        if (launcherPackageName != null)
            query.put("launcher_package_name", launcherPackageName);

        if (launcherLinkUrl != null)
            query.put("launcher_link_url", launcherLinkUrl);

        query.put("watch", watch);

        final String transferValueTxt;
        switch (transferMode) {
            case DIRECT:
                transferValueTxt = "direct";
                break;
            case UPLOAD:
                transferValueTxt = "upload";
                break;
            case HYBRID:
                transferValueTxt = "hybrid";
                break;
            default:
                transferValueTxt = null;
                break;
        }
        query.put("mode", transferValueTxt);

        // The timeout is only meaningful for server-held uploads, so other modes omit it.
        if (timeout > 0 && transferMode == TransferMode.UPLOAD)
            query.put("timeout", timeout);

        if (secure > 0)
            query.put("secure", secure);

        // 파일 목록을 JSONObject에 담습니다.
        JSONArray fileObjects = new JSONArray();
        for (FileEntry file : fileEntries) {
            JSONObject fileObject = new JSONObject();
            fileObject.put("name", file.fileName);
            fileObject.put("size", file.getSize());
            fileObjects.put(fileObject);
        }
        query.put("file", fileObjects);

        URL url;
        // Without a key a new one is created. A friend code updates that existing key, URL-encoded
        // as a path segment resolved against baseUrl.
        if (requestKey == null)
            url = new URL(baseUrl, "key/create");
        else {
            url = new URL(baseUrl, "key/update/" + URLEncoder.encode(requestKey, "UTF-8"));
        }

        JSONObject keyObject = client.requestObjectWithHooks(url, query, new HttpHeader[0]);

        // All fields are overwritten from the response. Missing ones become null or 0, and
        // sessionId receives expires_time.
        requestKey = keyObject.optString("key", null);
        region = keyObject.optString("region", null);
        link = keyObject.optString("link", null);
        serverAddress = keyObject.optString("server", null);
        sessionId = keyObject.optLong("expires_time", 0);
        createdTime = keyObject.optLong("created_time", 0);

        // This check runs after the fields above are already overwritten.
        if (requestKey == null) {
            throw new ApiException(ERROR_SERVER_WRONG_PROTOCOL);
        }

        final String thumbnailUrl = keyObject.optString("thumbnail_url", null);
        // The thumbnail goes up on a separate thread that nothing waits for. A failure is only
        // printed and does not affect the transfer.
        if (thumbnailUrl != null && thumbnailBytes != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpDownloader.upload(new URL(thumbnailUrl), thumbnailBytes);
                    } catch (IOException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }).start();
        }
    }

    /**
     * Builds the session file specs in fileEntries order; the names include any renaming done in
     * transfer().
     */
    final protected TransferSession.FileSpec[] createFileInfos() {
        // The array length equals fileEntries.size(), which finishSession compares with the
        // server's file count.
        TransferSession.FileSpec[] fileInfos = new TransferSession.FileSpec[fileEntries.size()];
        for (int i = 0; i < fileInfos.length; i++) {
            FileEntry fileEntry = fileEntries.get(i);
            fileInfos[i] = new TransferSession.FileSpec(fileEntry.fileName, fileEntry.getSize(), fileEntry.getModified());
        }
        return fileInfos;
    }

    @Override
    public void run() {
        super.run();
    }

    /**
     * Source of the List constructors. getFileName must be non-empty, and getModified is stored
     * unchanged.
     */
    public interface FileInfo {
        Uri getUri();

        String getFileName();

        long getSize();

        long getModified();
    }

    /**
     * A listener of this type, given to setOptions, supplies all six send options at once.
     */
    public interface SendOptions extends TransferCallback {
        int getTimeout();

        int getSecure();

        String getRegion();

        String getLauncherPackageName();

        String getLauncherLinkUrl();

        boolean isWatch();
    }

    /**
     * fileName is package-visible and replaced by transfer() when names repeat.
     */
    final protected class FileEntry implements FileInfo {
        private Uri uri;
        String fileName;
        private long size;
        private long modified;

        public FileEntry(Context context, File file, String relativePath) {
            Uri u = Uri.fromFile(file);
            // The last-modified value is divided by 1000 before storage, unlike FileInfo-based
            // entries.
            init(u, relativePath, FileUtils.getLength(context, u), (FileUtils.getLastModified(context, u) / 1000));
        }

        public FileEntry(Uri uri, String fileName, long size, long modified) {
            init(uri, fileName, size, modified);
        }

        public FileEntry(FileInfo file) {
            this(file.getUri(), file.getFileName(), file.getSize(), file.getModified());
        }

        synchronized private void init(Uri uri, String fileName, long size, long modified) {
            this.uri = uri;
            // A null name falls back to the Uri's last path segment, as for top-level files from
            // collectFiles.
            this.fileName = fileName != null ? fileName : uri.getLastPathSegment();
            this.size = size;
            this.modified = modified;
        }

        @Override
        public final Uri getUri() {
            return uri;
        }

        synchronized public final void setFileName(String name) {
            fileName = name;
        }

        @Override
        public final String getFileName() {
            return fileName;
        }

        @Override
        public final long getSize() {
            return size;
        }

        @Override
        public final long getModified() {
            return modified;
        }
    }
}
