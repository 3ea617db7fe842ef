// Stand-in for the Baidu panorama SDK (not served here): converts to BD-09 with the published GCJ-02 to BD-09 formula.
package com.baidu.lbsapi.tools;

public class CoordinateConverter {
    public enum COOR_TYPE { COOR_TYPE_GCJ02 }

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    public static Point converter(COOR_TYPE from, Point p) {
        double z = Math.sqrt(p.x * p.x + p.y * p.y) + 0.00002 * Math.sin(p.y * X_PI);
        double theta = Math.atan2(p.y, p.x) + 0.000003 * Math.cos(p.x * X_PI);
        return new Point(z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006);
    }
}
