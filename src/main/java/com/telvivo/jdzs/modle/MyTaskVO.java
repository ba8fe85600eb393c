/*
 * Gson model of a page of tasks the user received: a long time field and a list of tasks. Each
 * task has an id, an int condition, one user's avatar, remark and name, an unread count, a message
 * text and picture, the task text, and creation and end times as strings.
 */
package com.telvivo.jdzs.modle;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** One page of the tasks the user received. */
public class MyTaskVO {
    private long time;
    private List<ListBean> list;

    public long getTime() {
        return time;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {
        /**
         * The JSON key id is read into idX, since the field is not named id.
         */
        @SerializedName("id")
        private int idX;
        private int condition;
        private String userPic;
        private String userRemark;
        private String userName;
        /**
         * An int, so a missing key reads as 0 rather than null.
         */
        private int unreadNum;
        private String messageContent;
        private String messagePic;
        private String taskContent;
        private String createTime;
        private String endTime;

        public int getIdX() {
            return idX;
        }

        public int getCondition() {
            return condition;
        }

        public String getUserPic() {
            return userPic;
        }

        public String getUserRemark() {
            return userRemark;
        }

        public String getUserName() {
            return userName;
        }

        public int getUnreadNum() {
            return unreadNum;
        }

        public String getMessageContent() {
            return messageContent;
        }

        public String getMessagePic() {
            return messagePic;
        }

        public String getTaskContent() {
            return taskContent;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getEndTime() {
            return endTime;
        }
    }
}
