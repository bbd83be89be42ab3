package com.lanlazo.net.task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A unit of server work run on its own thread. Progress and results go out as events
 * (group, code, data) to the registered listeners: group 1 finish (257 done, 258 cancelled,
 * 259 failed), 2 error (code), 10 information, 100 file progress, 110 push notification.
 */
public abstract class ApiTask implements Runnable {

    private static volatile String apiKey;

    /** Sent as the Paprika-Key header on every API call made by a task. */
    public static void setApiKey(String key) {
        apiKey = key;
    }

    public static String getApiKey() {
        return apiKey;
    }

    /** A failure with one of the task's error codes (see describeState). */
    public static class ApiException extends Exception {
        public final int code;

        public ApiException(int code) {
            this(code, null);
        }

        public ApiException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Options handed to a task before it starts; sub-interfaces carry the actual settings. */
    public interface ApiListener {
    }

    /** Receives every event of a task, on the task's thread. */
    public interface Listener {
        void onEvent(int group, int code, Object data);
    }

    protected final AtomicBoolean cancelled = new AtomicBoolean(false);
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private final CountDownLatch finished = new CountDownLatch(1);
    private volatile int resultCode;
    private Thread thread;

    public void addListener(Listener listener) {
        if (listener != null) listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Applies the options; subclasses read the settings they know. */
    public void setOptions(ApiListener options) {
    }

    /** Sets one option by id; subclasses handle their own ids. */
    public void setOption(int option, Object value) {
    }

    /** Runs the task on a new thread. */
    public synchronized void start() {
        if (thread != null) return;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiTask.this.run();
                } finally {
                    finished.countDown();
                }
            }
        }, getClass().getSimpleName());
        thread.start();
    }

    /** Waits until a task started with start() has ended; false on timeout. */
    public boolean awaitFinish(long timeoutMillis) throws InterruptedException {
        return finished.await(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public void cancel() {
        if (cancelled.compareAndSet(false, true)) {
            onStop();
        }
    }

    public boolean isCancelled() {
        return cancelled.get();
    }

    /** Called once when the task is cancelled, to break blocking calls. */
    public void onStop() {
    }

    /** The last error code reported in group 2, or 0. */
    public int getResultCode() {
        return resultCode;
    }

    public Object getValue(int type) {
        return null;
    }

    public String describeState(int state) {
        switch (state) {
            case 1:
                return "FINISHED";
            case 257:
                return "FINISHED_SUCCESS";
            case 258:
                return "FINISHED_CANCEL";
            case 259:
                return "FINISHED_ERROR";
            default:
                return "STATE_" + state;
        }
    }

    protected void onMessage(int group, int code, Object data) {
        if (group == 2) {
            resultCode = code;
        }
        for (Listener listener : listeners) {
            listener.onEvent(group, code, data);
        }
    }

    protected final void sendMessage(int group, int code) {
        onMessage(group, code, null);
    }
}
