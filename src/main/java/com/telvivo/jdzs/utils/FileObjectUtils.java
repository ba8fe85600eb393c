package com.telvivo.jdzs.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

// Offline cache: serializes one object to a private file (under getFilesDir()) named by a key.
public class FileObjectUtils {

    private final Context context;
    private final Object object;

    public FileObjectUtils(Context context, Object object) {
        this.context = context;
        this.object = object;
    }

    public FileObjectUtils(Context context) {
        this(context, null);
    }

    public void saveObject(String key) {
        if (context == null) {
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), key)))) {
            out.writeObject(object);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // The saved object, or null when there is none or it cannot be read.
    public Object getObject(String key) {
        if (context == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(context.getFilesDir(), key)))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }
}
