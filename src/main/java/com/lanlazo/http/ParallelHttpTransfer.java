/*
 * Runs a batch by giving each Entry its own HttpTransferTask on a fixed thread pool, uploading
 * ranged entries and downloading the rest. Running tasks are kept in transferTasks so cancel and
 * setSpeedLimit reach those in flight. An IOException from one task cancels the rest of the batch,
 * and the first recorded one is rethrown once the pool has finished or the wait runs out.
 */
package com.lanlazo.http;

import android.content.Context;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class ParallelHttpTransfer extends BatchTransfer {
    /**
     * Iteration over this synchronized list holds its lock, as Collections.synchronizedList
     * requires.
     */
    private final List<HttpTransferTask> transferTasks = Collections.synchronizedList(new ArrayList<HttpTransferTask>());

    public ParallelHttpTransfer(Context context) {
        super(context);
    }

    @Override
    public final void cancel() {
        super.cancel();
        synchronized (transferTasks) {
            for (final HttpTransferTask transfer : transferTasks) {
                transfer.cancel();
            }
        }
    }

    @Override
    protected final void runTasks(int threadCount) throws IOException {
        // A threadCount below 1 still gets one worker.
        ExecutorService executor = Executors.newFixedThreadPool(Math.max(threadCount, 1));
        final List<Exception> errors = Collections.synchronizedList(new ArrayList<Exception>());

        for (final Entry entry : entries) {
            if (cancelled.get()) {
                break;
            }

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Queued jobs check the flag again, so entries still waiting when cancel is
                    // called are skipped without connecting.
                    if (cancelled.get()) {
                        return;
                    }
                    try {
                        HttpTransferTask transfer = new HttpTransferTask(context);
                        transfer.setListener(listener);
                        transfer.setSpeedLimit(speedLimit);
                        // Added before the transfer starts so cancel can abort it midway, and
                        // removed in finally whether it succeeds or fails.
                        transferTasks.add(transfer);

                        try {
                            if (entry.ranged) {
                                transfer.upload(entry.uri, entry.offset, entry.end, entry.modifiedTime, entry.url);
                            } else {
                                transfer.download(entry.url, entry.uri, entry.offset);
                            }
                        } finally {
                            transferTasks.remove(transfer);
                        }
                    } catch (IOException e) {
                        // One failure cancels every other task; errors from tasks cut short this
                        // way are also collected, but only the first one added is rethrown.
                        cancel();
                        errors.add(e);
                    }
                }
            });
        }

        executor.shutdown();

        // Waits in 10-second steps at most 1800 times, about five hours, and then goes on even if
        // workers are still running.
        for (int loop30min = 0; loop30min < 60 * 30; loop30min++) {
            try {
                if (executor.awaitTermination(10, TimeUnit.SECONDS)) {
                    break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // On interrupt it cancels the workers, restores the thread's interrupt flag and
                // reports an InterruptedIOException.
                cancel();
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            }
        }

        if (errors.size() > 0) {
            // The cast holds because only IOExceptions are ever added to errors.
            throw (IOException)errors.get(0);
        }
    }

    @Override
    public final void setSpeedLimit(long speedLimit) {
        // Tasks already running get the new limit here, passed as the stored field after the
        // superclass call; tasks created later read speedLimit when they start.
        super.setSpeedLimit(speedLimit);
        synchronized (transferTasks) {
            for (HttpTransferTask transfer : transferTasks) {
                transfer.setSpeedLimit(this.speedLimit);
            }
        }
    }
}
