// Stand-in for Play services' fused location provider (Play services is not on this machine): it
// answers from Android's LocationManager, its GPS and network providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    FusedLocationProviderApi() {
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location lastLocation(LocationManager manager) {
        Location last = null;
        for (String provider : PROVIDERS) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last;
    }

    public LocationAvailability getLocationAvailability(GoogleApiClient client) {
        return new LocationAvailability(lastLocation(locationManager(client)) != null);
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        LocationManager manager = locationManager(client);
        removeLocationUpdates(client, listener);
        android.location.LocationListener forward = listener::onLocationChanged;
        listeners.put(listener, forward);
        for (String provider : manager.getAllProviders()) {
            if (provider.equals(PROVIDERS[0]) || provider.equals(PROVIDERS[1])) {
                // Of the request only the interval is used, with the minimum distance fixed at
                // zero; priority and fastest interval are ignored, and updates come on the main
                // looper, while Play services honours the priority and delivers on the calling
                // thread's looper.
                manager.requestLocationUpdates(provider, request.getInterval(), 0f, forward, Looper.getMainLooper());
            }
        }
        // The fused provider answers at once with the fix it already holds.
        final Location last = lastLocation(manager);
        if (last != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listeners.get(listener) == forward) {
                    listener.onLocationChanged(last);
                }
            });
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            locationManager(client).removeUpdates(forward);
        }
    }
}
