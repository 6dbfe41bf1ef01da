/*
 * LocationListener that keeps the latest usable fix and a hasFix flag, clearing both when its
 * provider is disabled or reports out of service or temporarily unavailable.
 */
package net.sourceforge.ixvenex;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

final class LocationTracker implements LocationListener {
	private Location lastLocation;

	volatile boolean hasFix;

	final Location getLocation() {
		return lastLocation;
	}

	public final void onLocationChanged(Location location) {
		// hasFix becomes true on every callback, but a null location or one at exactly 0,0 leaves
		// the previous fix in place.
		hasFix = true;
		if (location != null && ((location.getLatitude() != 0.0D || location.getLongitude() != 0.0D))) {
			lastLocation = location;
		}
	}

	public final void onProviderDisabled(String s) {
		lastLocation = null;
		hasFix = false;
	}

	public final void onProviderEnabled(String s) {
	}

	public final void onStatusChanged(String s, int i, Bundle bundle) {
		switch (i) {
			case LocationProvider.OUT_OF_SERVICE:
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				lastLocation = null;
				hasFix = false;
				break;
		}
	}

}
