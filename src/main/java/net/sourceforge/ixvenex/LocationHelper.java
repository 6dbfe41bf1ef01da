/*
 * Registers two LocationTracker listeners, one on the GPS provider and one on the network
 * provider, while the location preference is on, and removes them when it is off. startTracking
 * and stopTracking share the listeners array: null means not tracking, so a repeated startTracking
 * registers nothing new. getLastLocation reads the trackers' latest fixes without waiting.
 */
package net.sourceforge.ixvenex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

public final class LocationHelper {
	private final Context context;
	private final LocationManager locationManager;
	private LocationTracker[] listeners;

	LocationHelper(Context ctx) {
		context = ctx;
		locationManager = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Trackers are checked in array order, so a GPS fix (index 0) is preferred over a network one;
	 * the result is null when not tracking or when neither has a location.
	 */
	public final Location getLastLocation() {
		Location lastLocation = null;
		if (listeners != null)
			for (LocationTracker tracker : listeners) {
				lastLocation = tracker.getLocation();
				if (lastLocation != null)
					break;
			}
		return lastLocation;
	}

	/**
	 * Returns false only when, on Android M or later, either location permission is missing; every
	 * other path, including the one that stops tracking, returns true.
	 */
	final boolean startTracking() {
		boolean useLocation = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("preference_location", false);

		if (useLocation && listeners == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int permission1 = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION);
				int permission2 = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
				if (permission1 != PackageManager.PERMISSION_GRANTED || permission2 != PackageManager.PERMISSION_GRANTED)
					return false;
			}
			listeners = new LocationTracker[2];
			listeners[0] = new LocationTracker();
			listeners[1] = new LocationTracker();
			if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
				// Updates are requested at most every 1000 ms with no minimum distance; a provider
				// the device lacks is skipped and its tracker stays empty.
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 0.0F, listeners[1]);
			}

			if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0.0F, listeners[0]);
			}
		} else if (!useLocation)
			stopTracking();
		return true;
	}

	final void stopTracking() {
		if (listeners != null) {

			// On M or later, when both permissions are denied it returns without removing the
			// listeners or clearing the array.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int permission1 = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION);
				int permission2 = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
				if (permission1 != PackageManager.PERMISSION_GRANTED && permission2 != PackageManager.PERMISSION_GRANTED)
					return;
			}
			for (int i = 0; i < listeners.length; i++) {
				locationManager.removeUpdates(listeners[i]);
				listeners[i] = null;
			}
			listeners = null;
		}
	}
}
