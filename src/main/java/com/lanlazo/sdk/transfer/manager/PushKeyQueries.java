/*
 * Looks up the details behind a push key and, when the lookup succeeds, stores them as an unread
 * received key. A PushKeyQueryTask starts a KeyInfoRequest on the PushListener executor. When the
 * request reports back, its listener turns the detailed state into a PushKeyInfo or null and
 * passes it to handleResult. handleResult builds a ReceivedKey, asks the ResultCallback whether to
 * keep it, inserts and broadcasts it if so, and always ends with onResult.
 */
package com.lanlazo.sdk.transfer.manager;

import android.content.Context;
import android.util.Log;

import com.lanlazo.net.task.ApiTask.ApiListener;
import com.lanlazo.net.task.PushKeyQueryTask.PushKeyInfo;
import com.lanlazo.sdk.transfer.ExecutorManager;
import com.lanlazo.sdk.transfer.command.KeyInfoRequest;
import com.lanlazo.sdk.transfer.command.abstraction.AbstractTask;
import com.lanlazo.sdk.transfer.database.ReceivedKeysTable;

public class PushKeyQueries {

    public static class PushKeyQueryTask {
        Context context;
        ResultCallback callback;
        ReceivedKeysTable store;
        /**
         * Optional observer copied into every request; when null, the request's options are left
         * as the request sets them.
         */
        ApiListener pushOptions;

        public PushKeyQueryTask(Context context, ResultCallback callback, ReceivedKeysTable store, ApiListener pushOptions) {
            this.context = context;
            this.callback = callback;
            this.store = store;
            this.pushOptions = pushOptions;
        }

        /**
         * A null result or a missing table skips storage, but callback.onResult still runs, so
         * each reported lookup ends in exactly one onResult, with null for cancel, error or
         * missing info; callback itself must not be null.
         */
        private void handleResult(PushKeyInfo result) {
            if (result != null && store != null) {
                ReceivedKeysTable.ReceivedKey.ReceivedKeyBuilder p = new ReceivedKeysTable.ReceivedKey.ReceivedKeyBuilder();
                p.setKey(result.getKey()).setSentAt(result.getSentTime()).setExpireAt(result.getExpiresTime()).setFileCount(
                        result.getFileNumber()).setFileSize(result.getFileSize()).setComment(result.getComment()).setThumbnail(
                        result.getThumbnail()).setDeviceId(result.getDeviceId()).setDeviceName(result.getDeviceName()).setProfileName(
                        result.getProfileName()).setOsType(result.getOsType()).setRead(false);

                // Every key built here starts with read set to false, so it counts as unseen until
                // something marks it read.
                ReceivedKeysTable.ReceivedKey key = p.build();

                // The callback decides persistence; with the default accept every successful
                // lookup is inserted, and the broadcast goes out only for keys that were inserted.
                if (callback.accept(result, key)) {
                    store.insert(key);
                    ReceivedKeysTable.sendInsertBroadcast(context, key);
                }
            }
            callback.onResult(result);
        }

        public void query(String key) {
            final KeyInfoRequest request = new KeyInfoRequest();
            request.setKey(key);

            if (pushOptions != null) request.setOptions(pushOptions);
            request.addListener(new AbstractTask.TaskListener() {
                @Override
                public void onTaskEnded(AbstractTask task) {
                    PushKeyInfo result = null;
                    // Any state other than 257 also leaves result null, including states not
                    // listed below, so handleResult then reports a failure.
                    int state = task.getDetailedState();
                    // 257: finished, 258: canceled, 259: error
                    if (state == 257) {
                        // The finished state alone is not enough: the request must also report key
                        // info and return a non-null object.
                        if (request.hasKeyInfo()) {
                            PushKeyInfo info = request.getKeyInfo();
                            if (info != null) {
                                result = info;
                            }
                        }
                    } else if (state == 258) {
                        Log.d("QueryKey", "QueryPushKeyCommand was canceled.");
                    } else if (state == 259) {
                        Log.d("QueryKey", "QueryPushKeyCommand finished with a error.");
                    }

                    handleResult(result);
                }
            });

            try {
                // A TaskBusyException or ReuseException from start is caught and handed on, not
                // rethrown, so query returns normally.
                request.start(context, ExecutorManager.getInstance().getExecutor(ExecutorManager.ExecutorCategory.PushListener));
            } catch (AbstractTask.TaskBusyException|AbstractTask.ReuseException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public static abstract class ResultCallback {
        /**
         * Override to stop a key from being stored; returning false still lets onResult run with
         * the same info.
         */
        public boolean accept(PushKeyInfo info, ReceivedKeysTable.ReceivedKey key) {
            return true;
        }

        abstract public void onResult(PushKeyInfo result);
    }
}
