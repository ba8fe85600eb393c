/*
 * Mutable holder for the settings row of an assigned task's detail list: the assigned users, the
 * remind time and the disturb status. Its three fields have the same names and types as fields of
 * TaskIntentVO. It reuses that class's AssignUserListBean, so a change there also changes this
 * class.
 */
package com.telvivo.jdzs.modle;

import java.util.List;

/** Settings row of an assigned task detail list. */
public class TaskIntentBodyVO {
    private List<TaskIntentVO.AssignUserListBean> assignUserList;
    private String remind_time;
    private int disturbStatus;

    public List<TaskIntentVO.AssignUserListBean> getAssignUserList() {
        return assignUserList;
    }

    public void setAssignUserList(List<TaskIntentVO.AssignUserListBean> assignUserList) {
        this.assignUserList = assignUserList;
    }

    public String getRemind_time() {
        return remind_time;
    }

    public void setRemind_time(String remind_time) {
        this.remind_time = remind_time;
    }

    public int getDisturbStatus() {
        return disturbStatus;
    }

    public void setDisturbStatus(int disturbStatus) {
        this.disturbStatus = disturbStatus;
    }
}
