// Stand-in for Google Maps' MapsInitializer (Play services is not on this machine): nothing to load.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        return 0;
    }
}
