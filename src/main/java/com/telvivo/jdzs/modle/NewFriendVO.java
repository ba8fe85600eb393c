/*
 * Gson model of a user found by phone: id as text, avatar, name, phone, and isFriend as an int
 * flag rather than a boolean.
 */
package com.telvivo.jdzs.modle;

/** A user found by phone number. */
public class NewFriendVO {
    private String id;
    private String userPic;
    private String name;
    private String phone;
    private int isFriend;

    public String getId() {
        return id;
    }

    public String getUserPic() {
        return userPic;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public int getIsFriend() {
        return isFriend;
    }
}
