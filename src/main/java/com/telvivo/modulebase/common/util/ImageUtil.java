package com.telvivo.modulebase.common.util;

import android.graphics.Bitmap;

import com.telvivo.modulebase.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

// Bitmap helpers.
public class ImageUtil {

    // Writes the bitmap as a JPEG under Constant.CACHE_PATH and returns the file's absolute path.
    public static String bitmapToFile(Bitmap bitmap) throws IOException {
        File dir = new File(Constant.CACHE_PATH);
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
