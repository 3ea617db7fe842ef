package com.pellerex.zoobii.interfas;

public interface DelHistroyResult {
    /**
     * Delete the history record with this id, shown at position, from time.
     */
    void delResult(int position, long id, String time);
}
