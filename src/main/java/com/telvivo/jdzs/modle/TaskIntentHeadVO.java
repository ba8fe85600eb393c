/*
 * Mutable holder for the header row of an assigned task's detail list: condition, content,
 * picture, creation and end times, and a user's name and avatar. The seven fields match
 * TaskIntentVO's like-named fields one for one. Each has a plain getter and setter with no checks,
 * so nulls and any int values pass through unchanged.
 */
package com.telvivo.jdzs.modle;

/** Header row of an assigned task detail list. */
public class TaskIntentHeadVO {
    /**
     * An int code stored as given; this class enforces no range on it.
     */
    private int condition;
    private String content;
    private String createTime;
    private String endTime;
    private String pic;
    private String userName;
    private String userPic;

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

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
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
}
