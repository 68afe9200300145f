// Stand-in for the ad service.
package com.google.ads;

/**
 * Stand-in for the ad service: the size of a banner, in dp.
 */
public class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    final int mWidth;
    final int mHeight;

    private AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
