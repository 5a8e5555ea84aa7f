package com.eldera.bdbk.android.event;

/*
    该event 会清除新闻列表缓存
    并修改字体大小
    包括我的收藏 本地浏览记录字体更新
*/
public class FontSettingEvent {
}
