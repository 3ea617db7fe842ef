// Stand-in for the Google Maps SDK (not served here): keeps what it is handed so it can be read back.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1, MAP_TYPE_SATELLITE = 2;

    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnMapClickListener { void onMapClick(LatLng latLng); }
    public interface OnCameraChangeListener { void onCameraChange(CameraPosition position); }
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    private final View view;
    private final List<Object> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean traffic;
    private InfoWindowAdapter adapter;
    private OnMarkerClickListener markerClick;
    private OnMapClickListener mapClick;
    private OnCameraChangeListener cameraChange;

    GoogleMap(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions o) {
        Marker m = new Marker(o, overlays, () -> adapter);
        overlays.add(m);
        return m;
    }

    public Polyline addPolyline(PolylineOptions o) {
        Polyline p = new Polyline(o, overlays);
        overlays.add(p);
        return p;
    }

    public Circle addCircle(CircleOptions o) {
        Circle c = new Circle(o, overlays);
        overlays.add(c);
        return c;
    }

    public void clear() { overlays.clear(); }
    public CameraPosition getCameraPosition() { return camera; }
    public Projection getProjection() { return new Projection(camera, view); }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, view);
        if (cameraChange != null) cameraChange.onCameraChange(camera);
    }

    public int getMapType() { return mapType; }
    public void setMapType(int type) { mapType = type; }
    public boolean isTrafficEnabled() { return traffic; }
    public void setTrafficEnabled(boolean enabled) { traffic = enabled; }
    public UiSettings getUiSettings() { return uiSettings; }
    public void setInfoWindowAdapter(InfoWindowAdapter a) { adapter = a; }
    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClick = l; }
    public void setOnMapClickListener(OnMapClickListener l) { mapClick = l; }
    public void setOnCameraChangeListener(OnCameraChangeListener l) { cameraChange = l; }

    /** Test hook: what the map shows of the given kind (Marker, Polyline, Circle), in the order added. */
    public <T> List<T> getOverlays(Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Object o : overlays) if (type.isInstance(o)) out.add(type.cast(o));
        return out;
    }

    /** Test hook: a tap on the marker; unless the listener consumes it, its info window opens. */
    public void performMarkerClick(Marker marker) {
        // On a false return this only opens the info window; Google Maps also moves the camera so
        // the marker is centred.
        if (markerClick == null || !markerClick.onMarkerClick(marker)) marker.showInfoWindow();
    }

    /** Test hook: a tap on the map at the given point. */
    public void performMapClick(LatLng point) {
        if (mapClick != null) mapClick.onMapClick(point);
    }
}
