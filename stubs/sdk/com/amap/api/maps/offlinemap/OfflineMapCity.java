// Stand-in for the AMap SDK (not served here): a city whose offline map is held.
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {
    private final String city;

    public OfflineMapCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
