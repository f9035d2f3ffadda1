// Stand-in for the Baidu map SDK (its v2 and v3 APIs): the map keeps the centre, zoom, markers and own position it is given and draws a plain background; no map tiles.
package com.baidu.mapapi.map;

/** Something drawn over the map: the own-position overlay (v2) or an added marker (v3). */
public class Overlay {
}
