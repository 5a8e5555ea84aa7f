package com.eldera.bdbk.android.bean;

/**
 * One channel (tab) of the home page: its name and its type id ("0" is 推荐).
 */
public class ChannelItem {
    //频道名
    private String name;
    //频道id
    private String id;

    public ChannelItem(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
