/*
 * Gson model of the current user's profile: name, gender as an int, phone, work status, address
 * and avatar. Being Serializable lets the whole object be written out with Java serialization.
 */
package com.telvivo.jdzs.modle;

import java.io.Serializable;

/** Profile of the current user (file-cached). */
public class PersonInfoVO implements Serializable {
    private String name;
    private int gender;
    private String phone;
    private String workStatus;
    private String address;
    private String userPic;

    public String getName() {
        return name;
    }

    public int getGender() {
        return gender;
    }

    public String getPhone() {
        return phone;
    }

    public String getWorkStatus() {
        return workStatus;
    }

    public String getAddress() {
        return address;
    }

    public String getUserPic() {
        return userPic;
    }
}
