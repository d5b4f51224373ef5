/*
 * Edits one geofence for a vehicle: a form takes a name, a place, a radius, an expiry and a
 * transition type, posts them as a SOAP request and, once a response arrives, saves the geofence
 * to the local GeofenceStore before finishing the host activity. A "geofence_id" argument switches
 * to edit mode: a cursor loader reads that row, fills the form and keeps the loaded HeuroGeofence,
 * whose presence later decides between update and insert. The place comes from either the
 * autocomplete list or the place picker activity, both writing the shared lat, lng and
 * selectedAddress fields that the save request and the response handler then read. The expiry
 * lives in expDate, where 0 means no expiry.
 */
package sylavia.babycabs.core.ui.geofence;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.geofence.GeofenceStore;
import sylavia.babycabs.core.geofence.HeuroGeofence;
import sylavia.babycabs.core.googlesearch.AddressResult;
import sylavia.babycabs.core.http.OldSoapPacketBuilder;
import sylavia.babycabs.core.http.SoapPacketBuilder;
import sylavia.babycabs.core.io.SoapResponse;
import sylavia.babycabs.core.preferences.SharedPrefUtil;
import sylavia.babycabs.core.provider.HpContract;
import sylavia.babycabs.core.ui.base.BaseActivity;
import sylavia.babycabs.core.ui.base.BaseFragment;
import sylavia.babycabs.core.ui.widgets.DateChooserDialog;
import sylavia.babycabs.core.utils.HProgressDialog;
import sylavia.babycabs.core.utils.HUtils;
import sylavia.babycabs.core.utils.UIUtils;
import sylavia.babycabs.core.volleyhook.MySingletonQueue;
import sylavia.babycabs.core.volleyhook.SoapGsonRequest;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * Acts as its own click, date, loader and Volley listener, so all these callbacks read and write
 * the same fields below.
 */
