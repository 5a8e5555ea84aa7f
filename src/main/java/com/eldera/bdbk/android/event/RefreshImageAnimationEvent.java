package com.eldera.bdbk.android.event;

/*
	悬浮图标发生变化时
	1.修改进度显示
	2.任务完成,显示完成(一直闪)
	3.未登录,显示登录(一直闪)
*/
public class RefreshImageAnimationEvent {
}
