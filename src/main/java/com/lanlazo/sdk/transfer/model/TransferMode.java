/*
 * Maps the network layer's transfer mode and free-form strings onto local constants, with UNKNOWN
 * as the fallback.
 */
package com.lanlazo.sdk.transfer.model;

import com.lanlazo.net.task.TransferTask;

public enum TransferMode {
    UNKNOWN,
    DIRECT,
    UPLOAD,
    HYBRID;

    /**
     * Each protocol constant maps to the same-named local one; null or any other value gives
     * UNKNOWN.
     */
    public static TransferMode fromProtocol(TransferTask.TransferMode transferMode) {
        if (transferMode == TransferTask.TransferMode.DIRECT) {
            return DIRECT;
        } else if (transferMode == TransferTask.TransferMode.UPLOAD) {
            return UPLOAD;
        } else if (transferMode == TransferTask.TransferMode.HYBRID) {
            return HYBRID;
        }

        return UNKNOWN;
    }

    /**
     * 문자열을 {@link TransferMode}로 변환합니다.
     * @param str 변환할 문자열
     * @return {@link TransferMode}
     */
    public static TransferMode parse(String str) {
        // Matching ignores case, so "hybrid" gives HYBRID; null throws inside the try and, like an
        // unmatched name, yields UNKNOWN.
        try {
            return TransferMode.valueOf(str.toUpperCase());
        } catch (Exception e) {
            return UNKNOWN;
        }
    }
}