public class AddGeoFenceDialogFragment extends BaseFragment implements View.OnClickListener,
        DateChooserDialog.OnDateTimeListener, LoaderManager.LoaderCallbacks<Cursor>, Response.Listener<SoapResponse>, Response.ErrorListener {

    /**
     * Request code matched in onActivityResult to tell the place picker's result apart from
     * others, which go to the superclass.
     */
    private static final int REQUEST_PLACE_PICKER = 1;
    public static final String TAG = "AddGeofenceActivity";
    private GooglePlaceAutocompleteAdapter mAdapter;
    private AutoCompleteTextView mAutocompleteView;
    private EditText mLocationNameEditTxt = null;
    private EditText mRadiusEditTxt = null;
    private CheckBox mInfiniteExpiryCheckBox = null;
    private TextView mDateViewTime = null;
    /**
     * Expiry as the long from the date chooser or the loaded row; 0 stands for no expiry, which
     * the loader shows by checking the infinite box.
     */
    private long expDate = 0;
    /**
     * Coordinates of the chosen place; both must be non-zero before a new geofence can be saved,
     * so 0 also serves as "not chosen yet".
     */
    private double lat = 0;
    private double lng = 0;
    private RadioGroup radioGroup;
    /**
     * Read from the arguments in onCreate; non-empty means edit mode, which starts the loader and
     * lets saving skip the place check.
     */
    private String geofenceId;
    private String selectedAddress;
    /**
     * Null until the loader finds the row; onResponse updates it when set and creates a new one
     * otherwise.
     */
    HeuroGeofence heuroGeofence;

    /**
     * Turns on the options menu so the save action from save_geofence is shown.
     */
    public AddGeoFenceDialogFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key leaves geofenceId null, which TextUtils.isEmpty treats like an empty id,
        // so the screen adds a new geofence.
        geofenceId = getArguments().getString("geofence_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_geo_fence_dialog, container, false);
        rootView.findViewById(R.id.pick_place_button).setOnClickListener(this);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.transition_group);
        mDateViewTime = (TextView) rootView.findViewById(R.id.dateTime_textview);
        mDateViewTime.setOnClickListener(this);
        mLocationNameEditTxt = (EditText) rootView.findViewById(R.id.name_edit_text);
        mRadiusEditTxt = (EditText) rootView.findViewById(R.id.radius_edit_text);
        mInfiniteExpiryCheckBox = (CheckBox) rootView.findViewById(R.id.infinite_expiry_check_box);
        mInfiniteExpiryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking opens the date chooser. Checking the box clears the expiry.
                if (!isChecked) {
                    showDateTime();
                } else {
                    expDate = 0;
                }
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAutocompleteView = (AutoCompleteTextView)
                view.findViewById(R.id.autocomplete_places);
        mAutocompleteView.setOnItemClickListener(mAutocompleteClickListener);
        // The adapter starts from an empty list of AddressResult; mAutocompleteClickListener reads
        // the tapped item back from it by position.
        mAdapter = new GooglePlaceAutocompleteAdapter(getActivity(), R.layout.place_picker_auto_row, R.id.text1, new ArrayList<AddressResult>());
        mAutocompleteView.setAdapter(mAdapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the saved row only in edit mode; it starts here, after the views exist, because
        // onLoadFinished writes into them.
        if (!TextUtils.isEmpty(geofenceId))
            getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.save_geofence, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Checks run in order, and the first failure shows a toast and still consumes the item: a
        // name or a picked address is needed, then a radius, then a place.
        int itemid = item.getItemId();
        if (itemid == R.id.save_menu_action) {
            if (TextUtils.isEmpty(mLocationNameEditTxt.getText()) && TextUtils.isEmpty(selectedAddress)) {
                UIUtils.showToast(getActivity(), "Please enter name!");
                return true;
            } else if (TextUtils.isEmpty(mRadiusEditTxt.getText())) {
                UIUtils.showToast(getActivity(), "Please enter Radius!");
                return true;
            } else if ((lat != 0 && lng != 0) || !TextUtils.isEmpty(geofenceId)) {
                // The progress dialog stays up until onResponse or onErrorResponse conceals it.
                HProgressDialog.show(getActivity(), "Please wait...");
                // The packet carries the current coordinates and address, the "emei" argument and
                // geofenceId, which is null for a new geofence.
                SoapObject soapObject = OldSoapPacketBuilder.getGeofence(getActivity(), lat, lng,
                        selectedAddress, getArguments().getString("emei"), geofenceId);

                SoapGsonRequest request = new SoapGsonRequest(
                        "https://mobileapp.example/MobileService.asmx", SoapPacketBuilder
                        .buildHeader(), soapObject, this, this);
                // Queued on the shared request queue, with this fragment as both success and error
                // listener.
                MySingletonQueue.getInstance(getActivity()).addToRequestQueue(
                        request);
                return true;

            } else {
                UIUtils.showToast(getActivity(), "Please choose a place");
                return true;
            }
        } else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the picked address in the autocomplete field; the coordinates are already stored in
     * lat and lng.
     */
    private void fillDataFromPlace() {
        mAutocompleteView.setText(selectedAddress);
    }

    /**
     * Each call makes a new chooser; the chosen time comes back through onDateTimeChoose.
     */
    private void showDateTime() {
        DateChooserDialog newFragment = new DateChooserDialog();
        newFragment.setDateTimeListener(this);
        newFragment.show(getFragmentManager(), "datePicker");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dateTime_textview) {
            showDateTime();
        } else if (view.getId() == R.id.pick_place_button) {
            showPlacePicker();
        }
    }

    private void showPlacePicker() {
        // The picker intent is built from this fragment's arguments; its result returns to
        // onActivityResult under REQUEST_PLACE_PICKER.
        Intent intent = BaseActivity.fragmentArgumentsToIntent(getArguments());
        intent.setClass(getActivity(), PlacePickerActivity.class);
        startActivityForResult(intent, REQUEST_PLACE_PICKER);
    }

    @Override
    public void onDateTimeChoose(long dateTime) {
        // Stores the chosen time as the expiry and shows it formatted; the infinite expiry box is
        // left as it is.
        expDate = dateTime;
        mDateViewTime.setText(HUtils.getDisplayDate(dateTime));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PLACE_PICKER) {
            if (resultCode == Activity.RESULT_OK) {
                // Missing extras fall back to 0, which the save check then treats as no place
                // chosen. A cancelled picker keeps the earlier place.
                lat = data.getDoubleExtra("LATITUDE", 0);
                lng = data.getDoubleExtra("LONGITUDE", 0);
                selectedAddress = data.getStringExtra("ADDRESS");
                fillDataFromPlace();
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Nothing is stored and the screen stays open, so the user can save again.
        HProgressDialog.conceal();
        UIUtils.showToast(getActivity(), error.getMessage());
    }

    @Override
    public void onResponse(SoapResponse response) {
        // Runs for any successful response without reading its content, then mirrors the form into
        // the local store.
        HProgressDialog.conceal();
        // 4 = both, 1 = enter only, 2 = exit only
        int type = 4;
        // The checked button maps to the stored type; with neither of these two checked, the type
        // stays 4.
        if (radioGroup.getCheckedRadioButtonId() == R.id.radio_ninjas) {
            type = 1;
        } else if (radioGroup.getCheckedRadioButtonId() == R.id.radio_pirates) {
            type = 2;
        }
        if (heuroGeofence == null) {
            // The radius may have decimals, as in the update branch.
            heuroGeofence = new HeuroGeofence(GeofenceStore.nextGeofenceId(getActivity()), mLocationNameEditTxt.getText().toString(), lat, lng, Float.valueOf(mRadiusEditTxt.getText().toString()), expDate, type);
            // A new row takes its id from GeofenceStore.nextGeofenceId and its vehicle from the
            // "emei" argument.
            heuroGeofence.setGoogleAddress(selectedAddress);
            heuroGeofence.setVehicleId(getArguments().getString("emei"));
            GeofenceStore.saveGeofence(getActivity(), heuroGeofence);
        } else {
            // Edit mode overwrites the loaded object's place, radius, vehicle, expiry, type and
            // name from the form and leaves its id alone.
            heuroGeofence.setGoogleAddress(selectedAddress);
            heuroGeofence.setLatitude(lat);
            heuroGeofence.setLongitude(lng);
            heuroGeofence.setRadius(Float.valueOf(mRadiusEditTxt.getText().toString()));
            heuroGeofence.setVehicleId(getArguments().getString("emei"));
            heuroGeofence.setExpirationDate(expDate);
            heuroGeofence.setTransitionType(type);
            heuroGeofence.setName(mLocationNameEditTxt.getText().toString());
            GeofenceStore.updateGeofence(getActivity(), heuroGeofence);
        }
        // Closes the host activity once the geofence is stored.
        getActivity().finish();
    }

    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Picking a suggestion sets the same three fields the place picker result sets.
            AddressResult item = mAdapter.getItem(position);
            lat = item.getLatitude();
            lng = item.getLongitude();
            selectedAddress = item.getFormattedAddress();
        }
    };

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries the single-geofence URI built from geofenceId, asking for all columns.
        return new CursorLoader(getActivity(), HpContract.HGeofence.buildUri(geofenceId), null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Only the first row is read; a null or empty cursor leaves the form blank and
        // heuroGeofence null, so a later save inserts.
        if (data != null && data.moveToFirst() && data.getCount() > 0) {
            heuroGeofence = GeofenceStore.buildObjectByCursor(data);
            expDate = heuroGeofence.getExpirationDate();
            selectedAddress = heuroGeofence.getGoogleAddress();
            lat = heuroGeofence.getLatitude();
            lng = heuroGeofence.getLongitude();
            mLocationNameEditTxt.setText(heuroGeofence.getName());
            mAutocompleteView.setText(heuroGeofence.getGoogleAddress());
            // An expiry of 0 shows as the checked infinite box with no date text.
            if (heuroGeofence.getExpirationDate() == 0) {
                mInfiniteExpiryCheckBox.setChecked(true);
                mDateViewTime.setText("");
            } else {
                mInfiniteExpiryCheckBox.setChecked(false);
                mDateViewTime.setText(HUtils.getDisplayDate(heuroGeofence.getExpirationDate()));
            }
            // The radius is shown as the float's text, for example 150.0, which Float.valueOf
            // reads back on save.
            mRadiusEditTxt.setText(heuroGeofence.getRadius() + "");
            // Types 4, 1 and 2 select the buttons that onResponse maps back to the same numbers;
            // any other value leaves the group as it was.
            if (heuroGeofence.getTransitionType() == 4)
                radioGroup.check(R.id.both);
            else if (heuroGeofence.getTransitionType() == 1)
                radioGroup.check(R.id.radio_ninjas);
            else if (heuroGeofence.getTransitionType() == 2)
                radioGroup.check(R.id.radio_pirates);
        }
    }

    /**
     * Nothing to release: the form holds values copied out of the cursor, not the cursor itself.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
