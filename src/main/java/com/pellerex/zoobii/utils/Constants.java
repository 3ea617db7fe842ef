package com.pellerex.zoobii.utils;

import com.amap.api.maps.model.LatLng;

public class Constants {
    /** Shenzhen city centre, where the map starts before any device is shown. */
    public static final LatLng SHENZHEN = new LatLng(22.543099, 114.057868);
}
