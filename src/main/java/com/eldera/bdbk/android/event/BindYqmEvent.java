package com.eldera.bdbk.android.event;

/*
    绑定邀请码
*/
public class BindYqmEvent {
}
