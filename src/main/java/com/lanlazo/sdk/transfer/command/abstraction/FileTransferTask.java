/*
 * Adds file-transfer bookkeeping to the task loop: when the ApiTask reports its file list, the
 * files are indexed and totals of size and count are taken over files that are not paused, and
 * later per-file events update the finished count, transferred size and a progress value scaled to
 * progressScale. Events pass through the base routing in onTaskEvent first; events with code 100
 * then go to onFileEvent, which fires TransferProgressListener callbacks. The notifyEvent and
 * dispatchMessage overrides add extra callbacks for listeners of the transfer listener subclasses.
 * markRunning and notifyTaskCreated reset the started, prepared and paused flags and the expiry
 * for each run or pass.
 */
package com.lanlazo.sdk.transfer.command.abstraction;

import com.lanlazo.net.task.ApiTask;
import com.lanlazo.net.task.TransferTask;
import com.lanlazo.net.task.TransferTask.TransferFile;
import com.lanlazo.sdk.transfer.files.DeviceUtils;
import com.lanlazo.sdk.transfer.model.TransferState;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class FileTransferTask extends AbstractTask {

    /**
     * Full-progress value: progressPercent runs from 0 up to this number.
     */
    protected static int progressScale = 10000;
    /**
     * Fallback expiry in seconds, used when there is no current task.
     */
    public static long expireSeconds = 600;
    protected static int defaultCount;
    private TransferState transferMode;
    private TransferFile[] files;
    private int finishedCount;
    private int fileCountToTransfer = 0;
    private int progressPercent;

    private long sizeToTransfer = 0;
    private long sizeTransferred = 0;
    /**
     * A value of -1 means no explicit expiry; markRunning sets it to -1.
     */
    private long expireTime;
    /**
     * Maps each file to its position in files; lookups rely on TransferFile equality.
     */
    private HashMap<TransferFile, Integer> fileIndexMap;
    /**
     * Files started but not yet finished; their partial byte counts are added to the transferred
     * total.
     */
    private HashSet<TransferFile> inProgressFiles;

    private boolean prepared;

    private boolean started;
    private boolean paused;
    /**
     * Random UUID, fixed per instance.
     */
    private String key = generateKey();

    /**
     * Last role seen; a file-finish event reuses it for its progress update.
     */
    private PeerRole currentMode;


    protected List<TransferProgressListener> progressListeners = new CopyOnWriteArrayList<TransferProgressListener>();
    public static String generateKey() {

        return UUID.randomUUID().toString();
    }

    public static int getProgressScale() {
        return progressScale;
    }

    public enum PeerRole {
        ACTIVE, PASSIVE, SERVER;
    }

    private long getInProgressSize() {
        long size = 0;
        if (inProgressFiles != null) {
            for (TransferFile file : inProgressFiles) {
                size += file.getTransferred();
            }
        }
        return size;
    }

    public String getDescription() {
        return (String) getValue(258, "");
    }

    public long getExpireMillis() {
        // An explicit expiry is returned as is; otherwise value 259 or the fallback is taken as
        // seconds. With no task and no explicit expiry: 600 * 1000 = 600000.
        return expireTime != -1 ? expireTime : (Long) getValue(259, expireSeconds) * 1000;
    }

    public int getFileCount() {
        return fileCountToTransfer;
    }

    public TransferFile[] getFiles() {
        return files;
    }

    public String getOptionKey() {
        return (String) getValue(256, null);
    }

    public int getProgressPercent() {
        return progressPercent;
    }

    public long getSizeToTransfer() {
        return sizeToTransfer;
    }

    /**
     * Counts finished files in full plus the partial bytes of files in progress.
     */
    public long getSizeTransferred() {
        return sizeTransferred + getInProgressSize();
    }

    public String getKey() {
        return key;
    }

    public TransferState getTransferMode() {
        return transferMode;
    }

    /**
     * UNKNOWN when there is no current task or it has no mode value.
     */
    public com.lanlazo.sdk.transfer.model.TransferMode getTransferState() {
        ApiTask task = getCurrentTask();
        if (task != null) {
            TransferTask.TransferMode mode = (TransferTask.TransferMode) task.getValue(260);
            if (mode == null) {
                return com.lanlazo.sdk.transfer.model.TransferMode.UNKNOWN;
            } else return com.lanlazo.sdk.transfer.model.TransferMode.fromProtocol(mode);
        }
        return com.lanlazo.sdk.transfer.model.TransferMode.UNKNOWN;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    protected void notifyEvent(int code, int what, Object extra) {
        super.notifyEvent(code, what, extra);

        for (TaskStateListener listener : stateListeners) {
            if (listener instanceof TransferStateListener) {
                TransferStateListener transferListener = (TransferStateListener) listener;
                switch (what) {
                    case 522:
                        transferListener.onTransferPaused(this);
                        break;
                    case 523:
                        transferListener.onTransferResumed(this);
                        break;
                    case 524:
                        transferListener.onTransferStarted(this);
                        break;
                }

            }
        }
    }

    protected void notifyFileStateChanged(int i, TransferFile file) {
        for (TransferProgressListener progressListener : progressListeners) {
            progressListener.onProgressChanged(this, progressPercent, progressScale, i, file);
        }
    }

    protected void setExpireTime(long time) {
        this.expireTime = time;
    }

    protected void notifyFileProgress(PeerRole role, int i, TransferFile file) {
        for (TransferProgressListener progressListener : progressListeners) {
            progressListener.onFileUpdated(this, role, file.getTransferred(), file.getSize(), i, file);
        }
    }

    public void setTransferMode(TransferState mode) {
        this.transferMode = mode;
    }

    public void addProgressListener(TransferProgressListener listener) {
        progressListeners.add(listener);
    }

    /**
     * If two entries are equal, the later index wins.
     */
    private HashMap<TransferFile, Integer> indexFiles(TransferFile[] files) {
        HashMap<TransferFile, Integer> fileIndexMap = new HashMap<>(files.length);
        for (int i = 0; i < files.length; i++) {
            fileIndexMap.put(files[i], i);
        }
        return fileIndexMap;

    }

    /**
     * Uses long arithmetic before the division to avoid overflow, with zero size meaning full
     * scale. Example: sizeToTransfer 2000 and 500 bytes done gives 500 * 10000 / 2000 = 2500.
     */
    protected void updateProgress(PeerRole mode, int i, TransferFile file) {
        currentMode = mode;
        long transferred = sizeTransferred + getInProgressSize();

        progressPercent = sizeToTransfer == 0 ? progressScale : (int) (transferred * progressScale / sizeToTransfer);

        notifyFileStateChanged(i, file);
        notifyFileProgress(mode, i, file);
    }

    public void removeProgressListener(TransferProgressListener listener) {
        progressListeners.remove(listener);
    }

    /**
     * Progress listeners are also dropped, since finish calls reset.
     */
    @Override
    public void reset() {
        super.reset();
        progressListeners.clear();
    }

    @Override
    protected void dispatchMessage(int code, int what, Object extra) {
        super.dispatchMessage(code, what, extra);
        for (TaskMessageListener listener : messageListeners) {
            if (listener instanceof TransferMessageListener) {
                TransferMessageListener transfer = (TransferMessageListener) listener;
                switch (what) {
                    case 2570:
                        transfer.onStarted(this);
                        break;
                    case 2573:
                        transfer.onCompleted(this);
                        break;
                    case 2572:
                        transfer.onPaused(this);
                        break;
                    case 2571:
                        transfer.onKeyChanged(this, (String) extra);
                        break;
                    case 2575:
                        transfer.onCanceled(this);
                        break;
                    case 2574:
                        transfer.onFilesPrepared(this, (TransferFile[]) extra);
                        break;

                }

            }
        }
    }

    @Override
    protected void onTaskEvent(int code, int what, Object extra) {
        super.onTaskEvent(code, what, extra);

        // A new file list restarts all counters. Paused files are indexed but left out of the
        // totals: sizes 100, 200 (paused) and 300 give sizeToTransfer 400 and fileCountToTransfer
        // 2.
        if (what == 2574) {
            files = (TransferFile[]) extra;
            fileIndexMap = indexFiles(files);
            inProgressFiles = new HashSet<>();
            finishedCount = 0;
            sizeToTransfer = 0;
            fileCountToTransfer = 0;
            sizeTransferred = 0;

            for (TransferFile file : files) {
                if (file.isPaused()) {
                    continue;
                }
                sizeToTransfer += file.getSize();
                fileCountToTransfer++;
            }

        }

        // Any finish event clears the paused flag.
        if (code == 1) {
            paused = false;
        }

        if (code == 100) {
            onFileEvent(code, what, extra);
        }


    }

    @Override
    protected void onTaskMessage(int code, int what, Object extra) {
        super.onTaskMessage(code, what, extra);
        switch (what) {
            case 2574:
                prepared = true;
                break;
        }
    }

    /**
     * File events are ignored until a file list has arrived. Role events set the role and update
     * progress; start and pause or resume events return without a progress update.
     */
    protected void onFileEvent(int code, int what, Object extra) {
        TransferFile file = (TransferFile) extra;
        if (fileIndexMap != null) {
            int i = fileIndexMap.get(file);
            PeerRole mode;
            switch (what) {
                case 25601:
                    mode = PeerRole.ACTIVE;
                    break;

                case 25602:
                    mode = PeerRole.PASSIVE;
                    break;

                case 25603:
                    mode = PeerRole.SERVER;
                    break;

                case 25604:
                    // onTransferStarted fires only for the first file started in this run.
                    if (!started) {
                        started = true;

                        for (TransferProgressListener progressListener : progressListeners) {
                            progressListener.onTransferStarted(this);
                        }
                    }
                    inProgressFiles.add(file);
                    for (TransferProgressListener progressListener : progressListeners) {
                        progressListener.onFileStarted(this, i, files.length, file);
                    }
                    return;

                case 25605:
                    for (TransferProgressListener progressListener : progressListeners) {
                        progressListener.onFileFinished(this, i, files.length, file);
                    }

                    inProgressFiles.remove(file);
                    sizeTransferred += file.getSize();

                    finishedCount++;

                    // Completion compares against the count of non-paused files to transfer.
                    // On completion, the transferred size snaps to sizeToTransfer so the final
                    // percent is exactly full scale.
                    if (finishedCount == fileCountToTransfer) {
                        inProgressFiles.clear();
                        sizeTransferred = sizeToTransfer;
                        for (TransferProgressListener progressListener : progressListeners) {
                            progressListener.onTransferCompleted(this);
                        }
                    }
                    // Finish events carry no role, so the last role seen is used.
                    mode = currentMode;

                    break;

                case 25606:
                    paused = false;
                    return;

                case 25607:
                    paused = true;
                    return;

                default:
                    return;
            }
            updateProgress(mode, i, file);
        }
    }


    public abstract static class TransferProgressListener {
        public void onTransferStarted(FileTransferTask task) {

        }

        public void onFileStarted(FileTransferTask task, int index, int count, TransferFile file) {

        }

        public void onFileFinished(FileTransferTask task, int index, int count, TransferFile file) {

        }

        public void onProgressChanged(FileTransferTask task, int percent, int scale, int index, TransferFile file) {

        }

        public void onFileUpdated(FileTransferTask task, PeerRole role, long transferred, long size, int index, TransferFile file) {

        }

        public void onTransferCompleted(FileTransferTask task) {

        }
    }

    public static abstract class TransferMessageListener extends TaskMessageListener {
        public void onCompleted(FileTransferTask task) {}

        public void onKeyChanged(FileTransferTask task, String key) {}

        public void onFilesPrepared(FileTransferTask task, TransferFile[] files) {}

        public void onStarted(FileTransferTask task) {}

        public void onPaused(FileTransferTask task) {}

        public void onCanceled(FileTransferTask task) {

        }
    }

    public static abstract class TransferStateListener extends TaskStateListener {
        public void onTransferStarted(FileTransferTask task) {}

        public void onTransferPaused(FileTransferTask task) {}

        public void onTransferResumed(FileTransferTask task) {}
    }


    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(super.toString());
        s.append("expireTime : ").append(DeviceUtils.formatDate(expireTime)).append("\n");
        // Prints null if transferMode was never set.
        s.append("transferMode : ").append(transferMode == null ? "null" : transferMode.name()).append("\n");
        s.append("finishedFilesCount : ").append(finishedCount).append("\n");
        s.append("fileCountToTransfer : ").append(fileCountToTransfer).append("\n");
        s.append("sizeToTransfer : ").append(sizeToTransfer).append("\n");
        s.append("sizeTransferred : ").append(sizeTransferred).append("\n");
        s.append("key : ");
        // getOptionKey casts the value to String; any exception is shown as Error instead of
        // breaking toString.
        try {
            s.append(getOptionKey());
        } catch (Exception e) {
            s.append("Error");
        }

        s.append("\n");

        return s.toString();
    }

    @Override
    protected void notifyTaskCreated() {
        // Cleared per created task, so onTransferStarted fires again for the first file started in
        // each pass.
        started = false;
        super.notifyTaskCreated();
    }


    @Override
    protected void markRunning() {
        super.markRunning();
        prepared = false;
        started = false;
        paused = false;
        expireTime = -1;
    }
}
