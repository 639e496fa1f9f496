// Stand-in for Google Maps' MapView (Play services is not on this machine): a plain view with no
// map drawn, that hands its GoogleMap to getMapAsync once the view is created.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The real map holds its surface (id 1) and its my-location button (id 2) in one RelativeLayout.
        RelativeLayout controls = new RelativeLayout(context);
        View surface = new View(context);
        surface.setId(1);
        controls.addView(surface, new RelativeLayout.LayoutParams(0, 0));
        View myLocationButton = new View(context);
        myLocationButton.setId(2);
        controls.addView(myLocationButton, new RelativeLayout.LayoutParams(0, 0));
        addView(controls);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
