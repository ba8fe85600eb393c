package com.telvivo.jdzs.modle;

/** Login result: user id, token and profile flag. */
public class LoginVO {
    private int uid;
    private String token;
    private int hasPerfect;

    public int getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public int getHasPerfect() {
        return hasPerfect;
    }
}
