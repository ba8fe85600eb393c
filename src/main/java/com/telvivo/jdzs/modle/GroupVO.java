package com.telvivo.jdzs.modle;

/** A contact group: id and name (content). */
public class GroupVO {
    private String id;
    private String content;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
