// Stand-in for the Google Direction library (com.akexorcist.googledirection), which no registry serves.
// Written from the app's calls (map/MapView.kt): only the members the app uses.
// No web service is asked: the route is a straight leg from origin to destination, and no raw body is
// handed on, as the app reads none.
package com.akexorcist.googledirection;

import android.os.Handler;
import android.os.Looper;

import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.model.Leg;
import com.akexorcist.googledirection.model.Route;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;

/** A direction request: withServerKey(key).from(origin).to(destination).transportMode(mode).execute(callback). */
public class GoogleDirection {
    private final String serverKey;
    private LatLng origin;
    private LatLng destination;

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

    /** The app asks for driving; a straight leg is the same for every mode. */
    public GoogleDirection transportMode(String transportMode) {
        return this;
    }

    /** Answers the callback on the main thread after returning. */
    public void execute(final DirectionCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answer(callback);
            }
        });
    }

    private void answer(DirectionCallback callback) {
        if (serverKey == null || serverKey.isEmpty()) {
            callback.onDirectionSuccess(new Direction("REQUEST_DENIED", new ArrayList<Route>()), null);
            return;
        }
        if (origin == null || destination == null) {
            callback.onDirectionSuccess(new Direction("INVALID_REQUEST", new ArrayList<Route>()), null);
            return;
        }
        ArrayList<LatLng> points = new ArrayList<>();
        points.add(origin);
        points.add(destination);
        Route route = new Route(Collections.singletonList(new Leg(points)));
        callback.onDirectionSuccess(new Direction("OK", Collections.singletonList(route)), null);
    }
}
