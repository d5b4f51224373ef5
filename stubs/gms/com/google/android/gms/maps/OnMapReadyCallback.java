// Stand-in for Google Play services (a host app not on these machines); keeps what the app gives it.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
