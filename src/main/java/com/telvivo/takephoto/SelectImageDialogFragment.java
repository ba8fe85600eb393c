/*
 * Dialog anchored to the bottom of the screen that offers to take a photo, pick images from the
 * gallery or cancel, built on getTakePhoto() from TakePhotoFragment. onCreateDialog prepares a
 * timestamped capture file and enables compression. onClick starts capture or a multi-pick, asking
 * for the camera permission first on Android 6.0 and later. Each take callback closes the dialog,
 * and takeSuccess also passes the images to the setResult callback given to the constructor.
 */
package com.telvivo.takephoto;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * 选择拍照还是选取图片
 */

@SuppressLint("ValidFragment")
public class SelectImageDialogFragment extends TakePhotoFragment implements View.OnClickListener {
    /**
     * Receives the image list in takeSuccess before the superclass handles the result.
     */
    private setResult mResult;
    private File mFile;
    private Uri mImageUri;
    /**
     * Compared with Constant.limit: the difference is how many images may still be chosen. With
     * limit 9 and Constant.limit 3, up to 6 can be picked, and a difference of 0 blocks both
     * actions.
     */
    private int limit;
    private TakePhoto takePhoto;


    @SuppressLint("ValidFragment")
    public SelectImageDialogFragment(setResult result, int limit) {
        mResult = result;
        this.limit = limit;
    }

    public interface setResult {
        void setResult(ArrayList<TImage> images);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The name comes from the current time in milliseconds, so each dialog creation targets a
        // new file under temp on external storage.
        mFile = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        // Only the folder is created here; the image file itself is written by the capture.
        if (!mFile.getParentFile().exists()) mFile.getParentFile().mkdirs();
        mImageUri = Uri.fromFile(mFile);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogfragment_select_img);
        dialog.findViewById(R.id.take_photo).setOnClickListener(this);
        dialog.findViewById(R.id.select_photo).setOnClickListener(this);
        dialog.findViewById(R.id.cancle).setOnClickListener(this);
        // takePhoto is assigned here, so onClick and the permission result depend on
        // onCreateDialog having run first.
        takePhoto = getTakePhoto();
        // 压缩配置
        CompressConfig config = new CompressConfig.Builder().create();
        takePhoto.onEnableCompress(config, false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        WindowManager m = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        window.setBackgroundDrawableResource(R.drawable.dialog_bg);

        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        // For example, a display 1080 px wide gives a dialog 972 px wide.
        wl.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        wl.gravity = Gravity.BOTTOM;
        wl.windowAnimations = R.style.popwin_anim_style;
        window.setAttributes(wl);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.take_photo) {
            // When nothing remains, the capture branch keeps the dialog open, but the pick branch
            // below also dismisses it.
            if (limit - Constant.limit == 0) {
                Toast.makeText(getActivity(), "选则图片达到上限", Toast.LENGTH_LONG).show();
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] CAMERA_PERMISSIONS = {
                        Manifest.permission.CAMERA,
                };
                if (PermissionUtils.hasSelfPermissions(getActivity(), CAMERA_PERMISSIONS)) {
                    takePhoto.onPickFromCapture(mImageUri);
                } else {
                    // The result arrives in onRequestPermissionsResult, which does not check the
                    // request code 1.
                    requestPermissions(CAMERA_PERMISSIONS, 1);
                }
            } else {
                takePhoto.onPickFromCapture(mImageUri);
            }
        } else if (id == R.id.select_photo) {
            if (limit - Constant.limit == 0) {
                Toast.makeText(getActivity(), "选则图片达到上限", Toast.LENGTH_LONG).show();
                dismiss();
                return;
            }
            // The number passed is the remaining quota, so a multi-pick cannot go past the limit.
            takePhoto.onPickMultiple(limit - Constant.limit);
        } else if (id == R.id.cancle) {
            dismiss();
        }
    }

    /**
     * 设置裁剪参数
     */
    private CropOptions getCropOptions() {
        // The crop output is fixed at 800 by 800 pixels, whatever the source's aspect ratio.
        int height = 800;
        int width = 800;
        CropOptions.Builder builder = new CropOptions.Builder();
        builder.setOutputX(width).setOutputY(height);
        builder.setWithOwnCrop(true);
        return builder.create();
    }

    @Override
    public void takeCancel() {
        // The dialog is closed before the superclass handles the cancel, so it never stays open
        // after a finished take.
        dismiss();
        super.takeCancel();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        dismiss();
        super.takeFail(result, msg);
    }

    @Override
    public void takeSuccess(TResult result) {
        dismiss();
        // result.getImages() is handed over before super.takeSuccess runs.
        mResult.setResult(result.getImages());
        super.takeSuccess(result);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When granted, capture starts right away into the same Uri prepared in onCreateDialog.
        if (PermissionUtils.verifyPermissions(grantResults)) {
            takePhoto.onPickFromCapture(mImageUri);
        } else {
            // The rationale check is false after the user picked "don't ask again", so only then
            // is a toast shown pointing to the app's permission settings. After a plain denial
            // nothing happens.
            if (!PermissionUtils.shouldShowRequestPermissionRationale(getActivity(), permissions)) {
                Toast.makeText(getActivity(), "权限已被拒绝,请在设置-应用-权限中打开", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
