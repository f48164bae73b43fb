/*
 * Checks the directions section from a signed-in start: after an outlet is picked, the screen
 * names it and puts its marker on the map, and a location fix draws one route from the fix to the
 * outlet. RecordingMap captures the map, so markers and polylines are read from what the fragment
 * added. Tapping the selected-outlet row then leads back to the picker.
 */
package com.fenviza.inrestoc.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.MapFragment;
import com.fenviza.inrestoc.fragments.SelectOutletFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.Test;

/** Directions to the outlet picked in the outlet picker, from the device's location. */
public class DirectionsTest extends HomeTestBase {

    @Test
    public void directionsRouteFromTheFixToThePickedOutlet() throws Exception {
        HomeScreenActivity home = startSignedIn("asha@example.com", "asha123");
        openSection(home, R.id.nav_item_directions);
        pickOutlet(home, "Spice Garden Koramangala");
        MapFragment directions = (MapFragment) shown(home);
        assertEquals("Spice Garden Koramangala, Bengaluru",
                text(directions.getView(), R.id.selected_restaurant_name_text));

        // The map is delivered before any fix exists, so the marker can be checked on its own
        // before the route.
        RecordingMap map = new RecordingMap();
        map.deliverTo((MapView) directions.getView().findViewById(R.id.mapView));
        assertEquals("Spice Garden Koramangala", map.markers.get(0).getTitle());
        Location fix = new Location("fused");  // what LocationEnabler hands the shown map screen
        fix.setLatitude(12.9719);
        fix.setLongitude(77.6412);
        // The fix goes straight to the fragment's callback, and later(0) then runs what it posted,
        // so the polyline is read only after the looper idles.
        directions.onLocationRequestReceived(fix);
        later(0);
        assertEquals(1, map.polylines.size());
        PolylineOptions route = map.polylines.get(0);
        LatLng from = route.getPoints().get(0), to = route.getPoints().get(route.getPoints().size() - 1);
        assertEquals(12.9719, from.latitude, 1e-6);
        // The route's last point is the outlet's position (12.9352, 77.6245), while its first
        // point matches the fix's latitude.
        assertEquals(12.9352, to.latitude, 1e-6);
        assertEquals(77.6245, to.longitude, 1e-6);
        // RecordingMap's clear empties both lists, so this counts what remains on the map after
        // routing: still only the outlet's marker.
        assertEquals(1, map.markers.size());
        screenshot(home, "nav-directions");

        // Tapping the selected-outlet row reopens the outlet picker so another outlet can be
        // chosen.
        directions.getView().findViewById(R.id.select_restaurant_layout).performClick();
        later(0);
        assertTrue(shown(home) instanceof SelectOutletFragment);
    }
}
