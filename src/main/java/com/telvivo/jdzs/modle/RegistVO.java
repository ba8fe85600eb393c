package com.telvivo.jdzs.modle;

/** Registration result: the new user id. */
public class RegistVO {
    private int userId;

    public int getUserId() {
        return userId;
    }
}
