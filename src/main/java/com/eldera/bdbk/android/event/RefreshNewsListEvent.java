package com.eldera.bdbk.android.event;

/*
    登陆成功或退出成功后刷新咨询列表 并刷新推荐列表?
    包括：
    推荐不需要刷新 因为推荐不能登陆使用
    包括：
    点赞状态更新 is_like
    收藏状态更新 is_collected

    清除阅读状态
*/
public class RefreshNewsListEvent {
}
