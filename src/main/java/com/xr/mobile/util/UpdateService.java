/*
 * Downloads the file named by the Key_Down_Url extra on a worker thread into the root of external
 * storage, naming it after the URL's last path segment, and then launches the package installer on
 * it. Each start request stops itself by its own startId, either after the installer launch or
 * after a failure toast. Both of those steps are posted to the main thread.
 */
package com.xr.mobile.util;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import com.xr.mobile.util.ui.UIHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载新版本（Key_Down_Url）到存储卡，下载完成后打开安装
 */
public class UpdateService extends Service {

    /**
     * Created on the service's main thread, so runnables posted to it run there.
     */
    private final Handler handler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent.getStringExtra("Key_Down_Url");
        // The file name is taken from after the last slash, so a/b/app.apk gives app.apk; a URL
        // without a slash keeps the whole string.
        final File file = new File(Environment.getExternalStorageDirectory(), url.substring(url.lastIndexOf('/') + 1));
        new Thread() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                            // NEW_TASK is required because the activity is started from a Service
                            // context.
                            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(install);
                            stopSelf(startId);
                        }
                    });
                } catch (IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            UIHelper.ToastMessage(UpdateService.this, "下载失败");
                            stopSelf(startId);
                        }
                    });
                }
            }
        }.start();
        // If the process is killed mid-download, the service is not restarted with this intent.
        return START_NOT_STICKY;
    }
}
