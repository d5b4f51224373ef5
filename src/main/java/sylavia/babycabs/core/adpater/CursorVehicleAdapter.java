/*
 * Shows one vehicle per cursor row with its name, id, last report time, address and a status icon.
 * newView inflates the row and keeps its views in a holder set as the tag. bindView reads that
 * holder and either fills and shows the views or hides them. Which happens depends on whether
 * last_date reads as a nonzero number.
 */
package sylavia.babycabs.core.adpater;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.utils.HUtils;

public class CursorVehicleAdapter extends CursorAdapter {
    private String device_name, device_id;
    ProgressDialog progressDialog;
    Boolean deleted = false;
    Context con;

    public CursorVehicleAdapter(Context context, Cursor c) {
        // The true flag turns on auto-requery, so the rows refresh when the cursor's data changes.
        super(context, c, true);
        this.con = context;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {


        VehicleHolder layoutholder = (VehicleHolder) view.getTag();


        // A nonzero last_date marks a vehicle with a report; the views are made visible again
        // because a recycled row may have been hidden.
        if (cursor.getLong(cursor.getColumnIndex("last_date")) != 0) {
            layoutholder.vehicleName.setVisibility(View.VISIBLE);
            layoutholder.dateTimeView.setVisibility(View.VISIBLE);
            layoutholder.addressTextView.setVisibility(View.VISIBLE);
            layoutholder.vehiclePic.setVisibility(View.VISIBLE);

            layoutholder.vehicleName.setText(cursor.getString(cursor.getColumnIndex("name")));

            layoutholder.vehicleid.setText(cursor.getString(cursor.getColumnIndex("emei")));
            layoutholder.dateTimeView.setText(cursor.getString(cursor.getColumnIndex("last_date")));
            layoutholder.addressTextView.setText(cursor.getString(cursor.getColumnIndex("address")));
            // The icon is chosen by HUtils.getStatusDrawable from the status text and the
            // last_date text.
            layoutholder.vehiclePic.setImageDrawable(HUtils.getStatusDrawable(context,
                    cursor.getString(cursor.getColumnIndex("status")),
                    cursor.getString(cursor.getColumnIndex("last_date"))));
        }
        // Only these four views are hidden; vehicleid keeps whatever visibility and text it had.
        if (cursor.getLong(cursor.getColumnIndex("last_date")) == 0) {

            layoutholder.vehicleName.setVisibility(View.GONE);
            layoutholder.dateTimeView.setVisibility(View.GONE);
            layoutholder.addressTextView.setVisibility(View.GONE);
            layoutholder.vehiclePic.setVisibility(View.GONE);
        }

    }


    @Override
    public View newView(Context context, Cursor cursor, final ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated against the parent without attaching; the adapter adds the view.
        View v = inflater.inflate(R.layout.vehicle_row, parent, false);

        VehicleHolder layoutholder = new VehicleHolder();
        layoutholder.vehiclePic = (ImageView) v.findViewById(R.id.car_imag_view);
        layoutholder.vehicleName = (TextView) v.findViewById(R.id.vehicle_name_txtview);
        layoutholder.vehicleid = (TextView) v.findViewById(R.id.vehicleid);
        layoutholder.dateTimeView = (TextView) v.findViewById(R.id.date_time_view);
        layoutholder.addressTextView = (TextView) v.findViewById(R.id.address_view);

        // bindView casts this tag back, so it needs views created here.
        v.setTag(layoutholder);
        return v;
    }


    /**
     * Caches a vehicle row's views so that each bind avoids calling findViewById again.
     */
    public static class VehicleHolder {
        ImageView vehiclePic;
        TextView vehicleName;
        TextView vehicleid;
        TextView addressTextView;
        TextView dateTimeView;


    }
}
