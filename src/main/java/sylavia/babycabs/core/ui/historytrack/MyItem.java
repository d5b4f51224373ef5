/*
 * Immutable map-cluster item holding a position, a marker hue, and name, address and time text.
 * All values are set once in the constructor and returned unchanged by the getters, with
 * getPosition serving the clustering library.
 */
package sylavia.babycabs.core.ui.historytrack;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MyItem implements ClusterItem {
    private final LatLng mPosition;
    private final String mName;
    private final String mAddress;
    private final String mTime;
    private final float mhue;


    public MyItem(LatLng latLng, float hue,String name,String addr,String time){
        mPosition = latLng;
        mhue = hue;
        mName= name;
        mAddress= addr;
        mTime= time;

    }
    @Override
    public LatLng getPosition() {
        return mPosition;
    }


    public float getHue(){
        return mhue;
           }

    public String getName(){
        return mName;

    }
    public String getAddress(){
        return mAddress;
    }
    public String getTime(){
        return mTime;
    }
}
