// Stand-in for the AMap SDK (not served here): keeps what it is handed; the phone's position comes from LocationManager.
package com.amap.api.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
    public static final int MAP_TYPE_NORMAL = 1, MAP_TYPE_SATELLITE = 2;

    public interface OnMapClickListener { void onMapClick(LatLng latLng); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnMyLocationChangeListener { void onMyLocationChange(Location location); }
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
        void onCameraChangeFinish(CameraPosition position);
    }
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    private final Context context;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean traffic;
    private MyLocationStyle myLocationStyle;
    private InfoWindowAdapter adapter;
    private OnMarkerClickListener markerClick;
    private OnMapClickListener mapClick;
    private OnCameraChangeListener cameraChange;
    private OnMyLocationChangeListener myLocationChange;
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (myLocationChange != null) myLocationChange.onMyLocationChange(location);
        }
    };

    AMap(Context context) {
        this.context = context;
    }

    public Marker addMarker(MarkerOptions o) {
        Marker m = new Marker(o, markers, () -> adapter);
        markers.add(m);
        return m;
    }

    /**
     * Returns every marker added since the last clear, wherever the camera points, unlike AMap,
     * which returns only the markers inside the visible screen area.
     */
    public List<Marker> getMapScreenMarkers() { return new ArrayList<>(markers); }
    public void clear() { markers.clear(); }
    public CameraPosition getCameraPosition() { return camera; }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
        if (cameraChange != null) {
            cameraChange.onCameraChange(camera);
            cameraChange.onCameraChangeFinish(camera);
        }
    }

    public int getMapType() { return mapType; }
    public void setMapType(int type) { mapType = type; }
    public boolean isTrafficEnabled() { return traffic; }
    public void setTrafficEnabled(boolean enabled) { traffic = enabled; }
    public UiSettings getUiSettings() { return uiSettings; }
    public void setMyLocationStyle(MyLocationStyle style) { myLocationStyle = style; }
    public void setInfoWindowAdapter(InfoWindowAdapter a) { adapter = a; }
    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClick = l; }
    public void setOnMapClickListener(OnMapClickListener l) { mapClick = l; }
    public void setOnCameraChangeListener(OnCameraChangeListener l) { cameraChange = l; }
    public void setOnMyLocationChangeListener(OnMyLocationChangeListener l) { myLocationChange = l; }

    /** Starts or stops following the phone's position through the platform LocationManager. */
    public void setMyLocationEnabled(boolean enabled) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            lm.removeUpdates(locationListener);
            if (!enabled) return;
            // In this stub the position comes from the platform GPS provider every 2 s, and the
            // stored MyLocationStyle is ignored, whereas AMap locates through its own location
            // service in the mode and interval that style sets.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, locationListener, Looper.getMainLooper());
            Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) locationListener.onLocationChanged(last);
        } catch (SecurityException | IllegalArgumentException e) {
            // no permission or no GPS provider: the map shows no position of its own
        }
    }

    /** Test hook: a tap on the marker; unless the listener consumes it, its info window opens. */
    public void performMarkerClick(Marker marker) {
        if (markerClick == null || !markerClick.onMarkerClick(marker)) marker.showInfoWindow();
    }

    /** Test hook: a tap on the map at the given point. */
    public void performMapClick(LatLng point) {
        if (mapClick != null) mapClick.onMapClick(point);
    }
}
