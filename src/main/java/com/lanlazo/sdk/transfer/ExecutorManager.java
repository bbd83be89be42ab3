/*
 * Holds a process-wide set of thread pools, one per ExecutorCategory, which callers reach through
 * getInstance().getExecutor(category). initialize stores the API key, tears down any previous
 * instance and builds a new one, so getInstance returns null before the first initialize and again
 * after destroy. Command, ContentProvider and CommandManager get three-thread pools; every other
 * category gets a single thread that runs its tasks one at a time in submission order.
 */
package com.lanlazo.sdk.transfer;

import android.content.Context;

import com.lanlazo.net.task.ApiTask;
import com.lanlazo.sdk.transfer.files.Logger;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ExecutorManager {
    private static ExecutorManager instance;
    private ExecutorService executor;
    private Locale locale;
    private Context context;
    private ExecutorService[] categoryExecutors;

    public static void initialize(Context context, String apiKey) {
        ApiTask.setApiKey(apiKey);
        destroy();
        instance = new ExecutorManager(context);
    }

    /**
     * Two-stage shutdown: a graceful shutdown gets up to 500 ms to drain, then shutdownNow
     * interrupts running tasks and waits up to 500 ms more, so each pool can block the caller for
     * about a second.
     */
    private void shutdownExecutor(ExecutorService executor) {
        executor.shutdown();

        try {
            if (!executor.awaitTermination(500, TimeUnit.MILLISECONDS)) {
                executor.shutdownNow();

                if (!executor.awaitTermination(500, TimeUnit.MILLISECONDS)) {
                    Logger.logExecutor("Pool did not terminate");
                }
            }
        } catch (InterruptedException ie) {
            executor.shutdownNow();
            // Restores the interrupt flag that the interrupted wait cleared, so code further up
            // still sees the interruption.
            Thread.currentThread().interrupt();
        }
    }

    public static void destroy() {
        if (instance != null) {
            instance.shutdownAll();
            instance = null;
        }
    }

    public static ExecutorManager getInstance() {
        return instance;
    }

    public ExecutorManager(Context context) {
        this.context = context;
        locale = Locale.getDefault();
        executor = Executors.newFixedThreadPool(3);

        // Sized from the enum, so a category added there later gets a single-thread pool from the
        // loop below without changes here.
        categoryExecutors = new ExecutorService[ExecutorCategory.values().length];
        categoryExecutors[ExecutorCategory.Command.ordinal()] = Executors.newFixedThreadPool(3);
        categoryExecutors[ExecutorCategory.ContentProvider.ordinal()] = Executors.newFixedThreadPool(3);
        categoryExecutors[ExecutorCategory.CommandManager.ordinal()] = Executors.newFixedThreadPool(3);

        for (int i = 0; i < ExecutorCategory.values().length; i++) {
            if (categoryExecutors[i] == null) {
                categoryExecutors[i] = Executors.newSingleThreadExecutor();
            }
        }
    }

    public ExecutorService getExecutor(ExecutorCategory category) {
        return categoryExecutors[category.ordinal()];
    }

    public void shutdownAll() {
        shutdownExecutor(executor);

        for (ExecutorService categoryExecutor : categoryExecutors) {
            shutdownExecutor(categoryExecutor);
        }
    }

    public enum ExecutorCategory {
        ContentProvider,
        Command,
        QueryDeviceInfo,
        Database,
        CommandManager,
        PushListener,
        Indexer,
    }
}
