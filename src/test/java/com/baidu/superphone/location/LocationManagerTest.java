/*
 * Checks that LocationManager gets no location from a first request made before any fix exists,
 * and then retries when a connectivity broadcast arrives after a network fix has been set. The
 * shadowed Geocoder turns that fix into a city name and code. The test then reads the result in
 * three places: the manager's getters, the registered listener and AppPreferences.
 * StandInRule.drain() runs after each request step so that background work has finished before the
 * assertions.
 */
package com.baidu.superphone.location;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.baidu.superphone.AppPreferences;
import com.baidu.superphone.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Location to city name and city.dat code (issue 8). */
@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    /** The platform geocoder's answer for the fix. */
    @Implements(Geocoder.class)
    public static class BeijingGeocoder {
        /**
         * Ignores the coordinates and the max count and always returns a single address whose
         * admin area and locality are "北京市", so any fix the manager geocodes resolves to that
         * city.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("北京市");
            address.setLocality("北京市");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = BeijingGeocoder.class)
    public void networkChangeRetriesAndTheFixGivesTheCity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = LocationManager.getInstance(app);
        // A one-element array lets the lambda record the LocationInfo the listener receives; it
        // stays null if the listener is never called.
        final LocationInfo[] heard = { null };
        manager.addLocationListener(info -> heard[0] = info);
        manager.requestLocation();
        StandInRule.drain();
        // The shadow location service has no last-known location yet, so the first request leaves
        // no location behind.
        assertNull(manager.getLastLocation());

        Location fix = new Location("network");
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        // The platform LocationManager is written out in full because its simple name clashes with
        // the class under test; the fix is only reachable through the "network" provider.
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation("network", fix);
        // The connectivity broadcast is what makes the manager try again, now that a fix exists;
        // idling the main looper delivers the broadcast before the drain.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        StandInRule.drain();
        assertEquals("北京", manager.getCityName());
        assertEquals("110000", manager.getCityCode());
        // assertSame requires the listener to have received the very object the manager stores,
        // not an equal copy.
        assertSame(manager.getLastLocation(), heard[0]);
        // The resolved code is also written to preferences as the user's selected city.
        assertEquals("110000", AppPreferences.getInstance(app).getUserSelectCityCode());
    }
}
