// Stand-in for the iFlytek auto-update SDK (not served here).
package com.iflytek.autoupdate;

public interface IFlytekUpdateListener {
    void onResult(int errorcode, UpdateInfo result);
}
