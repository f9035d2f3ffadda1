// Stand-in for the Baidu map SDK (its v2 and v3 APIs): the map keeps the centre, zoom, markers and own position it is given and draws a plain background; no map tiles.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    final LatLng position;
    final BitmapDescriptor icon;

    Marker(LatLng position, BitmapDescriptor icon) {
        this.position = position;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }
}
