/*
 * Routes formatted log messages to Android's Log under one tag. Each message is gated by its
 * category's flag in the static enabled array and written at the one priority held in the static
 * level. Messages are prefixed with the category name, and logFrom also adds the caller's simple
 * class name; the category shortcuts delegate to logFrom or log. The enabled flags start all
 * false, so only logException writes anything until a caller sets a flag.
 */
package com.lanlazo.sdk.transfer.files;

import android.util.Log;

public class Logger {
    public static final String APP_NAME = "SendAnywhere";

    public enum LogLevel {
        AsDebug,        // Even release will be log
        AsVerbose,
        AsWarning,
        AsError,
        AsInformation;
    }

    public enum LogCategory {
        Task,
        Model,
        Provider,
        Service,
        Executor,
        Application,
        Fragment,
        Search,
        Command,
        Soundlly,
        Ad,
        Indexer,
    }

    static public LogLevel level = LogLevel.AsError;

    /**
     * Indexed by LogCategory ordinal, so its length follows the enum; a newly added category gets
     * a slot automatically but starts disabled.
     */
    static public boolean[] enabled = new boolean[LogCategory.values().length];

    static public void logTask(Object target, String format, Object...args) {
        logFrom(target, LogCategory.Task, format, args);
    }

    static public void logProvider(String format, Object...args) {
            log(LogCategory.Provider, format, args);
    }

    /**
     * A target of class UploadTask, format "sent %d" and arg 3 give "[Task:UploadTask]sent 3";
     * String.format throws if the format and args do not match.
     */
    static public void logFrom(Object target, LogCategory category, String format, Object... args) {
        if (enabled[category.ordinal()]) {
            StringBuilder message = new StringBuilder("[");

            message
                    .append(category.name());

            if (target != null) {
                message
                        .append(":")
                        .append(target.getClass().getSimpleName());
            }

            message.append("]").append(String.format(format, args));

            // The priority comes from the global level, not from the message, so every enabled
            // message goes out at the same priority.
            switch (level) {
                case AsDebug:
                    Log.d(APP_NAME, message.toString());
                    break;
                case AsVerbose:
                    Log.v(APP_NAME, message.toString());
                    break;
                case AsWarning:
                    Log.w(APP_NAME, message.toString());
                    break;
                case AsError:
                    Log.e(APP_NAME, message.toString());
                    break;
                case AsInformation:
                    Log.i(APP_NAME, message.toString());
                    break;
            }
        }
    }

    /**
     * Writes the stack trace at error priority whatever enabled and level hold; target must be
     * non-null because its class name is read.
     */
    static public void logException(Object target, Exception e) {
        Log.e(Logger.APP_NAME, target.getClass().getSimpleName(), e);
    }

    /**
     * Same as logFrom without a target, so the prefix is just the category, e.g. "[Service]".
     */
    static public void log(LogCategory category, String format, Object... args) {
        if (enabled[category.ordinal()]) {
            StringBuilder message = new StringBuilder("[");

            message
                    .append(category.name());

            message.append("]").append(String.format(format, args));

            switch (level) {
                case AsDebug:
                    Log.d(APP_NAME, message.toString());
                    break;
                case AsVerbose:
                    Log.v(APP_NAME, message.toString());
                    break;
                case AsWarning:
                    Log.w(APP_NAME, message.toString());
                    break;
                case AsError:
                    Log.e(APP_NAME, message.toString());
                    break;
                case AsInformation:
                    Log.i(APP_NAME, message.toString());
                    break;
            }
        }
    }


    static public void logCommand(Object target, String format, Object... args) {
        logFrom(target, LogCategory.Command, format, args);
    }

    static public void logService(String format, Object... args) {
        log(LogCategory.Service, format, args);
    }

    static public void logExecutor(String format, Object... args) {
        log(LogCategory.Executor, format, args);
    }
}
