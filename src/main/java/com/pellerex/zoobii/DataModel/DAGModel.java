package com.pellerex.zoobii.DataModel;

import com.pellerex.zoobii.proto.UserQuick;

/**
 * Pairs a device card with a selected flag; both fields can be changed after construction.
 */
public class DAGModel {
    private boolean isCheck;//是否选中
    private UserQuick.CardDetailedInfo devInfo;

    public DAGModel(boolean isCheck, UserQuick.CardDetailedInfo devInfo) {
        this.isCheck = isCheck;
        this.devInfo = devInfo;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public UserQuick.CardDetailedInfo getDevInfo() {
        return devInfo;
    }

    public void setDevInfo(UserQuick.CardDetailedInfo devInfo) {
        this.devInfo = devInfo;
    }
}
