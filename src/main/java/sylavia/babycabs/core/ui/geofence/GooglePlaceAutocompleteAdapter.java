/*
 * Adapter of geocoding results whose filter turns typed text into address suggestions. Filter runs
 * performFiltering on a worker thread, where a GoogleSearchAsync is called directly for text of at
 * least three characters. publishResults then runs on the UI thread and either replaces the list
 * through update or invalidates the data set. The constructors keep the list passed to the
 * superclass in mResultList, so update changes the adapter's own contents.
 */
package sylavia.babycabs.core.ui.geofence;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import sylavia.babycabs.core.googlesearch.AddressResult;
import sylavia.babycabs.core.googlesearch.GeocodeResponse;
import sylavia.babycabs.core.googlesearch.GoogleSearchAsync;

import java.util.ArrayList;

public class GooglePlaceAutocompleteAdapter extends ArrayAdapter<AddressResult> implements Filterable {

    private static final String TAG = "PlaceAutocompleteAdapter";

    /**
     * The filter used to find the autocomplete predictions.
     */
    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = null;
            // Skip the autocomplete query if no constraints are given.
            if (!TextUtils.isEmpty(constraint) && constraint.length() >= 3) {
                results = new FilterResults();

                // Built with a null listener because searchByAddress returns its response here,
                // not through a callback.
                GoogleSearchAsync googleSearchAsync = new GoogleSearchAsync(null);
                GeocodeResponse response = googleSearchAsync.searchByAddress(constraint.toString());

                // A failed response leaves count at 0, so publishResults invalidates the list.
                if (response.isSuccess()) {
                    results.values = response.getResults();
                    results.count = response.getResults().size();
                }
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results != null && results.count > 0) {
                update((ArrayList<AddressResult>) results.values);
            } else {
                // The API did not return any results, invalidate the data set.
                notifyDataSetInvalidated();
            }
        }

    };
    /**
     * The list given to the superclass, so clearing and refilling it changes what the adapter
     * shows.
     */
    private ArrayList<AddressResult> mResultList;

    public GooglePlaceAutocompleteAdapter(Context context, int resource, int textViewResourceId, ArrayList<AddressResult> objects) {
        super(context, resource, textViewResourceId, objects);
        mResultList = objects;

    }
    public GooglePlaceAutocompleteAdapter(Context context, int resource, ArrayList<AddressResult> objects) {
        super(context, resource, objects);
        mResultList = objects;

    }


    @Override
    public Filter getFilter() {
        return filter;
    }


    public void update(ArrayList<AddressResult> results) {
        // Cleared and refilled in place so the adapter keeps the same list object.
        mResultList.clear();
        mResultList.addAll(results);
        notifyDataSetChanged();

    }
}
