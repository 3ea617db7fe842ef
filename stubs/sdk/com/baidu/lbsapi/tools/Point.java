// Stand-in for the Baidu panorama SDK (not served here): x is the longitude, y the latitude.
package com.baidu.lbsapi.tools;

public class Point {
    public double x, y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
