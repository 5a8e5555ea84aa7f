/*
 * Plain data holder for one task-center entry: an id, a title, a subtitle, a gold amount, a button
 * label and the page url that button opens, all kept as strings. It can be built empty and filled
 * through setters, or built in one step from all six values given in field order.
 */
package com.eldera.bdbk.android.bean;

public class TaskModel{
    //返回实体
    /*
        id=> 2,
        title=>"奖励明细",
        subtitle=>"点击查看邀请活动奖励明细",
        gold=>"0",
        btn_title=>"明细",
        url=>"http://www.baidu.com","
    */

    //id
    private String id;
    //主标题
    private String title;
    //副标题
    private String subtitle;
    //金币
    private String gold;
    //按钮text
    private String btn_title;
    //按钮跳转h5
    private String url;

    public TaskModel(){}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Gold is kept as text, for example "0", so callers must parse it before doing arithmetic.
     */
    public String getGold() {
        return gold;
    }

    public void setGold(String gold) {
        this.gold = gold;
    }

    public String getBtn_title() {
        return btn_title;
    }

    public void setBtn_title(String btn_title) {
        this.btn_title = btn_title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Arguments are stored as given with no checks, so null or empty values pass straight through
     * to the getters.
     */
    public TaskModel(String id, String title, String subtitle, String gold, String btn_title, String url) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.gold = gold;
        this.btn_title = btn_title;
        this.url = url;
    }
}
