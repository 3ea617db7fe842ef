/*
 * Callback that receives a result code and a card's detailed info.
 */
package com.pellerex.zoobii.interfas;

import com.pellerex.zoobii.proto.UserQuick;

public interface DevResult {
    void result(int ret, UserQuick.CardDetailedInfo data);

}
