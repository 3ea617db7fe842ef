// Stand-in for the iFlytek auto-update SDK (not served here).
package com.iflytek.autoupdate;

public class UpdateInfo {
    private final UpdateType type;

    UpdateInfo(UpdateType type) {
        this.type = type;
    }

    public UpdateType getUpdateType() {
        return type;
    }
}
