/*
 * Holds the settings part of a task detail: do-not-disturb and reminder status as ints, the
 * reminder time as text, a type, and the other users as TaskDetailVO.OtherUserListBean entries. It
 * has setters for every field, so callers fill it in and change it in place.
 */
package com.telvivo.jdzs.modle;

import java.util.List;

/** Settings row of a task detail list. */
public class TaskDetailBodyVO {
    private int disturbStatus;
    /**
     * Uses TaskDetailVO's user entry type, so a TaskDetailVO's list can be set here as is.
     */
    private List<TaskDetailVO.OtherUserListBean> otherUserList;
    private int remindStatus;
    private int type;
    private String remindTime;

    public int getDisturbStatus() {
        return disturbStatus;
    }

    public void setDisturbStatus(int disturbStatus) {
        this.disturbStatus = disturbStatus;
    }

    public List<TaskDetailVO.OtherUserListBean> getOtherUserList() {
        return otherUserList;
    }

    public void setOtherUserList(List<TaskDetailVO.OtherUserListBean> otherUserList) {
        this.otherUserList = otherUserList;
    }

    public int getRemindStatus() {
        return remindStatus;
    }

    public void setRemindStatus(int remindStatus) {
        this.remindStatus = remindStatus;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }
}
