/*
 * Stand-in for the Baidu location SDK (com.baidu.location; a location service no registry
 * serves): it hands the platform's last known location to the listener, with the address
 * (city) from Baidu's reverse geocoding when the option asks for it (the stub server answers it).
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Gives listeners the platform's last known fix, not a fresh one. requestLocation posts a
 * main-thread task that reads that fix and adds an address from the reverse geocoder when the
 * option asks for one. The task then hands the result to a copy of the listener list, which gets
 * null when no provider has a fix or permission is missing.
 */
public class LocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption locOption) {
        option = locOption;
    }

    /**
     * This only sets the flag that requestLocation checks. Unlike Baidu's client, starting locates
     * nothing and no periodic updates follow, so listeners hear something only after
     * requestLocation.
     */
    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /**
     * Reports the last known fix (null when there is none) to the listeners on the main thread,
     * with its address when the option asks for it.
     */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                BDLocation location = lastKnown();
                if (location != null && option.needAddress) {
                    reverseGeocode(location);
                }
                deliver(location);
            }
        });
        return 0;
    }

    private void deliver(BDLocation location) {
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    /** Baidu's reverse geocoding web API; the address stays null when it can't be had. */
    private static void reverseGeocode(BDLocation location) {
        try {
            URL url = new URL("https://api.map.baidu.com/reverse_geocoding/v3/?output=json&coordtype=bd09ll&location="
                    + location.getLatitude() + "," + location.getLongitude());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            JSONObject answer = new JSONObject(out.toString("UTF-8"));
            JSONObject result = answer.optJSONObject("result");
            if (answer.optInt("status", -1) == 0 && result != null) {
                location.addrStr = result.optString("formatted_address", null);
                location.city = result.getJSONObject("addressComponent").optString("city", null);
            }
        } catch (Exception e) {
            Log.w("LocationClient", "no address: " + e);
        }
    }

    private BDLocation lastKnown() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String[] providers = option.openGps
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
        for (String provider : providers) {
            try {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null) {
                    return new BDLocation(fix.getLatitude(), fix.getLongitude(),
                            LocationManager.GPS_PROVIDER.equals(provider)
                                    ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
                }
            } catch (SecurityException e) {
                return null;
            }
        }
        return null;
    }
}
