// Stand-in for the AMap map SDK's AMap (not served by Maven Central): the state of a map that draws nothing: its camera,
// markers and listeners. Moving the camera tells the OnCameraChangeListener (change, then finish); a marker's info
// window is the adapter's view shown in the map view; with my-location on, the LocationSource is activated.
package com.amap.api.maps;

import android.location.Location;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap implements Marker.Host {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(39.908692, 116.397477), 10, 0, 0);
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;
    private OnMapTouchListener mapTouchListener;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private Location myLocation;
    private View infoWindow;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition before = cameraPosition;
        cameraPosition = new CameraPosition(update.target, update.zoom == null ? cameraPosition.zoom : update.zoom,
                cameraPosition.tilt, cameraPosition.bearing);
        // a move to where the camera already is changes nothing, and tells nothing
        boolean moved = !cameraPosition.target.equals(before.target) || cameraPosition.zoom != before.zoom;
        if (cameraChangeListener != null && moved) {
            cameraChangeListener.onCameraChange(cameraPosition);
            cameraChangeListener.onCameraChangeFinish(cameraPosition);
        }
    }

    /** A drag of the map view by (dx, dy) pixels; finished when the finger lifts. */
    void pan(float dx, float dy, boolean finished) {
        if (dx != 0 || dy != 0) {
            double metresPerPixel = 156543.03392 * Math.cos(Math.toRadians(cameraPosition.target.latitude))
                    / Math.pow(2, cameraPosition.zoom);
            double dLat = dy * metresPerPixel / 111320.0;
            double dLng = -dx * metresPerPixel / (111320.0 * Math.max(0.01, Math.cos(Math.toRadians(cameraPosition.target.latitude))));
            cameraPosition = new CameraPosition(new LatLng(cameraPosition.target.latitude + dLat,
                    cameraPosition.target.longitude + dLng), cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing);
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(cameraPosition);
            }
        }
        if (finished && cameraChangeListener != null) {
            cameraChangeListener.onCameraChangeFinish(cameraPosition);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    /** The markers in view: every visible marker (the whole map is the view). */
    public List<Marker> getMapScreenMarkers() {
        List<Marker> visible = new ArrayList<>();
        for (Marker marker : markers) {
            if (marker.isVisible()) {
                visible.add(marker);
            }
        }
        return visible;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (locationSource != null) {
            if (enabled) {
                locationSource.activate(location -> myLocation = location);
            } else {
                locationSource.deactivate();
            }
        }
    }

    public Location getMyLocation() {
        return myLocation;
    }

    void onTouch(MotionEvent event) {
        if (mapTouchListener != null) {
            mapTouchListener.onTouch(event);
        }
    }

    void onClick() {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(cameraPosition.target);
        }
    }

    @Override
    public void showInfoWindow(Marker marker) {
        hideInfoWindow(marker);
        View view = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (view == null && infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoContents(marker);
        }
        if (view == null) {
            TextView text = new TextView(mapView.getContext());
            text.setText(marker.getTitle());
            view = text;
        }
        infoWindow = view;
        mapView.showInfoWindow(view);
    }

    @Override
    public void hideInfoWindow(Marker marker) {
        if (infoWindow != null) {
            mapView.removeView(infoWindow);
            infoWindow = null;
        }
    }
}
