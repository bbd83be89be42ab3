/*
 * Names the phases of a transfer, parses stored strings into them and classifies each as
 * receiving, sending or neither; IDLE and SHARE are in neither group.
 */
package com.lanlazo.sdk.transfer.model;

import android.text.TextUtils;

public enum TransferState {
    IDLE,
    SEND_DIRECTLY,
    SEND_WIFI_DIRECT,
    UPLOAD_TO_SERVER,
    RECEIVE,
    RECEIVED_PUSH_KEY,
    RECEIVE_WIFI_DIRECT,
    UPLOAD_TO_DEVICE,
    SHARE;

    /**
     * 문자열을 {@link TransferState}로 변환합니다.
     * @param str 변환할 문자열
     * @return {@link TransferState}
     */
    public static TransferState parse(String str) {
        // Null or empty input, like any unrecognised string below, yields IDLE and never null.
        if (TextUtils.isEmpty(str))
            return TransferState.IDLE;

        TransferState state = null;
        try {
            state = TransferState.valueOf(str);
        } catch (Exception e) {
            // IGNORE
        }
        if (state != null)
            return state;

        // valueOf already matches exact names, so this chain matters for the alternate spellings
        // SEND_2DEVICE, SEND_2SERVER and DOWNLOAD; matching is case-sensitive, so "download" falls
        // through to IDLE.
        if (str.equals(SEND_DIRECTLY.name()) || str.equals("SEND_2DEVICE"))
            return SEND_DIRECTLY;
        else if (str.equals(UPLOAD_TO_SERVER.name()) || str.equals("SEND_2SERVER"))
            return UPLOAD_TO_SERVER;
        else if (str.equals(RECEIVE.name()) || str.equals("DOWNLOAD"))
            return RECEIVE;
        else if (str.equals(RECEIVED_PUSH_KEY.name()))
            return RECEIVED_PUSH_KEY;
        else if (str.equals(UPLOAD_TO_DEVICE.name()))
            return UPLOAD_TO_DEVICE;
        else if (str.equals(SHARE.name()))
            return TransferState.SHARE;

        return TransferState.IDLE;
    }

    /**
     * 수신인지 여부를 확인합니다.
     * @return 수신인 경우 true 그렇지 않다면 false
     */
    public boolean isReceiving() {
        return this == TransferState.RECEIVE || this == TransferState.RECEIVED_PUSH_KEY || this == TransferState.RECEIVE_WIFI_DIRECT;
    }

    /**
     * 발신인지 여부를 확인합니다.
     * @return 발신인 경우 true 그렇지 않다면 false
     */
    public boolean isSending() {
        return this == TransferState.SEND_DIRECTLY || this == TransferState.UPLOAD_TO_SERVER || this == UPLOAD_TO_DEVICE || this == SEND_WIFI_DIRECT;
    }
}
