package com.telvivo.jdzs.modle;

/** A province of the address picker. */
public class ProvinceVO {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
