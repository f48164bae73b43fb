// Stand-in for the Mastercard Gateway Android SDK (com.mastercard.gateway.android.sdk), which no
// registry serves. Written from the app's calls (credimax/CredimaxPayActivity.kt).
package com.mastercard.gateway.android.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A gateway request or response: a map whose keys may be dotted paths,
 * e.g. set("sourceOfFunds.provided.card.number", "4111...") nests maps sourceOfFunds → provided → card.
 */
public class GatewayMap extends LinkedHashMap<String, Object> {

    public GatewayMap set(String keyPath, Object value) {
        int dot = keyPath.indexOf('.');
        if (dot < 0) {
            put(keyPath, value);
            return this;
        }
        String head = keyPath.substring(0, dot);
        Object child = get(head);
        if (!(child instanceof GatewayMap)) {
            child = new GatewayMap();
            put(head, child);
        }
        ((GatewayMap) child).set(keyPath.substring(dot + 1), value);
        return this;
    }

    /** The value at a dotted path, or null. */
    Object at(String keyPath) {
        Object node = this;
        for (String key : keyPath.split("\\.")) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }
}
