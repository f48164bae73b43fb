/*
 * Builds a GoogleMap over dynamic proxies so that the app's map code runs and its drawing is
 * recorded. One InvocationHandler serves every proxied interface. Arguments to addMarker and
 * addPolyline go into the lists, clear empties them, and other calls return zero, false, "map",
 * null or a further proxy. deliverTo finds the OnMapReadyCallbacks that a MapView holds and calls
 * each one with this map.
 */
package com.fenviza.inrestoc.home;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Maps draws only with Play services, which can't run here. This hands the app's map
 * callbacks a map whose drawing side records what the app draws (markers, polylines).
 */
final class RecordingMap implements InvocationHandler {
    final List<MarkerOptions> markers = new ArrayList<>();
    final List<PolylineOptions> polylines = new ArrayList<>();
    final GoogleMap map;

    RecordingMap() throws Exception {
        // On both factories, each static zza that takes one interface is called with a proxy of
        // that interface, so later calls to those factories reach this handler.
        for (Class<?> factory : new Class<?>[]{BitmapDescriptorFactory.class, CameraUpdateFactory.class}) {
            for (Method m : factory.getMethods()) {
                if (m.getName().equals("zza") && m.getParameterTypes().length == 1 && m.getParameterTypes()[0].isInterface())
                    m.invoke(null, proxy(m.getParameterTypes()[0]));
            }
        }
        // The map's delegate is a proxy too, so every GoogleMap call ends in invoke.
        map = new GoogleMap(proxy(IGoogleMapDelegate.class));
    }

    @SuppressWarnings("unchecked")
    private <T> T proxy(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this);
    }

    @Override
    public Object invoke(Object self, Method m, Object[] args) {
        if (m.getName().equals("clear")) { markers.clear(); polylines.clear(); }
        if (m.getName().equals("addMarker")) markers.add((MarkerOptions) args[0]);
        if (m.getName().equals("addPolyline")) polylines.add((PolylineOptions) args[0]);
        // Proxies route equals and hashCode through invoke as well, so they get identity answers
        // here instead of the default false and 0.
        if (m.getName().equals("equals")) return self == args[0];
        if (m.getName().equals("hashCode")) return System.identityHashCode(self);
        Class<?> r = m.getReturnType();
        if (r == boolean.class) return false;
        if (r == int.class) return 0;
        if (r == long.class) return 0L;
        if (r == float.class) return 0f;
        if (r == double.class) return 0d;
        // An interface return type gets a fresh proxy, so the objects returned for markers or
        // polylines take further calls. A String return gets "map", and any other object gets
        // null.
        return r.isInterface() ? proxy(r) : r == String.class ? "map" : null;
    }

    /** Hands the map to the callbacks the app gave this map view (it keeps them until Maps is ready). */
    void deliverTo(MapView view) throws Exception {
        // The field zzbg holds the view's pending-callback object, and every List field on it is
        // scanned.
        Field helper = MapView.class.getDeclaredField("zzbg");
        helper.setAccessible(true);
        Object lifecycle = helper.get(view);
        for (Field f : lifecycle.getClass().getDeclaredFields()) {
            if (List.class.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                // Each list is copied before it is walked, so a callback that changes the list
                // does not disturb the loop.
                for (Object callback : new ArrayList<>((List<?>) f.get(lifecycle)))
                    ((OnMapReadyCallback) callback).onMapReady(map);
            }
        }
    }
}
