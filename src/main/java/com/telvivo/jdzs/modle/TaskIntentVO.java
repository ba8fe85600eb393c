/*
 * Read-only holder for the detail of a task the user assigned. Its eleven fields are the seven
 * header fields of TaskIntentHeadVO, the three settings fields of TaskIntentBodyVO, and type. With
 * private fields, getters only and no constructor, it can be filled only by reflection-based
 * deserialization.
 */
package com.telvivo.jdzs.modle;

import java.util.List;

/** Detail of a task the user assigned. */
public class TaskIntentVO {
    private int condition;
    private int type;
    private String content;
    private String createTime;
    private String endTime;
    private String pic;
    private String userName;
    private String userPic;
    private List<AssignUserListBean> assignUserList;
    private String remind_time;
    private int disturbStatus;

    public int getCondition() {
        return condition;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getPic() {
        return pic;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPic() {
        return userPic;
    }

    public List<AssignUserListBean> getAssignUserList() {
        return assignUserList;
    }

    public String getRemind_time() {
        return remind_time;
    }

    public int getDisturbStatus() {
        return disturbStatus;
    }

    /**
     * Also used as the element type of TaskIntentBodyVO's list, so any change here affects both
     * classes.
     */
    public static class AssignUserListBean {
        private String userPic;

        public String getUserPic() {
            return userPic;
        }
    }
}
