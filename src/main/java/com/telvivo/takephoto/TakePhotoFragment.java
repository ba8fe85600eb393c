/*
 * Runs camera capture or gallery picking from a fragment and turns the returned Uris into local
 * file paths, optionally re-encoded as smaller JPEGs. Callers take the TakePhoto from
 * getTakePhoto, may call onEnableCompress, then start a pick. The fragment's onActivityResult
 * hands the answer back to the same Taker, which maps each Uri through path and then compress.
 * Each request of its own ends in exactly one of takeSuccess, takeFail or takeCancel.
 */
package com.telvivo.takephoto;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Dialog fragment that owns a TakePhoto and reports its outcome through takeSuccess, takeFail
 * or takeCancel, which subclasses override.
 */
public class TakePhotoFragment extends DialogFragment {
    /**
     * These codes tell Taker which flow a result belongs to; results with any other code are
     * ignored by it.
     */
    static final int REQUEST_CAPTURE = 1001;
    static final int REQUEST_PICK = 1002;
    private TakePhoto takePhoto;

    public TakePhotoFragment() {
    }

    public TakePhoto getTakePhoto() {
        // Created lazily and then kept, so the compression setting and limit persist across picks
        // on the same fragment instance.
        if (takePhoto == null) takePhoto = new Taker();
        return takePhoto;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
    }

    public void takeSuccess(TResult result) {
    }

    /**
     * When conversion throws, result already holds the images converted before the failing one.
     */
    public void takeFail(TResult result, String msg) {
    }

    public void takeCancel() {
    }

    private class Taker implements TakePhoto {
        private CompressConfig compress;
        private Uri out;
        private int limit;

        @Override
        public void onEnableCompress(CompressConfig config, boolean showDialog) {
            compress = config;
        }

        @Override
        public void onPickFromCapture(Uri out) {
            this.out = out;
            // The camera writes the image to out, so out is stored here and read back when the
            // result arrives.
            start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, out), REQUEST_CAPTURE);
        }

        @Override
        public void onPickMultiple(int limit) {
            this.limit = limit;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            // Multiple selection is only requested when limit is above 1; the picker may still
            // return more images than limit, and the result loop trims them.
            if (limit > 1) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            start(intent, REQUEST_PICK);
        }

        private void start(Intent intent, int requestCode) {
            try {
                startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                // On a device without a matching app this fails at once with an empty result
                // instead of crashing.
                takeFail(new TResult(), e.toString());
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_PICK) return;
            if (resultCode == Activity.RESULT_CANCELED) {
                takeCancel();
                return;
            }
            TResult result = new TResult();
            if (resultCode != Activity.RESULT_OK) {
                takeFail(result, "resultCode " + resultCode);
                return;
            }
            // The camera writes into out; the picker returns one Uri in data or several in clip data.
            List<Uri> uris = new ArrayList<>();
            // Example: with limit 3 and five picked images, the first three are kept; capture
            // always uses max 1. A limit of 0 keeps nothing and ends in takeFail with no image.
            int max = limit;
            if (requestCode == REQUEST_CAPTURE) {
                uris.add(out);
                max = 1;
            } else if (data != null && data.getClipData() != null) {
                ClipData clip = data.getClipData();
                for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
            } else if (data != null) {
                uris.add(data.getData());
            }
            ArrayList<TImage> images = result.getImages();
            try {
                for (Uri uri : uris) {
                    // The loop uses continue, not break, so extra Uris are skipped one by one, and
                    // a null Uri does not count toward max.
                    if (uri == null || images.size() >= max) continue;
                    String path = path(uri);
                    images.add(new TImage(path, compress == null ? null : compress(path)));
                }
            } catch (Exception e) {
                takeFail(result, e.toString());
                return;
            }
            if (images.isEmpty()) takeFail(result, "no image");
            else takeSuccess(result);
        }

        /**
         * A file Uri gives its path, a content Uri the MediaStore DATA column, or else a copy of
         * its stream in the cache dir.
         */
        private String path(Uri uri) throws IOException {
            // Needs the fragment to be attached, since getActivity supplies both the resolver and
            // the cache directory.
            if ("file".equals(uri.getScheme())) return uri.getPath();
            ContentResolver resolver = getActivity().getContentResolver();
            String[] columns = {MediaStore.Images.Media.DATA};
            try (Cursor c = resolver.query(uri, columns, null, null, null)) {
                if (c != null && c.moveToFirst() && c.getString(0) != null) return c.getString(0);
            } catch (RuntimeException e) {
                // no DATA column: copy the stream instead
            }
            // Copying gives a real file for providers that expose no file path, at the cost of a
            // new temp file in the cache dir for each such pick.
            File file = File.createTempFile("pick", ".jpg", getActivity().getCacheDir());
            try (InputStream in = resolver.openInputStream(uri); OutputStream os = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
            }
            return file.getPath();
        }

        /**
         * Re-encodes the image as JPEG in the cache dir; an undecodable file is kept as it is.
         */
        private String compress(String path) throws IOException {
            if (!new File(path).isFile()) return path;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The bounds-only pass reads width and height without allocating pixels; a failed read
            // leaves both at -1, which gives a sample size of 1.
            BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;
            // Example: a 4000x3000 image with maxSize 1280 gives 4000/1280 = 3, which the decoder
            // rounds down to the power of two 2, so the bitmap is 2000x1500. Images up to 2559 px
            // keep their full size.
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / compress.maxSize);
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) return path;
            File file = File.createTempFile("compress", ".jpg", getActivity().getCacheDir());
            try (OutputStream os = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, compress.quality, os);
            }
            // Recycled only after the JPEG is written, so its pixel memory is freed at once rather
            // than at garbage collection.
            bitmap.recycle();
            return file.getPath();
        }
    }
}
