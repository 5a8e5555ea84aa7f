/*
 * Stand-in for the ad SDK's ADSize (com.qq.e.ads.nativ), an ad service: a plain replacement
 * written from the app's callers, not from the SDK. Width and height are in dp, or FULL_WIDTH
 * (the width of the parent) and AUTO_HEIGHT (the placeholder's own height).
 */
package com.qq.e.ads.nativ;

public class ADSize {

    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    final int width;
    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
