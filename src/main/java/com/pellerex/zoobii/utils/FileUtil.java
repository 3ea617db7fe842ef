package com.pellerex.zoobii.utils;

import android.content.Context;
import android.os.Environment;

import com.pellerex.zoobii.myapp.MyApp;

import java.io.File;

/**
 * Where recordings are kept: the app's "record" folder on external storage when it is mounted,
 * else in the app's own files.
 */
public class FileUtil {

    /**
     * The file of that name in the recordings folder, which is created if needed.
     */
    public File isJudgeSD(String fileName) {
        Context context = MyApp.getInstance();
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir("record");
        }
        if (dir == null) {
            dir = new File(context.getFilesDir(), "record");
        }
        dir.mkdirs();
        return new File(dir, fileName);
    }
}
