package com.eldera.bdbk.android.event;

/*
    修改用户信息(头像,昵称,性别,等级,手机号码)
    修改状态
    1.更换头像
    2.更新昵称
    3.修改性别
    4.用户等级更新(全静默包括hongbaoActivity.)
    5.修改手机号码
*/
public class RefreshUserInfoEvent {
}
