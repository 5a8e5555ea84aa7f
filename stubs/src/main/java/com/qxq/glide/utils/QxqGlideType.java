/*
 * Stand-in for the maker's Glide helper (com.qxq.glide.utils.QxqGlideType): written from the app's
 * callers, not from the library. NORMAL shows the image as it is, CIRCLE crops it to a circle.
 */
package com.qxq.glide.utils;

public enum QxqGlideType {
    NORMAL,
    CIRCLE
}
