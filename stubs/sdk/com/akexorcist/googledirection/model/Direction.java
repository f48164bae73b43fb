// Stand-in for the Google Direction library (com.akexorcist.googledirection), which no registry serves.
// Written from the app's calls (map/MapView.kt): only the members the app uses.
package com.akexorcist.googledirection.model;

import java.util.List;

/** The answer to a direction request: a status ("OK" when routes were found) and the routes. */
public class Direction {
    private final String status;
    private final List<Route> routeList;

    public Direction(String status, List<Route> routeList) {
        this.status = status;
        this.routeList = routeList;
    }

    public boolean isOK() {
        return "OK".equals(status);
    }

    public List<Route> getRouteList() {
        return routeList;
    }
}
