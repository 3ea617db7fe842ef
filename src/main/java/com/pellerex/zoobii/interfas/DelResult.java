package com.pellerex.zoobii.interfas;

public interface DelResult {
    /**
     * Delete the item with this id, shown at position.
     */
    void delResult(int position, long id, boolean isDelete);
}
