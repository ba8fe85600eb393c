/*
 * Holds the header of a task detail: the user's id, name, avatar and remark, a picture, an int
 * condition, the task text, and creation and end times as strings. Every field has a getter and a
 * setter, so callers build and change the header field by field. It keeps no derived state, so
 * setting one field never changes another.
 */
package com.telvivo.jdzs.modle;

/** Header row of a task detail list. */
public class TaskDetailHeadVO {
    private int userId;
    private String userName;
    private String userPic;
    private String userRemark;
    private String pic;
    /**
     * An int code like the condition field on the task list entries; it defaults to 0 until set.
     */
    private int condition;
    private String content;
    private String createTime;
    private String endTime;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public String getUserRemark() {
        return userRemark;
    }

    public void setUserRemark(String userRemark) {
        this.userRemark = userRemark;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
