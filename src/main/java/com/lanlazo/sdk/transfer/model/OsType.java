/*
 * Lists platform kinds, parses them leniently from strings and marks three of them as web-based.
 */
package com.lanlazo.sdk.transfer.model;

import android.text.TextUtils;

public enum OsType {
    Unknown,
    Android,
    iOS,
    WindowsPhone,
    Web,
    Windows,
    OSX,
    Linux,
    Share24Server,
    ExternalLink;

    public static OsType defaultAndroid = OsType.Android;
    public static OsType defaultWindows = OsType.Windows;
    public static OsType defaultOsx     = OsType.OSX;

    /**
     * 문자열을 {@link OsType} 으로 변환합니다.
     * @param str 변환할 문자열
     * @return {@link OsType}
     */
    public static OsType parse(String str) {
        // Null or empty input gives Unknown. Exact constant names match through valueOf; otherwise
        // the input is lowercased and stripped of spaces and underscores, then compared with each
        // lowercased name, so "windows phone" or "SHARE_24_SERVER" still resolve, and anything
        // else stays Unknown.
        OsType parsedValue = OsType.Unknown;
        try {
            if (!TextUtils.isEmpty(str))
                parsedValue = OsType.valueOf(str);
        } catch (Exception e) {
            str = str.toLowerCase().replace(" ", "").replace("_", "");
            for(OsType os : OsType.values()) {
                if (os.toString().toLowerCase().equals(str)) {
                    parsedValue = os;
                    break;
                }
            }
        }
        return parsedValue;
    }

    /**
     * 웹 전송인지 여부를 확인합니다.
     * @return 웹 전송이면 true 그렇지 않다면 false
     */
    public boolean isWebBased() {
        switch (this) {
            case Web:
            case Share24Server:
            case ExternalLink:
                return true;
        }
        return false;
    }
}
