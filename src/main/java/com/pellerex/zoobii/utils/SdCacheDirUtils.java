package com.pellerex.zoobii.utils;

import android.content.Context;

import com.pellerex.zoobii.myapp.MyApp;

import java.io.File;

public class SdCacheDirUtils {

    /**
     * The path (ending in a separator) of the named folder in the app's external cache, or its
     * own cache without external storage; the folder is created.
     */
    public static String getSdCacheDir(String name) {
        Context context = MyApp.getInstance();
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, name);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
