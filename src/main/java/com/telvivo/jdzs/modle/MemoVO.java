/*
 * Gson model of a page of memos: a long time field and a list of entries with content, creation
 * time and id.
 */
package com.telvivo.jdzs.modle;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** One page of memos. */
public class MemoVO {
    private long time;
    private List<ListBean> list;

    public long getTime() {
        return time;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Only the entries are Serializable, so a single memo can be passed on its own while the page
     * object cannot.
     */
    public static class ListBean implements Serializable {
        private String content;
        private String createTime;
        @SerializedName("id")
        private int idX;

        public String getContent() {
            return content;
        }

        public String getCreateTime() {
            return createTime;
        }

        public int getIdX() {
            return idX;
        }
    }
}
