package com.eldera.bdbk.android.event;

/*
 登陆成功之后刷新任务中心
 看替换js是否替换
 增加
 新手任务
*/
public class LoginOkRefreshTaskCenterEvent {
}
