package com.telvivo.jdzs.utils;

/**
 * Request codes for startActivityForResult.
 */
public class Constance {
    public static final int ONACTIVITYRESULT1 = 1;
    public static final int ONACTIVITYRESULT2 = 2;
}
