/*
 * Base for a unit of work that runs its subclass's process step through a fixed state sequence and
 * reports each change to registered listeners. start drives execute, which moves through Starting
 * and Processing and runs process under the model's monitor. It maps interruption to Canceled and
 * other exceptions to Error, then ends in Finished. setState is the single path for changes: it
 * stores the state, notifies listeners and dispatches to onStarting, onFinished, onCanceled or
 * setErrorMessage. saveState and restoreState persist the canceled flag, last error and state in a
 * Bundle under the same lock.
 */
package com.lanlazo.sdk.transfer.model2;

import android.content.Context;
import android.os.Bundle;

import com.lanlazo.sdk.transfer.command.abstraction.AbstractTask;
import com.lanlazo.sdk.transfer.files.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ContentModel {

    public Object get(String keyName, Object defaultValue) {
        if (values.containsKey(keyName)) {
            return values.get(keyName);
        }
        return defaultValue;
    }

    /**
     * Prefixes the runtime class name, e.g. class com.x.Foo and key "path" give "com.x.Foo_path",
     * so subclasses sharing one Bundle do not collide.
     */
    protected String makeKey(String keyName) {
        return String.format("%s_%s", getClassName(), keyName);
    }

    protected abstract void process(Context context) throws AbstractTask.ReuseException, AbstractTask.TaskBusyException, InterruptedException;

    protected abstract class ModelTask {
        public abstract void execute(Context context) throws AbstractTask.ReuseException, AbstractTask.TaskBusyException, InterruptedException;
    }

    public enum ModelState {
        NotYet,
        Starting,
        Processing,
        Error,
        Canceled,
        Finished
    }

    public interface ModelListener {
        void onStarting(ContentModel model);

        void onStateChanged(ContentModel model, ModelState state);

        void onError(ContentModel model, String message);

        void onFinished(ContentModel model, boolean success);
    }

    protected HashMap<String, Object> values = new HashMap<>();
    /**
     * Copy-on-write lists iterate over a snapshot, so a listener may add or remove listeners
     * inside a callback without a ConcurrentModificationException.
     */
    protected List<ModelListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Notified like listeners but emptied after each start and restoreState, so its entries hear
     * about one run only.
     */
    protected List<ModelListener> oneShotListeners = new CopyOnWriteArrayList<>();

    /**
     * Volatile so that getState and isFinished see updates made by the thread running the model.
     */
    private volatile boolean canceled;
    private volatile ModelState state = ModelState.NotYet;
    private String lastErrorMessage;

    /**
     * Default task used by start; its lock on the model is reentrant with the one execute already
     * holds.
     */
    private ModelTask task = new ModelTask() {
        @Override
        public void execute(Context context) throws AbstractTask.ReuseException, AbstractTask.TaskBusyException, InterruptedException {
            synchronized (ContentModel.this) {
                process(context);
            }
        }
    };

    /**
     * Resets canceled and the last error first, so a repeated run does not report the previous
     * run's outcome.
     */
    protected void execute(Context context, ModelTask task) {
        canceled = false;
        lastErrorMessage = null;

        try {
            setState(ModelState.Starting, null);
            setState(ModelState.Processing, null);
            synchronized (this) {
                task.execute(context);
            }
        }
        catch (InterruptedException e) {
            canceled = true;
            setState(ModelState.Canceled, null);
        }
        catch (Exception e) {
            setState(ModelState.Error, e.getMessage());

            Logger.logException(this, e);
        }
        // Reached after success, cancellation and error alike, so onFinished listeners are
        // notified on every path.
        setState(ModelState.Finished, null);
    }

    /**
     * Announces Processing, loads the saved fields, then passes the restored state back through
     * setState so that listeners react to it as if it had just happened; a saved Finished, for
     * example, fires onFinished. The bundle is expected to hold the keys that writeState writes.
     */
    public void restoreState(Bundle state) {
        canceled = false;
        lastErrorMessage = null;

        setState(ModelState.Processing, null);
        synchronized (this) {
            readState(state);
        }
        setState(this.state, null);
        oneShotListeners.clear();
    }

    public void addListener(ModelListener listener) {
        // indexOf compares with equals, so an equal listener is not added twice.
        if (listeners.indexOf(listener) == -1) {
            listeners.add(listener);
        }
    }

    protected void onStateChanged(ModelState state, String message) {
        if (!listeners.isEmpty()) {
            for (ModelListener listener : listeners) {
                listener.onStateChanged(this, state);
            }
        }
        if (!oneShotListeners.isEmpty()) {
            for (ModelListener listener : oneShotListeners) {
                listener.onStateChanged(this, state);
            }
        }

        // Listeners hear the generic change first, and then the state-specific hook runs;
        // Processing and NotYet have no hook.
        switch (state) {
            case Canceled:
                onCanceled();
                break;
            case Finished:
                onFinished();
                break;
            case Error:
                setErrorMessage(message);
                break;
            case Starting:
                onStarting();
                break;
        }
    }

    /**
     * Catches whatever escapes execute, such as an exception thrown by a listener during the final
     * Finished notification.
     */
    public final void start(Context context) {
        try {
            execute(context, task);
        }
        catch (Exception e) {
            Logger.logException(this, e);
        }
        oneShotListeners.clear();
    }

    public void saveState(Bundle state) {
        synchronized (this) {
            writeState(state);
        }
    }

    public void removeListener(ModelListener listener) {
        int index = listeners.indexOf(listener);

        if (index != -1) {
            listeners.remove(index);
        }
    }

    protected void setState(ModelState newState, String message) {
        // Assigned before notifying, so listeners that call getState already see the new state.
        this.state = newState;

        onStateChanged(newState, message);
    }

    protected void setErrorMessage(String message) {
        this.lastErrorMessage = message;

        if (!listeners.isEmpty()) {
            for (ModelListener listener : listeners) {
                listener.onError(this, message);
            }
        }
        if (!oneShotListeners.isEmpty()) {
            for (ModelListener listener : oneShotListeners) {
                listener.onError(this, message);
            }
        }
    }

    public void put(String keyName, Object value) {
        values.put(keyName, value);
    }

    public ModelState getState() {
        return state;
    }

    protected void readState(Bundle state) {
        canceled = state.getBoolean("content_model_is_canceled");
        lastErrorMessage = state.getString("content_model_last_error_message");
        this.state = (ModelState) state.getSerializable("content_model_state");
    }

    protected void writeState(Bundle state) {
        state.putBoolean("content_model_is_canceled", canceled);
        state.putString("content_model_last_error_message", lastErrorMessage);
        state.putSerializable("content_model_state", this.state);
    }

    /**
     * True only when the run reached Finished without an interruption.
     */
    public boolean isFinished() {
        return !canceled && state == ModelState.Finished;
    }

    protected String getClassName() {
        return getClass().getName();
    }

    protected void onStarting() {
        if (!listeners.isEmpty()) {
            for (ModelListener listener : listeners) {
                listener.onStarting(this);
            }
        }
        if (!oneShotListeners.isEmpty()) {
            for (ModelListener listener : oneShotListeners) {
                listener.onStarting(this);
            }
        }
    }

    protected void onFinished() {
        if (!listeners.isEmpty()) {
            for (ModelListener listener : listeners) {
                listener.onFinished(this, state == ModelState.Finished);
            }
        }
        if (!oneShotListeners.isEmpty()) {
            for (ModelListener listener : oneShotListeners) {
                listener.onFinished(this, state == ModelState.Finished);
            }
        }
    }

    protected void onCanceled() {
    }
}
