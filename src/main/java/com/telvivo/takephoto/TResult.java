/*
 * Result holder whose getImages exposes the live list that callers fill.
 */
package com.telvivo.takephoto;

import java.util.ArrayList;

public class TResult {
    private final ArrayList<TImage> images = new ArrayList<>();

    public ArrayList<TImage> getImages() {
        return images;
    }
}
