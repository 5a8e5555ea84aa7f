/*
 * Stand-in for the maker's sign-in and share library (com.qxq.login_share.SHARE_TYPE): written
 * from the app's callers, not from the library. Where a page is shared to.
 */
package com.qxq.login_share;

public enum SHARE_TYPE {
    WEIXIN,
    QQ,
    QZONE
}
