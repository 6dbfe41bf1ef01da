/*
 * Starts MainActivity through TestScreen with the location preference on, then checks the location
 * the camera session reports. The first test feeds fixes through the shadow LocationManager,
 * idling after each batch, and reads them back with cameraSession.getLocation(). The second test
 * starts the activity without permissions, answers its request with denials, and checks that the
 * preference is now off and a message was shown.
 */
package net.sourceforge.ixvenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.camera.galaxys10.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Location for photos, stamps and subtitles: tracked while preference_location is on and the
 * permission is given; a refused permission turns the preference off.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    /**
     * Stamps each fix with the current time, so every fix carries a near-current timestamp.
     */
    private static Location fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void lastFixPrefersGpsOverNetwork() {
        // Committed synchronously before start, so the activity finds location turned on.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("preference_location", true).commit();
        MainActivity activity = TestScreen.start(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).get();
        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));

        locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 1.0, 1.0));
        TestScreen.idle();
        // With only a network fix, that fix is the one used.
        assertEquals(1.0, activity.cameraSession.getLocation().getLatitude(), 0.0);

        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 2.0, 2.0));
        locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 3.0, 3.0));
        TestScreen.idle();
        // The GPS fix at 2.0 is kept even though the network fix at 3.0 came after it.
        assertEquals(2.0, activity.cameraSession.getLocation().getLatitude(), 0.0);
        // A fix at 0,0 is no fix: the GPS one stays.
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 0.0, 0.0));
        TestScreen.idle();
        assertEquals(2.0, activity.cameraSession.getLocation().getLatitude(), 0.0);
    }

    @Test
    public void refusedPermissionTurnsLocationOff() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("preference_location", true).commit();
        // Started with no permissions, so the activity has to ask for location.
        MainActivity activity = TestScreen.start().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // Answers with the activity's own permission array and a denial for each of its two
        // entries.
        activity.onRequestPermissionsResult(3, asked, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The default of true means false here can only come from the preference having been
        // written off.
        assertFalse(activity.preferences.getBoolean("preference_location", true));
        assertTrue(TestScreen.messageShown(activity, R.string.permission_location_not_available));
    }
}
