/*
 * Process-wide singleton that keeps the newest located address as a LocationInfo and hands it to
 * listeners. startLocating queues a LocationRequestTask on TaskExecutor. The client later calls
 * onReceiveLocation, which builds the LocationInfo, maps the city through the lazily read city
 * table, publishes the result in the volatile lastLocation and posts delivery to the main thread.
 * The request flags and the client are package-visible so other classes of this package can reach
 * them.
 */
package com.baidu.superphone.location;

import android.content.Context;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.android.common.location.LocationClient;
import com.baidu.superphone.utils.Logger;
import com.baidu.superphone.utils.TaskExecutor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 定位管理（与 android.location.LocationManager 同名，引用平台类时写全名）
 * <p>
 * Where the fix comes from: LocationClient (com.baidu.android.common.location) takes the
 * platform's last known fix (android.location.LocationManager) and turns it into an address
 * with the platform Geocoder.
 * The city name is looked up in assets/city.dat ("name code" lines, as SelectCityActivity reads
 * them; "北京市" also matches "北京") for the city code and the name the app shows. The fix goes
 * to the listeners on the main thread: LocationHandler (created here) and the activity's.
 * A request runs on TaskExecutor; once a fix is known, requestLocation() asks again only after
 * REQUEST_INTERVAL. LocationUpdateReceiver is registered here for connectivity changes and starts
 * locating when the network comes up and no fix is known yet.
 */
public class LocationManager implements LocationClient.Listener {
    private static final String TAG = "LocationManager";
    /**
     * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
     */
    private static final long REQUEST_INTERVAL = 10 * 60 * 1000L;

    private static LocationManager instance;

    private final Context context;
    /**
     * Bound to the main looper, so deliveries run on the UI thread whichever thread the client
     * reports on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a listener can add or remove itself during a delivery loop; the loop
     * iterates over the list as it stood when the loop began.
     */
    private final List<LocationListener> listeners = new CopyOnWriteArrayList<LocationListener>();
    /**
     * Maps city names to codes from city.dat. It stays null until the first findCity call loads it
     * under that method's lock.
     */
    private Map<String, String> cityCodes;
    /**
     * Volatile so that getters on any thread see the newest fix; the getters copy it to a local
     * before reading fields.
     */
    private volatile LocationInfo lastLocation;

    LocationClient locationClient;
    volatile long lastRequestTime;
    volatile boolean requesting;
    volatile boolean pendingLocation;

    private LocationManager(Context context) {
        // Only the application context is kept, so the singleton never holds on to the activity
        // that first created it.
        this.context = context.getApplicationContext();
        locationClient = new LocationClient(this.context);
        locationClient.setListener(this);
        // LocationHandler is added first, so it receives each fix before any listener added later.
        listeners.add(new LocationHandler(this.context));
        // The receiver object is not stored anywhere, so it stays registered for the life of the
        // application context.
        this.context.registerReceiver(new LocationUpdateReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Synchronized so two first callers cannot build two instances; every later caller gets the
     * same object, and its context argument is ignored.
     */
    public static synchronized LocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocationManager(context);
        }
        return instance;
    }

