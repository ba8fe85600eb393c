/*
 * Constructing an UpdateManager shows a dialog that cannot be cancelled, and nothing else has to
 * be called. Accepting runs download, which copies the package from the stored URL into a file in
 * the external cache dir on a background thread. It then posts back to the main thread to open the
 * installer or show a failure toast. The negative button's label and action depend on
 * isforceupgrade: 1 calls the listener's closeApp, and any other value calls its cancle.
 */
package com.telvivo.jdzs.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers a newer version: shows its description, and when accepted downloads the package from its
 * URL and hands it to the installer. Declining a forced update closes the app.
 */
public class UpdateManager {
    /**
     * Kept as a field because download and install run after the constructor has returned.
     */
    private final Context mContext;
    private final String mUrl;

    public UpdateManager(final int isforceupgrade, Context context, int newVersion, String desc, String url,
                         final UpdateVersion.OnUpdateVersionListener listener) {
        mContext = context;
        mUrl = url;
        // Because the dialog cannot be cancelled, back presses and outside taps do not close it,
        // and the user has to pick a button.
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage(desc)
                .setCancelable(false)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download();
                    }
                })
                .setNegativeButton(isforceupgrade == 1 ? "退出" : "以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With a null listener, the negative button only closes the dialog.
                        if (listener == null) {
                            return;
                        }
                        if (isforceupgrade == 1) {
                            listener.closeApp();
                        } else {
                            listener.cancle();
                        }
                    }
                })
                .show();
    }

    private void download() {
        Toast.makeText(mContext, "正在下载新版本", Toast.LENGTH_SHORT).show();
        // The file name is fixed and FileOutputStream truncates, so each download overwrites the
        // previous one.
        final File file = new File(mContext.getExternalCacheDir(), "update.apk");
        // Created here on the calling thread, bound to the main looper, because the Toast and
        // startActivity in the result must run on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
                    // Only the connect phase is limited, to 5000 ms.
                    conn.setConnectTimeout(5000);
                    InputStream is = conn.getInputStream();
                    FileOutputStream os = new FileOutputStream(file);
                    byte[] buffer = new byte[4096];
                    int len;
                    // Copies in 4096-byte chunks until read returns -1 at end of stream. A
                    // 10,000-byte package takes reads of 4096, 4096 and 1808 bytes.
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                    os.close();
                    is.close();
                    // Set only after both streams are closed, so an exception while connecting,
                    // copying or closing leads to the failure toast.
                    ok = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The anonymous Runnable can capture only effectively final locals, hence this
                // final copy of ok.
                final boolean downloaded = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (downloaded) {
                            install(file);
                        } else {
                            Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type sends the intent to the system installer.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK is required because mContext need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
