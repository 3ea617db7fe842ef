package com.pellerex.zoobii.interfas;

public interface RecordPlayResult {
    /**
     * Play (state 0) the recording at path.
     */
    void Result(int state, String path);
}
