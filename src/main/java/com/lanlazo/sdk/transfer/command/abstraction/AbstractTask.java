/*
 * Runs a loop of passes: each pass creates an ApiTask, starts it, blocks until it finishes and can
 * then hold until canceled, while relaying the ApiTask's events to several kinds of listeners.
 * start stores the context and executor and submits the loop once; the loop runs on the executor,
 * or on the calling thread when no executor is given. The Running and Finished status changes are
 * posted to the main looper, and finish then clears all listeners, so an instance serves one run.
 * Events reach onTaskEvent through a private forwarder and are routed by code into progress,
 * message, error and finish handling, which record the state, last error and result code read by
 * the getters.
 */
package com.lanlazo.sdk.transfer.command.abstraction;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanlazo.net.task.ApiTask;
import com.lanlazo.net.task.BaseTask;
import com.lanlazo.sdk.transfer.files.DeviceUtils;
import com.lanlazo.sdk.transfer.files.Logger;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public abstract class AbstractTask {

    /**
     * Class-wide fallback options, applied to a created ApiTask only when this instance has no
     * options of its own.
     */
    private static ApiTask.ApiListener defaultOptions;
    /**
     * stateCode and detailedState hold the code and what of the latest event, written through
     * setState; lastError is written by onError and cleared at the start of every pass.
     */
    private int stateCode;
    private int detailedState;
    private int lastError;
    private OptionMap properties = new OptionMap();
    /**
     * Wraps runTaskLoop so submitLoop can hand it to an executor or run it inline.
     */
    private Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            runTaskLoop();
        }
    };
    private TaskStatus status = TaskStatus.Ready;
    private ApiTask.ApiListener options;

    /**
     * The loop clears this flag at the start of each pass and checks it after the pass, so calling
     * this during a pass makes the loop run one more pass.
     */
    protected void requestPass() {
        passRequested = true;
    }

    protected void onLoopFinished() {

    }

    protected void onLoopStarted() {

    }

    /**
     * Copy-on-write lists let listeners be added or removed from other threads while an event is
     * being delivered.
     */
    protected List<TaskStateListener> stateListeners = new CopyOnWriteArrayList<>();
    /**
     * Receives the callbacks that notifyEvent picks by event value.
     */
    public static class TaskStateListener {
        public void onActivated(AbstractTask task) {}

        public void onDeactivated(AbstractTask task) {}

        public void onCanceled(AbstractTask task) {

        }

        public void onResumed(AbstractTask task) {}

        public void onPaused(AbstractTask task) {

        }
    }

    private boolean passRequested;
    private int passCount;
    private ExecutorService executor;
    private Future pendingFuture;

    private boolean initialized = false;

    /**
     * Both flags are volatile because signalWait and cancel can be called from other threads while
     * the loop thread polls them.
     */
    private volatile boolean waiting;
    private volatile boolean canceled = false;

    /**
     * Holds the what value of the last finish event; isSuccessful compares it against 258.
     */
    private int resultCode = 0;


    /**
     * Runs at the start of each pass so the state and error getters describe only the current
     * pass.
     */
    protected void resetPassState() {
        setState(0, 0);
        lastError = 0;
    }

    protected Context context;

    /**
     * Blocks its thread until the loop ends, which takes at least one pass and more only while
     * requestPass is called during each pass.
     */
    protected void runTaskLoop() {
        Logger.logTask(this, "Starting TaskLoop.");

        onLoopStarted();

        activatedTime = System.currentTimeMillis();

        passCount = 0;

        // markRunning and finish are posted to the main looper rather than called here, so
        // onRunning and onTaskEnded arrive on the main thread, possibly after later steps of this
        // loop.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                markRunning();
            }
        });
        // Set so the first pass always runs.
        passRequested = true;

        while (!canceled & passRequested) {
            Logger.logTask(this, "%dst Pass", passCount + 1);

            resetPassState();


            // Both flags are cleared before createTask, so a requestPass or signalWait made
            // anywhere in this pass is seen afterwards.
            waiting = false;
            passRequested = false;

            // When createTask returns null the pass only increments passCount, and the loop ends
            // unless requestPass was called inside createTask.
            ApiTask task = createTask();

            if (task != null) {
                Logger.logTask(this, "Task created.(%s)", task.toString());
            } else {
                Logger.logTask(this, "Task is null");
            }

            if (task != null) {

                // The queue is emptied first so getCurrentTask returns this pass's task.
                taskQueue.clear();
                taskQueue.add(task);

                Logger.logTask(this, "Task added to queue. Total count is %d", taskQueue.size());

                // Per-instance options take precedence over the class-wide defaults.
                if (options != null) {
                    Logger.logTask(this, "Setting option values");
                    task.setOptions(options);
                } else if (defaultOptions != null) {
                    Logger.logTask(this, "Setting default option values");
                    task.setOptions(defaultOptions);
                }


                // Listeners of onTaskCreated may cancel here; the check below then skips starting
                // the task.
                onTaskReady();

                if (!canceled) {
                    task.addListener(eventForwarder);

                    Logger.logTask(this, "Task starting");
                    task.start();
                    Logger.logTask(this, "Task awaiting");
                    try {
                        // Waits with no practical time limit; an interrupt restores the thread's
                        // interrupt flag and cancels, which ends the loop.
                        task.awaitFinish(Long.MAX_VALUE);
                        Logger.logTask(this, "Task finished");
                        onTaskPrepared(task);
                    } catch (InterruptedException e) {
                        ThrowableExtension.printStackTrace(e);
                        Thread.currentThread().interrupt();
                        cancel();
                    }
                } else {
                    stateCode = 1;
                    detailedState = 258;
                }


                Logger.logTask(this, "Begin task waiting Loop");

                // After signalWait the loop polls every 500 ms; waiting is only cleared at the
                // start of a pass, so this hold ends through cancel, and interrupts during sleep
                // are logged and polling goes on.
                while (!canceled && waiting) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                Logger.logTask(this, "End task waiting Loop");
            }

            passCount++;

            Logger.logTask(this, "Incrementing passCount: %d", passCount);

        }

        Logger.logTask(this, "All finished");
        onLoopFinished();
        handler.post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });



        Logger.logTask(this, "Finishing TaskLoop.");

    }
    private long activatedTime;
    private long deactivatedTime;
    /**
     * Returns the default only when there is no current task; a task that returns null for the key
     * yields null.
     */
    public Object getValue(int key, Object defaultValue) {
        ApiTask task = getCurrentTask();
        return task != null ? task.getValue(key) : defaultValue;
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public Object getPropertyOrDefault(String key, Object defaultValue) {
        return properties.containsKey(key) ? properties.get(key) : defaultValue;
    }

    /**
     * One code has fixed text; every other code is described by the current task, and the result
     * is null when there is none.
     */
    public String getMessage(int code) {
        switch (code) {
            case -16777215:
                return "Creating Task Failed.";

        }
        ApiTask task = getCurrentTask();
        return task == null ? null : task.describeState(code);
    }

    protected abstract ApiTask createTask();

    protected void setState(int code, int status) {
        stateCode = code;
        detailedState = status;
    }

    /**
     * Every TaskListener gets onStateChanged; five what values additionally map to one
     * TaskStateListener callback each, and other values reach only onStateChanged.
     */
    protected void notifyEvent(int code, int what, Object extra) {
        for (TaskListener listener : listeners) {
            listener.onStateChanged(this, what, extra);
        }

        switch (what) {
            case 513:
                for (TaskStateListener listener : stateListeners) {
                    listener.onPaused(this);
                }

                break;
            case 514:
                for (TaskStateListener listener : stateListeners) {
                    listener.onResumed(this);
                }
                break;
            case 515:
                for (TaskStateListener listener : stateListeners) {
                    listener.onCanceled(this);
                }
                break;
            case 517:
                for (TaskStateListener listener : stateListeners) {
                    listener.onActivated(this);
                }
                break;
            case 518:
                for (TaskStateListener listener : stateListeners) {
                    listener.onDeactivated(this);
                }
                break;
        }
    }

    public void setOptions(ApiTask.ApiListener options) {
        this.options = options;
    }

    protected void onTaskPrepared(ApiTask task) {

    }

    protected List<TaskListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(TaskListener listener) {
        listeners.add(listener);
    }

    protected List<TaskMessageListener> messageListeners = new CopyOnWriteArrayList<TaskMessageListener>();

    public void addMessageListener(TaskMessageListener listener) {
        messageListeners.add(listener);
    }


    public class ReuseException extends Exception {
        public ReuseException() {
            super("Do not reuse Command.");
        }
    }

    public class TaskBusyException extends Exception {

        public TaskBusyException() {
            super("Task is busy. Already running.");
        }
    }

    /**
     * The context is stored before the reuse check; a second call throws ReuseException, and a
     * task already in the queue throws TaskBusyException.
     */
    public AbstractTask start(Context context, ExecutorService executor) throws ReuseException, TaskBusyException {
        this.context = context;
        if (initialized) {
            throw new ReuseException();
        }

        initialized = true;

        if (getCurrentTask() != null) {
            throw new TaskBusyException();
        }

        this.executor = executor;


        submitLoop();

        return this;
    }

    /**
     * Returns at once when the loop ran inline (no future) or has already ended; exceptions from
     * the loop are printed, not rethrown.
     */
    public void waitForCompletion() {
        if (pendingFuture == null || pendingFuture.isDone()) {
            return;
        }

        try {
            pendingFuture.get();
        } catch (InterruptedException | ExecutionException e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Listeners get onFinished before the single optional callback.
     */
    protected void dispatchEvent(int code, int what, Object extra) {
        for (TaskListener listener : listeners) {
            listener.onFinished(this, what, extra);
        }

        if (eventCallback != null) {
            eventCallback.onCallback(what, extra);
        }
    }

    public void removeListener(TaskListener listener) {
        listeners.remove(listener);
    }

    public void removeMessageListener(TaskMessageListener listener) {
        messageListeners.remove(listener);
    }

    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    public boolean hasProperty(String key) {
        return properties.containsKey(key);
    }

    /**
     * Sets the flag and cancels every queued task.
     */
    public void cancel() {
        canceled = true;
        for (ApiTask task : taskQueue) {
            task.cancel();
        }
    }

    /**
     * Every event from the ApiTask passes through here, whatever its code.
     */
    protected void notifyProgress(int code, int what, Object extra) {
        for (TaskListener listener : listeners) {
            listener.onEvent(this, code, what, extra);
        }
    }

    /**
     * Clears listeners and references only; properties, state, flags and the queue keep their
     * values.
     */
    public void reset() {
        stateListeners.clear();
        listeners.clear();
        messageListeners.clear();

        eventCallback = null;
        executor = null;
        context = null;
    }

    /**
     * For values 2561 and 2562 extra is cast to String, so it must be a String or null.
     */
    protected void dispatchMessage(int code, int what, Object extra) {
        for (TaskListener listener : listeners) {
            listener.onProgress(this, what, extra);
        }

        switch (what) {
            case 2561:
                for (TaskMessageListener listener : messageListeners) {
                    listener.onWarning(this, (String) extra);
                }
                break;
            case 2562:
                for (TaskMessageListener listener : messageListeners) {
                    listener.onInfo(this, (String) extra);
                }
                break;
        }
    }

    public void clearProperties() {
        properties.clear();
    }

    protected void onError(int code, int what, Object extra) {
        lastError = what;
        notifyEvent(code, what, extra);
    }

    public long getActivatedTime() {
        return activatedTime;
    }

    /**
     * The queue is polled only when it holds more than one task; the loop keeps exactly one, so
     * the finished task stays current and its values stay readable.
     */
    protected void onTaskFinished(int code, int what, Object extra) {
        resultCode = what;
        dispatchEvent(code, what, extra);

        if (taskQueue.size() > 1) {
            taskQueue.poll();
        }
    }

    /**
     * Returns the head of the queue without removing it, or null when it is empty.
     */
    public ApiTask getCurrentTask() {
        try {
            return taskQueue.element();
        } catch (NoSuchElementException e) {
            return null;
        }
    }

    public enum TaskStatus {
        Ready, Running, Finished;
    }

    private Queue<ApiTask> taskQueue = new ConcurrentLinkedQueue<>();
    private TaskCallback eventCallback;

    /**
     * One forwarder instance is attached to each created ApiTask.
     */
    private TaskEventForwarder eventForwarder = new TaskEventForwarder();

    /**
     * Routes by code: 10 to messages, 2 to errors, 1 to finish, and other codes reach only onEvent
     * listeners. For example, event (1, 258, x) sets stateCode 1 and detailedState 258, then
     * onTaskFinished sets resultCode 258, so isSuccessful is true unless canceled.
     */
    protected void onTaskEvent(int code, int what, Object extra) {
        setState(code, what);

        ApiTask task = getCurrentTask();
        Logger.logCommand(this, "%s: %s, %s, %s", getClass().getSimpleName(), task.describeState(code), task.describeState(what), extra == null ? "null" : extra.getClass().getName());


        notifyProgress(code, what, extra);

        switch (code) {
            case 10:
                onTaskMessage(code, what, extra);
                break;
            case 2:
                onError(code, what, extra);
                break;
            case 1:
                onTaskFinished(code, what, extra);
                break;
        }
    }

    public long getDeactivatedTime() {
        return deactivatedTime;
    }

    protected void onTaskMessage(int code, int what, Object extra) {
        dispatchMessage(code, what, extra);
    }

    public int getDetailedState() {
        return detailedState;
    }

    public String getDetailedStateMessage() {
        return getMessage(detailedState);
    }

    public String getLastErrorMessage() {
        // Null when no error has been recorded in the current pass.
        return lastError == 0 ? null : getMessage(lastError);
    }

    public int getLastError() {
        return lastError;
    }

    public OptionMap getProperties() {
        return properties;
    }

    private class TaskEventForwarder implements ApiTask.Listener {
        @Override
        public void onEvent(int code, int what, Object extra) {
            onTaskEvent(code, what, extra);
        }
    }

    public String getStateMessage() {
        return getMessage(stateCode);
    }

    public boolean hasError() {
        return lastError != 0;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isFinished() {
        return status == TaskStatus.Finished;
    }

    public boolean isSuccessful() {
        return !canceled && (resultCode == 258);
    }

    public boolean isRunning() {
        return status == TaskStatus.Running;
    }

    /**
     * Makes the loop hold after the current ApiTask finishes instead of moving to the next pass.
     */
    public void signalWait() {
        waiting = true;
    }

    @Override
    public String toString() {
        // Each line describes one field, with codes turned into text through getMessage.
        StringBuilder s = new StringBuilder(super.toString());
        s.append("\n");
        s.append("activatedTime : ").append(DeviceUtils.formatDate(activatedTime)).append("\n");
        s.append("deactivatedTime : ").append(DeviceUtils.formatDate(deactivatedTime)).append("\n");
        s.append("detailedState : ").append(getMessage(detailedState)).append("\n");
        s.append("canceled : ").append(canceled ? "Yes" : "No").append("\n");
        s.append("lastError : ").append(getMessage(lastError)).append("\n");
        s.append("status : ").append(status.name()).append("\n");
        s.append("state : ").append(getStateMessage()).append("\n");
        s.append("task : ").append(getCurrentTask() != null ? getCurrentTask().getClass().getSimpleName() : "null").append("\n");
        return s.toString();
    }

    protected void notifyTaskEnded() {
        for (TaskListener listener : listeners) {
            listener.onTaskEnded(this);
        }
    }

    protected void notifyRunning() {
        for (TaskListener listener : listeners) {
            listener.onRunning(this);
        }
    }

    protected void notifyTaskCreated() {
        for (TaskListener listener : listeners) {
            listener.onTaskCreated(this, getCurrentTask());
        }
    }

    /**
     * Without an executor the loop runs on the caller's thread, so start returns only after it
     * ends, and pendingFuture stays null.
     */
    protected void submitLoop() {
        pendingFuture = null;
        if (executor != null) {
            pendingFuture = executor.submit(loopRunnable);
        } else {
            loopRunnable.run();
        }
    }

    protected void onTaskReady() {
        notifyTaskCreated();
    }

    /**
     * Sets the finished status and then calls notifyTaskEnded, which reaches TaskListener.onTaskEnded.
     * reset() runs last, so listeners get this final callback before being removed.
     */
    protected void finish() {
        deactivatedTime = System.currentTimeMillis();
        status = TaskStatus.Finished;
        notifyTaskEnded();
        reset();

    }

    /**
     * Runs on the main thread through the handler post in runTaskLoop.
     */
    protected void markRunning() {
        status = TaskStatus.Running;
        notifyRunning();
    }

    /**
     * The single optional callback called from dispatchEvent.
     */
    public interface TaskCallback {
        void onCallback(int what, Object extra);
    }

    public static abstract class TaskMessageListener {
        public void onInfo(AbstractTask task, String message) {}

        public void onWarning(AbstractTask task, String message) {}
    }

    public abstract static class TaskListener {
        public void onTaskEnded(AbstractTask task) {}
        public void onEvent(AbstractTask task, int code, int event, Object param) {}

        public void onStateChanged(AbstractTask task, int state, Object extra) {

        }

        public void onTaskCreated(AbstractTask task, ApiTask currentTask) {

        }

        public void onRunning(AbstractTask task) {

        }

        public void onFinished(AbstractTask task, int what, Object extra) {

        }

        public void onProgress(AbstractTask task, int what, Object extra) {

        }
    }

    /**
     * Named HashMap used as the property store.
     */
    public static class OptionMap extends HashMap<String, Object> {

    }
}
