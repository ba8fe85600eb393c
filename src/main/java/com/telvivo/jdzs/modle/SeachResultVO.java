/*
 * Gson model of one member-search hit: id as a String, avatar, name and work status, all
 * read-only.
 */
package com.telvivo.jdzs.modle;

/** A user found by member search. */
public class SeachResultVO {
    private String id;
    private String userPic;
    private String name;
    private String workStatus;

    public String getId() {
        return id;
    }

    public String getUserPic() {
        return userPic;
    }

    public String getName() {
        return name;
    }

    public String getWorkStatus() {
        return workStatus;
    }
}
