/*
 * Gson model of a page of task comments: a long time, the read time as text, and a list of
 * entries. Each entry holds an author id, name, remark and picture, a creation time, the text, and
 * a pic field.
 */
package com.telvivo.jdzs.modle;

import java.util.List;

/** One page of task comments, with the read time and paging time. */
public class CommentVO {
    private long time;
    private String read_time;
    /**
     * Null if the reply has no list key, since Gson leaves unmatched fields at their defaults.
     */
    private List<ListBean> list;

    public long getTime() {
        return time;
    }

    public String getRead_time() {
        return read_time;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int userId;
        private String create_time;
        private String userRemark;
        private String userName;
        private String content;
        private String pic;
        private String userPic;

        public int getUserId() {
            return userId;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getUserRemark() {
            return userRemark;
        }

        public String getUserName() {
            return userName;
        }

        public String getContent() {
            return content;
        }

        public String getPic() {
            return pic;
        }

        public String getUserPic() {
            return userPic;
        }
    }
}
