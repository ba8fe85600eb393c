/*
 * Gson model of a task's participants: a list of users, each with avatar, remark, name, id and an
 * int condition.
 */
package com.telvivo.jdzs.modle;

import java.util.List;

/** Participants of a task. */
public class JoinListVO {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String userPic;
        private String userRemark;
        private String userName;
        /**
         * An int code per participant; a missing key reads as 0.
         */
        private int condition;
        private int userId;

        public String getUserPic() {
            return userPic;
        }

        public String getUserRemark() {
            return userRemark;
        }

        public String getUserName() {
            return userName;
        }

        public int getCondition() {
            return condition;
        }

        public int getUserId() {
            return userId;
        }
    }
}
