package sylavia.babycabs.core.googlesearch;

import android.os.AsyncTask;

import sylavia.babycabs.core.utils.LogUtil;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * Looks up places with the geocoding JSON API: typed text by address, "lat,lng" in reverse. Run
 * as a task, the reply goes to the listener; the search methods can also be called on a
 * background thread directly. Every path gives a reply, a failed one with isSuccess() false.
 */
public class GoogleSearchAsync extends AsyncTask<String, Void, GeocodeResponse> {
    private static final String TAG = "GoogleSearchAsync";
    private static final Pattern LAT_LNG = Pattern.compile("-?\\d+(\\.\\d+)?,-?\\d+(\\.\\d+)?");

    /**
     * The geocoding endpoint; the query string is appended to it.
     */
    public static String BASE_URL = "http://maps.google.com/maps/api/geocode/json";

    private final GoogleSearchListener mListener;

    public GoogleSearchAsync(GoogleSearchListener listener) {
        mListener = listener;
    }

    @Override
    protected GeocodeResponse doInBackground(String... params) {
        String query = params[0].trim();
        return LAT_LNG.matcher(query).matches() ? searchByLatLng(query) : searchByAddress(query);
    }

    @Override
    protected void onPostExecute(GeocodeResponse response) {
        if (mListener != null) {
            mListener.searchedResult(response);
        }
    }

    public GeocodeResponse searchByAddress(String address) {
        try {
            return search("address=" + URLEncoder.encode(address, "UTF-8"));
        } catch (IOException e) {
            LogUtil.e(TAG, "" + e.getMessage());
            return new GeocodeResponse();
        }
    }

    /**
     * @param latLng "lat,lng", e.g. "12.97,77.59"
     */
    public GeocodeResponse searchByLatLng(String latLng) {
        return search("latlng=" + latLng);
    }

    private GeocodeResponse search(String query) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(BASE_URL + "?" + query + "&sensor=true").openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
            GeocodeResponse response = new Gson().fromJson(reader, GeocodeResponse.class);
            reader.close();
            if (response != null) {
                return response;
            }
        } catch (IOException | JsonParseException e) {
            LogUtil.e(TAG, "" + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return new GeocodeResponse();
    }
}
