/*
 * Gson model of another user's profile: id, friend-link id, avatar, remark and remark name, name,
 * gender as an int, phone, type, work status, city and group name. Being Serializable lets it go
 * into a Bundle or Intent extra.
 */
package com.telvivo.jdzs.modle;

import java.io.Serializable;

/** Profile of another user as seen by the current user. */
public class InfoDetailVO implements Serializable {
    private int id;
    private int userFriendId;
    private String userPic;
    private String remark;
    private String remarkName;
    private String name;
    /**
     * Gender is an int code, unlike the text fields around it; a missing key reads as 0.
     */
    private int gender;
    private String phone;
    private String type;
    private String workStatus;
    private String cityName;
    private String groupName;

    public int getId() {
        return id;
    }

    public int getUserFriendId() {
        return userFriendId;
    }

    public String getUserPic() {
        return userPic;
    }

    public String getRemark() {
        return remark;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public String getName() {
        return name;
    }

    public int getGender() {
        return gender;
    }

    public String getPhone() {
        return phone;
    }

    public String getType() {
        return type;
    }

    public String getWorkStatus() {
        return workStatus;
    }

    public String getCityName() {
        return cityName;
    }

    public String getGroupName() {
        return groupName;
    }
}
