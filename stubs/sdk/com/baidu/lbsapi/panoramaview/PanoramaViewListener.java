// Stand-in for the Baidu panorama SDK (not served here).
package com.baidu.lbsapi.panoramaview;

public interface PanoramaViewListener {
    void onLoadPanoramaBegin();
    void onLoadPanoramaEnd(String json);
    void onLoadPanoramaError(String error);
    void onMessage(String msgName, int msgType);
    void onCustomMarkerClick(String key);
    void onDescriptionLoadEnd(String json);
    void onMoveEnd();
    void onMoveStart();
}
