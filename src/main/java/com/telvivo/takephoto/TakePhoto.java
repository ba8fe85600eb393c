package com.telvivo.takephoto;

import android.content.Intent;
import android.net.Uri;

/**
 * Starts the camera or the gallery picker and turns the result into TImage objects.
 */
public interface TakePhoto {
    void onEnableCompress(CompressConfig config, boolean showDialog);

    void onPickFromCapture(Uri out);

    void onPickMultiple(int limit);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
