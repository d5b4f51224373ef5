/*
 * Lets the user pick a point on a map, by searching an address or by placing a marker, and returns
 * it to the caller. Search text from the base class and marker drops both become delayed Handler
 * messages with the code in what; handleMessage starts a GoogleSearchAsync with this activity as
 * listener, and searchedResult fills the adapter's list. Choosing a list item sets lat, lng and
 * selectedAddress and moves the marker and camera; a long press or drag sets only the coordinates
 * and clears the address. Done hands these three values back through setResult.
 */
package sylavia.babycabs.core.ui.geofence;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.googlesearch.AddressResult;
import sylavia.babycabs.core.googlesearch.GeocodeResponse;
import sylavia.babycabs.core.googlesearch.GoogleSearchAsync;
import sylavia.babycabs.core.googlesearch.GoogleSearchListener;
import sylavia.babycabs.core.ui.base.BaseVehicleDetail;
import sylavia.babycabs.core.utils.UIUtils;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class PlacePickerActivity extends BaseVehicleDetail implements OnMapReadyCallback, GoogleMap.OnMarkerDragListener, Handler.Callback, GoogleSearchListener,GoogleMap.OnMapLongClickListener ,AdapterView.OnItemSelectedListener,AdapterView.OnItemClickListener{
    public static final String LATITUDE = "LATITUDE";
    public static final String LONGITUDE = "LONGITUDE";
    public static final String ADDRESS="ADDRESS";

    /**
     * Message code for a pending search; every new request removes messages with this code first,
     * so only the latest one runs.
     */
    private int what = 10001;
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread.
     */
    private Handler mHandler;
    private GooglePlaceAutocompleteAdapter adapter;
    GoogleMap googleMap;
    private Marker myMarker;
    private GoogleSearchAsync googleSearchAsync;
    /**
     * Zero means no point has been chosen yet; the Done handler relies on this.
     */
    private double lat=0;
    private double lng=0;
    private String selectedAddress="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler(getMainLooper(), this);
        setContentView(R.layout.activity_place_picker);

        FragmentManager fragmentManager = getSupportFragmentManager();

        SupportMapFragment supMap = SupportMapFragment.newInstance();
        // googleMap is assigned only in onMapReady, and the selection and long-press handlers use
        // it.
        supMap.getMapAsync(this);

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.map_fragment, supMap, "place_picker");
        ft.commit();

        ListView listView = (ListView) findViewById(R.id.address_list_view);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Starts empty; each successful search refills this list in place.
        adapter = new GooglePlaceAutocompleteAdapter(PlacePickerActivity.this, R.layout.place_picker_list_row, new ArrayList<AddressResult>());
        listView.setAdapter(adapter);

        listView.setOnItemSelectedListener(this);
        listView.setOnItemClickListener(this);
        // The refresh indicator starts off and is shown only while a search runs.
        onRefreshingStateChanged(false);



    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item is recognised by its title in onOptionsItemSelected, so both strings must
        // match.
        MenuItem item = menu.add("Done");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getTitle().equals("Done")){
            // A latitude or longitude of exactly 0 counts as no choice, so the result is returned
            // only when both are non-zero.
            if(lat == 0 || lng == 0 ){
                UIUtils.showToast(this,"Please Choose a location");
            }else{
                Intent intent = new Intent();
                intent.putExtra(LATITUDE,lat);
                intent.putExtra(LONGITUDE,lng);
                intent.putExtra(ADDRESS,selectedAddress);
                setResult(RESULT_OK,intent);
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // List item click call
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click and a keyboard selection go through the same path.
        onItemSelected(parent,view,position,id);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's current list, which each search result replaces.
        AddressResult addressResult=adapter.getItem(position);

        lat = addressResult.getLatitude();
        lng = addressResult.getLongitude();
        selectedAddress = addressResult.getFormattedAddress();


        LatLng loc = new LatLng(lat,lng);
        // Clearing the map first keeps a single marker on screen.
        googleMap.clear();
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(loc);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.marker_session);
        markerOptions.icon(bitmapDescriptor);
        markerOptions.draggable(true);
        myMarker = googleMap.addMarker(markerOptions);

        CameraUpdate cu = CameraUpdateFactory.newLatLng(loc);
        // The camera jumps to the point, then animates to zoom level 16.
        CameraUpdate zoomCu = CameraUpdateFactory.zoomTo(16);
        googleMap.moveCamera(cu);
        googleMap.animateCamera(zoomCu);

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean handleMessage(Message message) {

        // A search still running is cancelled before the next one starts, so its results do not
        // arrive after the newer search.
        cancelIfNeeded();
        onRefreshingStateChanged(true);

        googleSearchAsync = new GoogleSearchAsync(this);
        // The message holds either typed text or a "lat,lng" string from a marker drop.
        googleSearchAsync.execute(message.obj.toString());

        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending messages stops a delayed search from starting after the activity is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
        cancelIfNeeded();
    }

    private void cancelIfNeeded() {
        if (googleSearchAsync != null && googleSearchAsync.getStatus()== AsyncTask.Status.RUNNING){
            googleSearchAsync.cancel(true);
        }
    }

    @Override
    public void searchedResult(GeocodeResponse geoCodeResponce) {
        onRefreshingStateChanged(false);
        // Only a successful response with a list updates the adapter; otherwise the previous
        // suggestions stay.
        if (geoCodeResponce.isSuccess() && geoCodeResponce.getResults() != null){
            adapter.update(geoCodeResponce.getResults());
        }

    }

    @Override
    protected void onSearchQuery(String query) {
        // Every keystroke resets the 300 ms timer, so typing "paris" quickly sends one search
        // after the last key; an empty query only cancels the pending one.
        mHandler.removeMessages(what);
        if (!TextUtils.isEmpty(query)) {
            Message message = Message.obtain();
            message.what = what;
            message.obj = query;
            mHandler.sendMessageDelayed(message,300);
        }
    }

    @Override
    protected void onSearchQueryChange(String query) {
        // Changed and submitted text share one debounce path.
        onSearchQuery(query);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ActionBar actionBar=getSupportActionBar();

        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Choose a place");
        }
        // Places the progress bar below an action bar's height.
        updateSwipeRefreshProgressBarTop(UIUtils.calculateActionBarSize(this));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }


    @Override
    protected boolean isShowSearchMenu() {
        return true;
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.setOnMarkerDragListener(this);
        // The my-location layer is turned on only when fine location permission is already
        // granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            googleMap.setMyLocationEnabled(true);
        this.googleMap.setOnMapLongClickListener(this);

        UIUtils.showToast(this,"Long press for dragging Place");
    }




    @Override
    public void onMapLongClick(LatLng point) {
        googleMap.clear();
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(point);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.marker_session);
        markerOptions.icon(bitmapDescriptor);
        markerOptions.draggable(true);
        myMarker = googleMap.addMarker(markerOptions);
        // Passing the new marker to the drag-end handler makes a long press record its point and
        // queue a lookup exactly as a drag does.
        onMarkerDragEnd(myMarker);

    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        // A pending search is dropped while the marker is moving; the drag end queues a new one.
        mHandler.removeMessages(what);
    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

        lat = marker.getPosition().latitude;
        lng = marker.getPosition().longitude;
        // The old address no longer matches the point, so Done returns an empty address unless a
        // list item is chosen afterwards.
        selectedAddress = "";

        // Reverse-geocode the dropped position after a short delay
        mHandler.removeMessages(what);
        Message message = Message.obtain();
        message.what = what;
        // For example a drop at 12.5, 77.25 sends "12.5,77.25" to the search.
        message.obj = marker.getPosition().latitude + "," + marker.getPosition().longitude;
        mHandler.sendMessageDelayed(message,300);
    }



}
