/*
 * Callback interface through which implementers receive a new Location via positionChanged.
 */
package com.obvetra.location;

import android.location.Location;

public interface LocationSubscriber {

	void positionChanged(Location loc);

}
