package com.baidu.android.common.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the vendor location SDK's client (the SDK and its location servers are not
 * available). A request takes the platform's newest last known fix (network, gps or passive
 * provider, android.location.LocationManager) and turns it into an address with the platform
 * Geocoder; the listener gets both on the calling thread. Under Robolectric the fix comes from
 * ShadowLocationManager.setLastKnownLocation and the address from the Geocoder's shadow.
 */
public class LocationClient {
    /** requestLocation(): the request was answered. */
    public static final int RESULT_OK = 0;
    /** requestLocation(): no fix is known or location access is not allowed. */
    public static final int RESULT_NO_FIX = 1;
    /** requestLocation(): the fix could not be turned into an address. */
    public static final int RESULT_NO_ADDRESS = 2;

    public interface Listener {
        void onReceiveLocation(Location fix, Address address);
    }

    private final Context context;
    private Listener listener;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public int requestLocation() {
        Location fix = lastKnownFix();
        if (fix == null) {
            return RESULT_NO_FIX;
        }
        Address address = null;
        try {
            List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(fix.getLatitude(),
                    fix.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                address = addresses.get(0);
            }
        } catch (IOException e) {
            address = null;
        }
        if (address == null) {
            return RESULT_NO_ADDRESS;
        }
        if (listener != null) {
            listener.onReceiveLocation(fix, address);
        }
        return RESULT_OK;
    }

    private Location lastKnownFix() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location best = null;
        for (String provider : new String[] { LocationManager.NETWORK_PROVIDER,
                LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER }) {
            try {
                Location fix = lm.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            } catch (RuntimeException e) {
                // provider unknown or location permission not granted
            }
        }
        return best;
    }
}
