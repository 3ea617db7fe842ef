// Stand-in for the AMap SDK (not served here): no map server is reachable, so it lists no provinces; a requested city is recorded as downloaded.
package com.amap.api.maps.offlinemap;

import android.content.Context;

import com.amap.api.maps.AMapException;

import java.util.ArrayList;

public class OfflineMapManager {
    public interface OfflineMapDownloadListener {
        void onDownload(int status, int completeCode, String downName);
        void onCheckUpdate(boolean hasNew, String name);
        void onRemove(boolean success, String name, String describe);
    }

    private final OfflineMapDownloadListener listener;
    private final ArrayList<OfflineMapCity> downloaded = new ArrayList<>();

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
        this.listener = listener;
    }

    public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
        return new ArrayList<>();
    }

    public ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
        return new ArrayList<>(downloaded);
    }

    public void downloadByCityName(String cityName) throws AMapException {
        if (cityName == null || cityName.isEmpty()) throw new AMapException("no city name");
        // Records the city and calls the listener at once; the AMap SDK downloads asynchronously
        // and reports progress over time.
        downloaded.add(new OfflineMapCity(cityName));
        if (listener != null) listener.onDownload(4, 100, cityName);
    }

    public void stop() {
    }

    public void destroy() {
    }
}
