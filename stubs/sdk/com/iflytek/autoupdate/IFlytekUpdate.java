// Stand-in for the iFlytek auto-update SDK (not served here): there is no update server, so every check answers "no update".
package com.iflytek.autoupdate;

import android.content.Context;

public class IFlytekUpdate {
    private static IFlytekUpdate instance;

    public static synchronized IFlytekUpdate getInstance(Context context) {
        if (instance == null) instance = new IFlytekUpdate();
        return instance;
    }

    public void setDebugMode(boolean debug) {
    }

    public void setParameter(String key, String value) {
    }

    public void autoUpdate(Context context, IFlytekUpdateListener listener) {
        listener.onResult(0, new UpdateInfo(UpdateType.NoNeed));
    }

    public void showUpdateInfo(Context context, UpdateInfo info) {
    }
}
