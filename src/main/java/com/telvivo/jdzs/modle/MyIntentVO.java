/*
 * Gson model of a page of tasks the user assigned: a long time field and a list of tasks. Each
 * task carries its id, an int condition, the assigned users, an unread count, the task text, a
 * message text and picture, and creation and end times as strings. Unlike MyTaskVO, whose entries
 * hold the fields of one user, each entry here holds a list of users.
 */
package com.telvivo.jdzs.modle;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** One page of the tasks the user assigned. */
public class MyIntentVO {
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
         * The JSON key id is read into idX.
         */
        @SerializedName("id")
        private int idX;
        private int condition;
        /**
         * Null when the JSON has no assignUserList; its elements are Serializable, so the whole
         * task can be serialized.
         */
        private List<AssignUserListBean> assignUserList;
        private int unreadNum;
        private String taskContent;
        private String messageContent;
        private String messagePic;
        private String createTime;
        private String endTime;

        public int getIdX() {
            return idX;
        }

        public int getCondition() {
            return condition;
        }

        public List<AssignUserListBean> getAssignUserList() {
            return assignUserList;
        }

        public int getUnreadNum() {
            return unreadNum;
        }

        public String getTaskContent() {
            return taskContent;
        }

        public String getMessageContent() {
            return messageContent;
        }

        public String getMessagePic() {
            return messagePic;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getEndTime() {
            return endTime;
        }

        /**
         * Also Serializable, because serializing an entry walks into this list.
         */
        public static class AssignUserListBean implements Serializable {
            private String userPic;
            private String userRemark;
            private String userName;

            public String getUserPic() {
                return userPic;
            }

            public String getUserRemark() {
                return userRemark;
            }

            public String getUserName() {
                return userName;
            }
        }
    }
}
