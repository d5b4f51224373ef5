// Stand-in for Google Play services (a host app not on these machines); keeps what the app gives it.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Its view is an empty FrameLayout; its map exists from construction. getMapAsync callbacks are
 * posted to the main looper once the view exists; the view's first layout gives a camera change.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private View mapView;

    public static SupportMapFragment newInstance() { return new SupportMapFragment(); }

    public GoogleMap getMap() { return map; }

    public void getMapAsync(OnMapReadyCallback callback) {
        waiting.add(callback);
        if (mapView != null) deliver();
    }

    private void deliver() {
        if (waiting.isEmpty()) return;
        final List<OnMapReadyCallback> ready = new ArrayList<>(waiting);
        waiting.clear();
        map.post(() -> { for (OnMapReadyCallback callback : ready) callback.onMapReady(map); });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        map.attach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new FrameLayout(inflater.getContext());
        mapView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                v.removeOnLayoutChangeListener(this);
                map.cameraChanged();
            }
        });
        deliver();
        return mapView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView = null;
    }
}
