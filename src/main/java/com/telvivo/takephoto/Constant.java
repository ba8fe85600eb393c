package com.telvivo.takephoto;

public class Constant {
    /**
     * Images already picked; the pickers allow at most their limit minus this.
     */
    public static int limit = 0;
}
