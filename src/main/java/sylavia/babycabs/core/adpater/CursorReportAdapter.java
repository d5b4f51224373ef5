/*
 * Shows report rows from a cursor in four text columns. Their meaning depends on the report type
 * that SharedPrefUtil.getReportType returns for the context. newView inflates a row and stores its
 * four TextViews in a holder kept as the view's tag. bindView first restores every column's
 * visibility and width, then fills them by report type. At the end it hides the whole row when its
 * starttime is zero. Because views are recycled, the reset at the top of bindView is what undoes
 * the changes that one report type makes for the next row.
 */
package sylavia.babycabs.core.adpater;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.preferences.SharedPrefUtil;

public class CursorReportAdapter extends CursorAdapter {
    private String device_name, device_id;
    ProgressDialog progressDialog;
    Boolean deleted = false;
    Context con;

    public CursorReportAdapter(Context context, Cursor c) {
        // The true argument turns on auto-requery, so the list refreshes when the cursor's content
        // changes.
        super(context, c, true);
        this.con = context;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        ReportHolder layoutholder = (ReportHolder) view.getTag();
        // A reused row may have been bound for another report: all columns back at the layout's width.
        layoutholder.row1.setVisibility(View.VISIBLE);
        layoutholder.row2.setVisibility(View.VISIBLE);
        layoutholder.row3.setVisibility(View.VISIBLE);
        layoutholder.row4.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams row3Params = layoutholder.row3.getLayoutParams();
        row3Params.width = 0; // report_display's 0dp, the columns share the row by weight
        layoutholder.row3.setLayoutParams(row3Params);
        // The type is read again for each test and compared exactly, so a type that matches none
        // of these strings leaves the reused view's old texts in place.
        if (SharedPrefUtil.getReportType(context).equals("DETAIL REPORT")) {
            // A nonzero starttime marks a row with data; zero rows skip every type block and are
            // hidden at the end.
            if (cursor.getLong(cursor.getColumnIndex("starttime")) != 0) {
                layoutholder.row1.setText(cursor.getString(cursor.getColumnIndex("starttime")));
                layoutholder.row2.setText(cursor.getString(cursor.getColumnIndex("status")));
                layoutholder.row3.setText(cursor.getString(cursor.getColumnIndex("speed")));
                layoutholder.row4.setText(cursor.getString(cursor.getColumnIndex("address")));
            }
        }
        if (SharedPrefUtil.getReportType(context).equals("DISTANCE REPORT")) {
            if (cursor.getLong(cursor.getColumnIndex("starttime")) != 0) {
                layoutholder.row1.setText(cursor.getString(cursor.getColumnIndex("starttime")));
                layoutholder.row2.setText(cursor.getString(cursor.getColumnIndex("endtime")));
                layoutholder.row3.setText(cursor.getString(cursor.getColumnIndex("distance")));
                // This is the only report that hides the fourth column; the reset at the top of
                // the next bind makes it visible again.
                layoutholder.row4.setVisibility(View.GONE);
            }
        }
        if (SharedPrefUtil.getReportType(context).equals("IDLING REPORT")) {
            if (cursor.getLong(cursor.getColumnIndex("starttime")) != 0) {
                layoutholder.row1.setText(cursor.getString(cursor.getColumnIndex("starttime")));
                layoutholder.row2.setText(cursor.getString(cursor.getColumnIndex("endtime")));

                layoutholder.row3.setText(cursor.getString(cursor.getColumnIndex("distance")));
                ViewGroup.LayoutParams params = layoutholder.row3.getLayoutParams();
                // LayoutParams widths are in pixels, so this is a fixed 80-pixel column, not a
                // weight share; the next bind resets it to 0.
                params.width = 80;
                layoutholder.row3.setLayoutParams(params);

                layoutholder.row4.setText(cursor.getString(cursor.getColumnIndex("address")));
            }
        }
        if (SharedPrefUtil.getReportType(context).equals("OVERSPEED REPORT")) {
            if (cursor.getLong(cursor.getColumnIndex("starttime")) != 0) {
                layoutholder.row1.setText(cursor.getString(cursor.getColumnIndex("starttime")));
                layoutholder.row2.setText(cursor.getString(cursor.getColumnIndex("status")));
                layoutholder.row3.setText(cursor.getString(cursor.getColumnIndex("speed")));
                layoutholder.row4.setText(cursor.getString(cursor.getColumnIndex("address")));
            }
        }
        if (SharedPrefUtil.getReportType(context).equals("STOPPAGE REPORT")) {
            if (cursor.getLong(cursor.getColumnIndex("starttime")) != 0) {
                layoutholder.row1.setText(cursor.getString(cursor.getColumnIndex("starttime")));
                layoutholder.row2.setText(cursor.getString(cursor.getColumnIndex("endtime")));
                layoutholder.row3.setText(cursor.getString(cursor.getColumnIndex("distance")));
                layoutholder.row4.setText(cursor.getString(cursor.getColumnIndex("address")));
            }
        }
        // The fuel report writes only the first two columns.
        if (SharedPrefUtil.getReportType(context).equals("FUEL REPORT")) {
            if (cursor.getLong(cursor.getColumnIndex("starttime")) != 0) {
                layoutholder.row1.setText(cursor.getString(cursor.getColumnIndex("starttime")));
                layoutholder.row2.setText(cursor.getString(cursor.getColumnIndex("speed")));
            }
        }

        // Runs after the type blocks for every report type, so a row whose starttime is 0 ends
        // with all four columns gone.
        if (cursor.getLong(cursor.getColumnIndex("starttime")) == 0) {
            layoutholder.row1.setVisibility(View.GONE);
            layoutholder.row2.setVisibility(View.GONE);
            layoutholder.row3.setVisibility(View.GONE);
            layoutholder.row4.setVisibility(View.GONE);
        }


    }


    @Override
    public View newView(Context context, Cursor cursor, final ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The view is inflated against the parent but not attached; the adapter adds it to the
        // list.
        View v = inflater.inflate(R.layout.report_display, parent, false);

        ReportHolder layoutholder = new ReportHolder();

        layoutholder.row1 = (TextView) v.findViewById(R.id.row1);
        layoutholder.row2 = (TextView) v.findViewById(R.id.row2);
        layoutholder.row3 = (TextView) v.findViewById(R.id.row3);
        layoutholder.row4 = (TextView) v.findViewById(R.id.row4);


        // bindView casts this tag back to ReportHolder, so every bound view must come from here.
        v.setTag(layoutholder);
        return v;
    }





    /**
     * Holds the four column views of one report row, filled once in newView and read on each bind.
     */
    public static class ReportHolder {
        TextView row1;
        TextView row2;
        TextView row3;
        TextView row4;

    }
}
