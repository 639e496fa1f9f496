// Stand-in for Google Maps' BitmapDescriptor (Play services is not on this machine): names the image resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
