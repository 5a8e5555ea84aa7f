/*
 * Carries one like or unlike action on a comment: the row index within the list chosen by
 * commend_type, the comment id and the action code in type. All four values are fixed at
 * construction.
 */
package com.eldera.bdbk.android.event;

/*
    评论点赞
    type: "1" 点赞 "2" 取消点赞
    commend_type: 1 热门评论 2 最新评论
*/
public class CommendSetLikeEvent {

    private int position;
    private int commend_type;
    private String comm_id;
    private String type;

    public CommendSetLikeEvent(int position, int commend_type, String comm_id, String type) {
        this.position = position;
        this.commend_type = commend_type;
        this.comm_id = comm_id;
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public int getCommend_type() {
        return commend_type;
    }

    public String getComm_id() {
        return comm_id;
    }

    public String getType() {
        return type;
    }
}
