/*
 * Shuts the app down: exit clears two preference files, deletes the RealLife folder and cached
 * media files, empties static caches of two activity classes and stops a service, then finishes
 * registered activities and ends the process. Cleanup failures are logged and never stop the
 * shutdown.
 */
package com.lorletia.reallife.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.lorletia.reallife.module.DisplayPicture;
import com.lorletia.reallife.module.InfoActivity;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public class ExitHelper {
    private Context context;

    public ExitHelper(Context context) {
        this.context = context;
    }

    public void exit() {
        try {
            SharedPreferences preferences = context.getSharedPreferences(
                    "cache", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            SharedPreferences videoInfoPreferences = context
                    .getSharedPreferences(
                            "videoInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor veditor = videoInfoPreferences.edit();

            editor.clear();
            // commit writes synchronously, so the cleared values reach storage before System.exit
            // ends the process.
            editor.commit();

            veditor.clear();
            veditor.commit();

            File file = new File(Environment.getExternalStorageDirectory()
                    .getPath() + "/RealLife");
            if (file.exists()) {
                del(file);
            }

            File videoFile = new File(Environment
                    .getExternalStorageDirectory().getPath()
                    + "/RealLife");
            if (videoFile.exists()) {
                del(videoFile);
            }

            if (DisplayPicture.imageCache != null) {
                DisplayPicture.imageCache.clear();
            }

            if (InfoActivity.mediaCache != null) {
                try {
                    // Each value is a file path; existing files are deleted, then the map is
                    // emptied, and any exception here is swallowed so shutdown goes on.
                    Iterator<Map.Entry<String, String>> iter = InfoActivity.mediaCache
                            .entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, String> entry = iter
                                .next();
                        String path = entry.getValue();
                        File deleteFile = new File(path);
                        if (deleteFile.exists()) {
                            deleteFile.delete();
                        }
                    }

                    InfoActivity.mediaCache.clear();

                } catch (Exception e) {

                }

            }

            Intent service = new Intent();
            // setPackage makes the intent explicit, which Android requires for service calls.
            service.setAction("com.lorletia.reallife.module.LocationService").setPackage(context.getPackageName());
            context.stopService(service);

        } catch (Exception ex) {
            Log.e("MainPage", "error info: " + ex.getMessage());
        } finally {
            // Runs even when cleanup threw: activities are finished first, then System.exit(0)
            // ends the process, so nothing after exit() runs.
            ActivityManager.clearActivities(context);
            System.exit(0);
        }
    }

    public void del(File f) {

        // One level only: File.delete removes a subdirectory only when empty, and f only once all
        // its entries are gone; f must be a directory, since listFiles returns null otherwise.
        File[] deleteFiles = f.listFiles(); // 目录下的文件
        int i = f.listFiles().length; // 文件个数
        for (int j = 0; j < i; j++) {
            deleteFiles[j].delete();// 删除文件
        }

        f.delete();
    }
}
