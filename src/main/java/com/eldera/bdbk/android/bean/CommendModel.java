/*
 * Holds one comment as a plain bean: a no-argument constructor plus setters let it be filled field
 * by field. Replies are further CommendModel objects in child_list, so a comment and its replies
 * form a tree that may nest more than one level.
 */
package com.eldera.bdbk.android.bean;

import java.util.List;

/**
 * One comment, with its replies in child_list (null when it has none).
 */
public class CommendModel {
    //评论id
    private String id;
    //用户id
    private String m_id;
    //用户昵称
    private String m_nickname;
    //内容
    private String content;
    //时间
    private String date;
    //点赞数
    private String like_num;
    //用户头像
    private String m_icon;
    //是否已点赞
    private boolean like_state;
    //回复
    private List<CommendModel> child_list;

    /**
     * Every field starts null (like_state starts false) until a setter fills it.
     */
    public CommendModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setM_id(String m_id) {
        this.m_id = m_id;
    }

    public String getM_nickname() {
        return m_nickname;
    }

    public void setM_nickname(String m_nickname) {
        this.m_nickname = m_nickname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLike_num() {
        return like_num;
    }

    /**
     * The like count is kept as text, so a caller that changes it must parse it first.
     */
    public void setLike_num(String like_num) {
        this.like_num = like_num;
    }

    public String getM_icon() {
        return m_icon;
    }

    public void setM_icon(String m_icon) {
        this.m_icon = m_icon;
    }

    /**
     * like_state is a primitive, so a comment whose state was never set reads as not liked.
     */
    public boolean isLike_state() {
        return like_state;
    }

    public void setLike_state(boolean like_state) {
        this.like_state = like_state;
    }

    /**
     * Returns the list held by this object, not a copy, so changes made through it change this
     * comment's replies.
     */
    public List<CommendModel> getChild_list() {
        return child_list;
    }

    public void setChild_list(List<CommendModel> child_list) {
        this.child_list = child_list;
    }
}
