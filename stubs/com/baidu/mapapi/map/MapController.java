// Stand-in for the Baidu map SDK (its v2 and v3 APIs): the map keeps the centre, zoom, markers and own position it is given and draws a plain background; no map tiles.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public float setZoom(float zoomLevel) {
        mapView.zoom = zoomLevel;
        return zoomLevel;
    }

    public void animateTo(GeoPoint point) {
        mapView.centerLatitude = point.getLatitudeE6() / 1e6;
        mapView.centerLongitude = point.getLongitudeE6() / 1e6;
        mapView.invalidate();
    }
}
