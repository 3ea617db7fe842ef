// Stand-in for the AMap SDK (not served here): where offline maps would be stored.
package com.amap.api.maps;

public final class MapsInitializer {
    public static String sdcardDir = "";
}
