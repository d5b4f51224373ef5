package sylavia.babycabs.core.ui.historytrack;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 * Draws a vehicle as a pin coloured by its status hue, titled with its name; the snippet gives
 * the time of the last report and the address.
 */
public class MyClusterRenderer extends DefaultClusterRenderer<MyItem> {

    public MyClusterRenderer(Context context, GoogleMap map, ClusterManager<MyItem> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(MyItem item, MarkerOptions markerOptions) {
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(item.getHue()))
                .title(item.getName())
                .snippet(TextUtils.isEmpty(item.getAddress()) ? item.getTime() : item.getTime() + ", " + item.getAddress());
    }
}
