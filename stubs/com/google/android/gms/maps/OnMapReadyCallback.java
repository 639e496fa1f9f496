// Stand-in for Google Maps' OnMapReadyCallback (Play services is not on this machine).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
