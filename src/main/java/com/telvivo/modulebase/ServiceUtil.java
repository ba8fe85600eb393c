/*
 * Builds one multipart form part per path, all under the same field key, for Retrofit upload
 * calls.
 */
package com.telvivo.modulebase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

// Multipart helpers for Retrofit uploads.
public class ServiceUtil {

    public static final MediaType MULTIPART = MediaType.parse("multipart/form-data");

    public static List<MultipartBody.Part> files2Parts(String key, Object[] paths, MediaType type) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        for (Object path : paths) {
            // Each element becomes a path through String.valueOf, so a null element turns into the
            // text "null".
            File file = new File(String.valueOf(path));
            // The part's filename is the file's own name, and the body is the file's contents sent
            // with the given media type.
            parts.add(MultipartBody.Part.createFormData(key, file.getName(), RequestBody.create(type, file)));
        }
        return parts;
    }
}
