/*
 * Pairs a recycle-bin entry from the server with a selection flag that a list can toggle through
 * setCheck. The wrapped entry is fixed at construction and only read back.
 */
package com.pellerex.zoobii.DataModel;

import com.pellerex.zoobii.proto.UserQuick;

/**
 * A deleted device in the recycle bin with its checked flag.
 */
public class RecycleModel {
    private boolean isCheck;
    private UserQuick.RecycleCar recycleCar;

    public RecycleModel(boolean isCheck, UserQuick.RecycleCar recycleCar) {
        this.isCheck = isCheck;
        this.recycleCar = recycleCar;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public UserQuick.RecycleCar getRecycleCar() {
        return recycleCar;
    }
}
