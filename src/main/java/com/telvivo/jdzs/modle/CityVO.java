package com.telvivo.jdzs.modle;

/** A city of the address picker. */
public class CityVO {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
