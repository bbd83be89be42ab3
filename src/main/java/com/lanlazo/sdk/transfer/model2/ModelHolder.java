/*
 * Wraps one ContentModel, registers itself as that model's listener and turns the model's
 * callbacks into a simpler ResultListener plus optional Runnables. start launches the model on a
 * given ExecutorService or inline, and refuses while an earlier submission is still running. When
 * the model reports finishing, finishTask runs on that same thread. It checks the model's result,
 * runs the callbacks on success, tells the result listener and clears the pending future.
 * saveState and restoreState forward to the model.
 */
package com.lanlazo.sdk.transfer.model2;

import android.content.Context;
import android.os.Bundle;

import com.lanlazo.sdk.transfer.files.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class ModelHolder<T extends ContentModel> implements ContentModel.ModelListener {
    public interface ResultListener {
        void onError(String message);

        void onFinished(boolean success);
    }

    protected ResultListener resultListener;

    protected T model;
    private Runnable finishCallback;
    private Runnable completeCallback;

    protected Context context;

    public ModelHolder(Context context, T model) {
        this.context = context;
        setModel(model);
    }

    /* ---------------------------
     |                           |
     |    Runnable Tasks         |
     |                           |
     ---------------------------*/

    protected Runnable startTask = new Runnable() {
        @Override
        public void run() {
            // model is read at run time, so a release before the pool picks up the task makes this
            // run a no-op.
            if (model != null) {
                try {
                    model.start(context);
                } catch (Exception e) {
                    Logger.logException(ModelHolder.this, e);
                }
            }
        }
    };

    /**
     * Invoked synchronously from onFinish, so it runs on the thread that is executing the model.
     */
    private Runnable finishTask = new Runnable() {
        public void run() {
            // Uses the model's isFinished rather than the flag passed to onFinished, so an
            // interrupted run counts as a failure.
            boolean success = getModel().isFinished();

            if (success) {
                // Each callback has its own try/catch, so a failure in one does not stop the other
                // or the result listener.
                if (completeCallback != null) {
                    try {
                        completeCallback.run();
                    } catch (Exception e) {
                        Logger.logException(ModelHolder.this, e);
                    }
                }
                if (finishCallback != null) {
                    try {
                        finishCallback.run();
                    } catch (Exception e) {
                        Logger.logException(ModelHolder.this, e);
                    }
                }
            }

            if (resultListener != null) {
                resultListener.onFinished(success);
            }

            // Clearing the future lets the next start go ahead even before the executor marks the
            // submission done.
            pending = null;
        }
    };

    private Future pending;

    public T getModel() {
        return model;
    }

    public void restoreState(Bundle savedInstanceState) {
        if (getModel() != null) {
            getModel().restoreState(savedInstanceState);
        }
    }

    /* ---------------------------
     |                           |
     |    Callback Methods        |
     |                           |
     ---------------------------*/

    protected void logStateChange(ContentModel.ModelState state) {
        // Written only when the Provider logging category is enabled.
        Logger.logProvider("%s : OnStateChange", getClass().getSimpleName());
    }

    @Override
    public void onStarting(ContentModel contentModel) {
        // Runs the complete callback when the model starts; an exception thrown here lands in the
        // model's execute catch, and the model records an Error.
        runCompleteCallback();
    }


    @Override
    public void onStateChanged(ContentModel contentModel, ContentModel.ModelState state) {
        logStateChange(state);
    }

    @Override
    public void onError(ContentModel contentModel, String message) {
        onError(message);
    }

    @Override
    public void onFinished(ContentModel contentModel, boolean success) {
        onFinish(success);
    }

    /* ---------------------------
     |                           |
     |    Interface Methods       |
     |                           |
     ---------------------------*/

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setFinishCallback(Runnable callback) {
        finishCallback = callback;
    }


    /* ---------------------------
     |                           |
     |    Callback Methods        |
     |                           |
     ---------------------------*/

    private void onFinish(boolean success) {
        Logger.logProvider("%s : OnFinish", getClass().getSimpleName());

        finishTask.run();
    }

    protected void onError(String message) {
        Logger.logProvider("%s : OnError", getClass().getSimpleName());

        if (resultListener != null) {
            resultListener.onError(message);
        }
    }


    /* ---------------------------
     |                           |
     |    Helper Methods          |
     |                           |
     ---------------------------*/

    public boolean start(ExecutorService pool) {
        // Returns true when the model was launched, and false if there is no model or the previous
        // submission is neither done nor cleared. Without a pool the model runs inline and blocks
        // the caller, and pending is left as it was.
        boolean running = false;

        if (model != null && (pending == null || pending.isDone())) {
            if (pool != null) {
                pending = pool.submit(startTask);
            } else {
                startTask.run();
            }
            running = true;
        }

        return running;
    }

    public void saveState(Bundle outState) {
        if (getModel() != null) {
            getModel().saveState(outState);
        }
    }

    protected void setModel(T model) {
        this.model = model;

        if (this.model != null) {
            // Registration makes the model call back into this holder; release undoes it.
            this.model.addListener(this);
        }
    }

    public boolean isDone() {
        return model != null && model.isFinished();
    }

    public boolean isProcessing() {
        return model != null && model.getState() == ContentModel.ModelState.Processing;
    }

    protected void runCompleteCallback() {
        if (completeCallback != null) {
            completeCallback.run();
        }
    }

    /* ---------------------------
     |                           |
     |    Memory Management        |
     |                           |
     ---------------------------*/

    protected void release() {
        // Detaches before dropping the reference, so the model no longer calls back into this
        // holder.
        if (model != null) {
            model.removeListener(this);
            model = null;
        }
    }

    @Override
    protected void finalize() {
        release();
    }
}
