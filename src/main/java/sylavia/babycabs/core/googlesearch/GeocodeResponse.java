package sylavia.babycabs.core.googlesearch;

import java.util.ArrayList;

/**
 * A geocoding JSON reply, read with Gson. A reply that never arrived keeps the error status.
 */
public class GeocodeResponse {
    private String status = "UNKNOWN_ERROR";
    private ArrayList<AddressResult> results;

    public boolean isSuccess() {
        return "OK".equals(status);
    }

    /**
     * Never null: a reply without results gives an empty list.
     */
    public ArrayList<AddressResult> getResults() {
        if (results == null) {
            results = new ArrayList<>();
        }
        return results;
    }
}
