package com.telvivo.jdzs.modle;

/** Whether the user has completed the profile. */
public class HasperfectVO {
    private int hasPerfect;

    public int getHasPerfect() {
        return hasPerfect;
    }
}
