/*
 * Gson model of one contact group: its name in content, plus its members. Each member has a user
 * id, an id, an avatar, a remark name, a name and a work status. Both classes are Serializable, so
 * the whole group can be written out as one object graph.
 */
package com.telvivo.jdzs.modle;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** A contact group and its members (file-cached). */
public class FriendVO implements Serializable {
    private String content;
    private List<ListBean> list;

    public String getContent() {
        return content;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {
        private int userId;
        /**
         * The JSON key id is read into idX, which keeps it apart from userId.
         */
        @SerializedName("id")
        private int idX;
        private String userPic;
        private String remarkName;
        private String name;
        private String workStatus;

        public int getUserId() {
            return userId;
        }

        public int getIdX() {
            return idX;
        }

        public String getUserPic() {
            return userPic;
        }

        public String getRemarkName() {
            return remarkName;
        }

        public String getName() {
            return name;
        }

        public String getWorkStatus() {
            return workStatus;
        }
    }
}
