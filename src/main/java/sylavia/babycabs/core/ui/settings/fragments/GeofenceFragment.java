/*
 * Shows the alert settings screen for one geofence. A loader reads the HGeofence row matching the
 * "emei" and "geofence_id" arguments and hands it to setValues. After the base class gets a
 * successful server reply, it writes the alert flags back to that geofence's row. The views, the
 * save request and the reply handling come from SettingBaseFragment.
 */
package sylavia.babycabs.core.ui.settings.fragments;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.provider.HpContract;

public class GeofenceFragment extends SettingBaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       return inflater.inflate(R.layout.setting_ingition_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader starts here because onViewCreated has already bound the views, so setValues
        // can use them when the cursor arrives.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void saveData(ContentValues values) {
        // The geofence id goes into the values. The row to update is picked only by the URI built
        // from the same argument, with no extra selection.
        values.put("geofence_id", getArguments().getString("geofence_id"));
        getActivity().getContentResolver().update(HpContract.HGeofence.buildUri(getArguments().getString("geofence_id")), values, null, null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The placeholders are filled in order: the first takes "emei" and the second takes
        // "geofence_id".
        return new CursorLoader(getActivity(),
                HpContract.HGeofence.CONTENT_URI,
                null,
                "alert_vehicle_id = ? AND geofence_id = ? ",
                new String[]{getArguments().getString("emei"), getArguments().getString("geofence_id")},
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        setValues(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
