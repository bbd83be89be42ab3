/*
 * Bitmap sizing for the blur transformation.
 */
package com.obralix.music.pservices.util;

public class ImageUtil {

    /**
     * The smallest whole down-sampling factor that brings the longer side of a w x h image to at
     * most maxSize; 1 when it is already small enough.
     */
    public static int calculateSampling(int width, int height, int maxSize) {
        int longer = Math.max(width, height);
        if (maxSize <= 0 || longer <= maxSize) {
            return 1;
        }
        return (longer + maxSize - 1) / maxSize;
    }
}
