package com.telvivo.jdzs.modle;

/** Result of adding a group: the new group id. */
public class AddGroupVO {
    private int id;

    public int getId() {
        return id;
    }
}
