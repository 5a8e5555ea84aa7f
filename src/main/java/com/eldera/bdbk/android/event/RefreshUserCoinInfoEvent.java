package com.eldera.bdbk.android.event;

/*
    修改用户徽章等级 刷新用户财务信息
    修改状态
    1.用户任务完成
    2.邀请任务更改(自己它人)
    3.金币兑换成功
    4.手动刷新按钮
*/
public class RefreshUserCoinInfoEvent {
}
