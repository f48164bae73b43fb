// Stand-in for the Google Direction library (com.akexorcist.googledirection), which no registry serves.
// Written from the app's calls (map/MapView.kt): only the members the app uses.
package com.akexorcist.googledirection.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/** One leg of a route: the points to draw, from start to end. */
public class Leg {
    private final ArrayList<LatLng> directionPoint;

    public Leg(ArrayList<LatLng> directionPoint) {
        this.directionPoint = directionPoint;
    }

    public ArrayList<LatLng> getDirectionPoint() {
        return directionPoint;
    }
}
