// Stand-in for the Baidu panorama SDK (not served here): a plain view that keeps the position it is given; no imagery can be loaded.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.lbsapi.tools.Point;

public class PanoramaView extends FrameLayout {
    public enum ImageDefinition { ImageDefinitionLow, ImageDefinitionMiddle, ImageDefinitionHigh }

    private PanoramaViewListener listener;
    private Point position;

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowTopoLink(boolean show) {
    }

    public void setPanoramaViewListener(PanoramaViewListener l) {
        listener = l;
    }

    public void setPanorama(double lon, double lat, int coordType) {
        position = new Point(lon, lat);
        if (listener != null) {
            listener.onLoadPanoramaBegin();
            listener.onLoadPanoramaError("no panorama imagery in this stand-in");
        }
    }

    /** Read-back: the position (x = longitude, y = latitude) last given to setPanorama, or null. */
    public Point getPanoramaPosition() {
        return position;
    }

    public void setPanoramaImageLevel(ImageDefinition level) {
    }

    public void destroy() {
    }
}
