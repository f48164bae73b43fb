// Stand-in for the Google Direction library (com.akexorcist.googledirection), which no registry serves.
// Written from the app's calls (map/MapView.kt): only the members the app uses.
// No web service is asked: the route is a straight leg from origin to destination, with the great-circle
// distance and a duration at an assumed average speed for the transport mode.
package com.akexorcist.googledirection;

import android.os.Handler;
import android.os.Looper;

import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.model.Leg;
import com.akexorcist.googledirection.model.Route;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/** A direction request: withServerKey(key).from(origin).to(destination).transportMode(mode).execute(callback). */
public class GoogleDirection {
    private static final double EARTH_RADIUS_M = 6371008.8;

    private final String serverKey;
    private LatLng origin;
    private LatLng destination;
    private String transportMode = "driving";

    private GoogleDirection(String serverKey) {
        this.serverKey = serverKey;
    }

    public static GoogleDirection withServerKey(String serverKey) {
        return new GoogleDirection(serverKey);
    }

    public GoogleDirection from(LatLng origin) {
        this.origin = origin;
        return this;
    }

    public GoogleDirection to(LatLng destination) {
        this.destination = destination;
        return this;
    }

    public GoogleDirection transportMode(String transportMode) {
        this.transportMode = transportMode;
        return this;
    }

    /** Answers the callback on the main thread after returning. */
    public void execute(final DirectionCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    answer(callback);
                } catch (JSONException e) {
                    callback.onDirectionFailure(e);
                }
            }
        });
    }

    private void answer(DirectionCallback callback) throws JSONException {
        JSONObject body = new JSONObject();
        if (serverKey == null || serverKey.isEmpty()) {
            body.put("status", "REQUEST_DENIED").put("routes", new JSONArray());
            callback.onDirectionSuccess(new Direction("REQUEST_DENIED", new ArrayList<Route>()), body.toString());
            return;
        }
        if (origin == null || destination == null) {
            body.put("status", "INVALID_REQUEST").put("routes", new JSONArray());
            callback.onDirectionSuccess(new Direction("INVALID_REQUEST", new ArrayList<Route>()), body.toString());
            return;
        }
        long meters = Math.round(distance(origin, destination));
        long seconds = Math.round(meters / (speedKmh(transportMode) / 3.6));

        JSONObject leg = new JSONObject()
                .put("distance", new JSONObject().put("value", meters)
                        .put("text", String.format(Locale.US, "%.1f km", meters / 1000.0)))
                .put("duration", new JSONObject().put("value", seconds)
                        .put("text", Math.max(1, Math.round(seconds / 60.0)) + " mins"))
                .put("start_location", new JSONObject().put("lat", origin.latitude).put("lng", origin.longitude))
                .put("end_location", new JSONObject().put("lat", destination.latitude).put("lng", destination.longitude));
        body.put("status", "OK")
                .put("routes", new JSONArray().put(new JSONObject().put("legs", new JSONArray().put(leg))));

        ArrayList<LatLng> points = new ArrayList<>();
        points.add(origin);
        points.add(destination);
        Route route = new Route(Collections.singletonList(new Leg(points)));
        callback.onDirectionSuccess(new Direction("OK", Collections.singletonList(route)), body.toString());
    }

    /** Assumed average speeds. */
    private static double speedKmh(String mode) {
        if ("walking".equals(mode)) {
            return 5;
        }
        if ("bicycling".equals(mode)) {
            return 15;
        }
        if ("transit".equals(mode)) {
            return 25;
        }
        return 40;
    }

    /** Great-circle (haversine) distance in metres. */
    private static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
