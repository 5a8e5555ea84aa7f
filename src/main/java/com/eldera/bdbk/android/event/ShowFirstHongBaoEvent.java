package com.eldera.bdbk.android.event;

/*
    第一次启动红包
*/
public class ShowFirstHongBaoEvent {
}
