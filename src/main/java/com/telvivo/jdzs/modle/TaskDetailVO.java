/*
 * Read-only holder for the detail of a received task: its content, picture and times, the sending
 * user's id, name, avatar and remark, the condition and type codes, the remind and disturb
 * settings, and the avatars of other users. Every field is private and has only a getter, with no
 * setter or constructor. Values can therefore arrive only through reflection, as Gson-style
 * deserialization does, and an instance built by hand keeps zero and null fields.
 */
package com.telvivo.jdzs.modle;

import java.util.List;

/** Detail of a received task. */
public class TaskDetailVO {
    private int condition;
    private int type;
    private int userId;
    private String userName;
    private String userPic;
    private String userRemark;
    private String pic;
    private String content;
    private String createTime;
    private String endTime;
    private int disturbStatus;
    /**
     * Stays null when the payload has no such list, so code that iterates it has to check first.
     */
    private List<OtherUserListBean> otherUserList;
    private int remindStatus;
    private String remindTime;

    public int getCondition() {
        return condition;
    }

    public int getType() {
        return type;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPic() {
        return userPic;
    }

    public String getUserRemark() {
        return userRemark;
    }

    public String getPic() {
        return pic;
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

    public int getDisturbStatus() {
        return disturbStatus;
    }

    public List<OtherUserListBean> getOtherUserList() {
        return otherUserList;
    }

    public int getRemindStatus() {
        return remindStatus;
    }

    public String getRemindTime() {
        return remindTime;
    }

    /**
     * Carries only one avatar value per other user and, like the outer class, has no setter.
     */
    public static class OtherUserListBean {
        private String userPic;

        public String getUserPic() {
            return userPic;
        }
    }
}
