package com.google.android.gms.internal;

/**
 * One round over a shared state; the byte arrays are passed through for transforms that use them.
 */
interface BlockTransform {
    void transform(byte[] in, byte[] out);
}
