package com.google.android.gms.internal;

/**
 * One round over a shared ti; the byte arrays are passed through for rounds that use them.
 */
interface tx {
    void a(byte[] in, byte[] out);
}
