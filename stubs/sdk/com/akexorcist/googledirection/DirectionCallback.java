// Stand-in for the Google Direction library (com.akexorcist.googledirection), which no registry serves.
// Written from the app's calls (map/MapView.kt): only the members the app uses.
package com.akexorcist.googledirection;

import com.akexorcist.googledirection.model.Direction;

public interface DirectionCallback {
    void onDirectionSuccess(Direction direction, String rawBody);

    void onDirectionFailure(Throwable t);
}
