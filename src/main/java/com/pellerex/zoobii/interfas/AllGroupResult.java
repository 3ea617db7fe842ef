package com.pellerex.zoobii.interfas;

import com.pellerex.zoobii.proto.UserQuick;

public interface AllGroupResult {
    /**
     * A group was picked, with the account it belongs to.
     */
    void onclick(int state, UserQuick.GroupCarInfo groupInfo, UserQuick.GroupAccountInfo accountInfo);
}
