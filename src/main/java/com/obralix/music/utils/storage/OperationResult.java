package com.obralix.music.utils.storage;

/**
 * Outcome of a file operation on storage (rename, delete) done by StorageUtils.
 */
public class OperationResult {

    private final boolean success;

    public OperationResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
