/*
 * Lists the stored GCM message history, newest first, and filters it by a message type chosen from
 * a spinner added to the toolbar. One loader with id 0 queries the provider's GcmHistory table.
 * Picking a spinner item stores that item's tag in messageType and restarts the loader.
 * onLoadFinished then swaps the new cursor into the adapter. MyBinder formats the created_date
 * column, and the adapter binds the message column as plain text.
 */
package sylavia.babycabs.core.ui.splashlogin;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.provider.HpContract;
import sylavia.babycabs.core.ui.base.BaseVehicleDetail;
import sylavia.babycabs.core.ui.spinners.MySpinnerAdapter;
import sylavia.babycabs.core.ui.spinners.SpinnerItem;
import sylavia.babycabs.core.utils.HUtils;

public class MessageHistoryActivity extends BaseVehicleDetail implements LoaderManager.LoaderCallbacks<Cursor>
{
    String name;
    int pos;
    SimpleCursorAdapter adapter = null;
    TextView detailTextView = null;
    private MySpinnerAdapter mTopLevelSpinnerAdapter;
    private String messageType = "";
    private String mQuery = "";
    private SimpleCursorAdapter sAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        detailTextView = (TextView)findViewById(R.id.vehicle_detail_text_view);
        detailTextView.setText(name);
        ListView list = (ListView)findViewById(R.id.history_list_view);
        // Maps the message column to text1 and created_date to date_text_view. The cursor starts
        // as null and is supplied later by the loader.
        adapter = new SimpleCursorAdapter(this, R.layout.history_message_layout, null,
                new String[] {"message", "created_date"}, new int[] {android.R.id.text1, R.id.date_text_view}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        adapter.setViewBinder(new MyBinder());
        list.setAdapter(adapter);
        // The first load has no filter because messageType is still empty.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        setUpActionBarSpinner();
    }

    private void setUpActionBarSpinner()
    {
        mTopLevelSpinnerAdapter = new MySpinnerAdapter(true, this);
        int primary = getResources().getColor(R.color.theme_primary);
        // Each item's first argument is its tag, which is used as the message_type filter; the
        // empty tag on ALL means every row is shown.
        mTopLevelSpinnerAdapter.addItem("", "ALL", true, primary);
        mTopLevelSpinnerAdapter.addItem("ignition","Ignition", true, primary);
        mTopLevelSpinnerAdapter.addItem("fuel","Fuel", true, primary);
        mTopLevelSpinnerAdapter.addItem("overspeed","OverSpeed", true, primary);
        mTopLevelSpinnerAdapter.addItem("geofence", "Geofence", true, primary);
        mTopLevelSpinnerAdapter.addItem("ac","AC", true, primary);
        mTopLevelSpinnerAdapter.addItem("sos","SOS", true, primary);
        Toolbar toolbar = getActionBarToolbar();

        View spinnerContainer = LayoutInflater.from(this).inflate(R.layout.actionbar_spinner, toolbar, false);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT);
        toolbar.addView(spinnerContainer, lp);

        Spinner spinner = (Spinner) spinnerContainer.findViewById(R.id.actionbar_spinner);
        spinner.setAdapter(mTopLevelSpinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> spinner, View view, int position, long itemId)
            {
                // Each selection reloads the list using the chosen item's tag.
                pos = position;
                SpinnerItem item = (SpinnerItem)mTopLevelSpinnerAdapter.getItem(position);
                messageType = item.tag;
                reloadMessages();
            }

            @Override
            public void onNothingSelected(AdapterView<?> spinner)
            {
            }
        });
    }

    @Override
    protected boolean isShowSearchMenu()
    {
        return true;
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onSearchQueryChange(String newQueryText)
    {
        super.onSearchQueryChange(newQueryText);
        onQueryChange(newQueryText);
    }

    @Override
    protected void onSearchQuery(String query)
    {
        super.onSearchQuery(query);
        onQueryChange(query);
    }
    private void onQueryChange(String newQueryText)
    {
        mQuery = newQueryText;
    }
    private void reloadMessages()
    {
        // restartLoader drops the previous query so that onCreateLoader builds a new one from the
        // current messageType.
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true without inflating a menu and without calling the superclass.
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        String selection;
        String[] selectionArgs;
        // An empty type selects every row. Otherwise LIKE matches the type anywhere in
        // message_type; for example, "fuel" becomes the pattern "%fuel%" and also matches longer
        // type strings that contain it.
        if (messageType == "")
        {
            selection = null;
            selectionArgs = null;
        }
        else
        {
            selection = "message_type LIKE ? ";
            selectionArgs = new String[] {"%"+messageType+"%"};
        }
        return new CursorLoader(this, HpContract.GcmHistory.CONTENT_URI,
                null, selection, selectionArgs, "created_date DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        // swapCursor does not close the old cursor, which stays with the loader that owns it.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
    }
    /**
     * Formats dates for the adapter; columns it declines are bound by the adapter's default text
     * handling.
     */
    public class MyBinder implements SimpleCursorAdapter.ViewBinder
    {

        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex)
        {
            boolean isSet = true;
            // Only created_date is converted: the stored long passes through
            // HUtils.getDisplayDate. Returning false for any other column, such as message, lets
            // the adapter set its text itself.
            if (columnIndex == cursor.getColumnIndex("created_date"))
            {
                long date = cursor.getLong(columnIndex);
                CharSequence text = HUtils.getDisplayDate(date);
                ((TextView)view).setText(text);
            }
            else
            {
                isSet = false;
            }
            return isSet;
        }

    }
}