    public void addLocationListener(LocationListener listener) {
        // Null and listeners already present are skipped (contains uses equals), so each listener
        // gets a fix at most once per delivery.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeLocationListener(LocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * 请求定位：skipped while the known fix is younger than REQUEST_INTERVAL.
     */
    public void requestLocation() {
        long now = System.currentTimeMillis();
        // The request is skipped only when a fix exists and the last request is under 600000 ms
        // old. For example, with the last request at T, a call at T+300000 returns here and a call
        // at T+600000 locates. A clock set back before T fails the now >= lastRequestTime test and
        // also locates.
        if (lastLocation != null && now - lastRequestTime < REQUEST_INTERVAL && now >= lastRequestTime) {
            return;
        }
        startLocating();
    }

    /**
     * 开始定位：asks the client now, unless a request is already under way.
     */
    public void startLocating() {
        // While requesting is true, further calls return without queueing a second task.
        if (requesting) {
            return;
        }
        requesting = true;
        // pendingLocation stays true until onReceiveLocation stores a fix.
        pendingLocation = true;
        // The request runs on TaskExecutor, so this method returns without waiting for a fix.
        TaskExecutor.execute(new LocationRequestTask(this, 0));
    }

    public LocationInfo getLastLocation() {
        return lastLocation;
    }

    /** @return the located city's code from city.dat, null while unknown */
    public String getCityCode() {
        // Reading the volatile field once keeps the null check and the field access on the same
        // object, even if a new fix arrives in between.
        LocationInfo info = lastLocation;
        return info == null ? null : info.cityCode;
    }

    /** @return the located city's name, null while unknown */
    public String getCityName() {
        LocationInfo info = lastLocation;
        return info == null ? null : info.city;
    }

    @Override
    public void onReceiveLocation(Location fix, Address address) {
        final LocationInfo info = new LocationInfo();
        info.time = fix.getTime();
        info.latitude = fix.getLatitude();
        info.longitude = fix.getLongitude();
        // Fix time, position and accuracy in metres are copied straight from the platform
        // Location.
        info.radius = fix.getAccuracy();
        // getMaxAddressLineIndex is -1 when the address has no lines, so addressStr is then null.
        info.addressStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
        info.province = address.getAdminArea();
        // An empty or null locality falls back to the admin area, which is also stored as the
        // province.
        info.city = TextUtils.isEmpty(address.getLocality()) ? address.getAdminArea() : address.getLocality();
        info.district = address.getSubLocality();
        info.street = address.getThoroughfare();
        info.streetNo = address.getSubThoroughfare();
        // findCity may replace the city with its city.dat spelling; cityCodes is non-null at this
        // point because findCity has loaded it.
        String name = findCity(info.city);
        if (name != null) {
            info.city = name;
            info.cityCode = cityCodes.get(name);
        }
        Logger.debug(TAG, "location: " + info);
        // The fix is published before pendingLocation is cleared and before delivery, so a
        // listener that calls getLastLocation sees this same fix.
        lastLocation = info;
        pendingLocation = false;
        // info is final and not changed after this point, so the posted runnable hands every
        // listener the same finished object.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (LocationListener listener : listeners) {
                    listener.onLocation(info);
                }
            }
        });
    }

    /** @return the city.dat name for the city, null if it has none */
    private synchronized String findCity(String city) {
        // The first call reads city.dat under this method's lock. If the read fails, the partial
        // or empty map is kept and the file is not read again.
        if (cityCodes == null) {
            cityCodes = loadCityCodes();
        }
        // The empty-name check comes after the load, so even a fix without a city builds the map.
        if (TextUtils.isEmpty(city)) {
            return null;
        }
        if (cityCodes.containsKey(city)) {
            return city;
        }
        // Only one trailing 市 is removed, and only when it is there; a name that is not a key
        // either way gives null.
        String shortName = city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
        return cityCodes.containsKey(shortName) ? shortName : null;
    }

    private Map<String, String> loadCityCodes() {
        Map<String, String> codes = new HashMap<String, String>();
        BufferedReader reader = null;
        try {
            // Decoding explicitly as UTF-8 makes the Chinese names read the same whatever the
            // device's default charset is.
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("city.dat"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // A leading byte-order mark (U+FEFF) would otherwise stick to the first name, so
                // it is stripped.
                if (line.length() > 0 && line.charAt(0) == 0xfeff) {
                    line = line.substring(1);
                }
                // A line must split into exactly two fields on single spaces, or it is skipped;
                // when a name repeats, the code on its last line wins.
                String[] parts = line.split(" ");
                if (parts.length == 2) {
                    codes.put(parts[0], parts[1]);
                }
            }
        } catch (IOException e) {
            Logger.error(TAG, "read city.dat failed: " + e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // nothing more to read
                }
            }
        }
        // Returned even after a read error, holding whatever lines were read before it.
        return codes;
    }
}
