/*
 * TrackPickPlayPopup calls it only with start before end and end not after now.
 */
package com.pellerex.zoobii.ui.track;

/**
 * 轨迹时间段选择的回调：开始和结束时间（毫秒）
 */
public interface OnTrackPickListener {
    void onPickTimeMillions(long startTimeMillions, long endTimeMillions);
}
