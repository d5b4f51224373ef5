/*
 * Shows the geofences of one vehicle in a RecyclerView, read from the HGeofence content provider
 * and narrowed by search text. onCreateView builds the list and adapter, onActivityCreated starts
 * loader 0, and each query callback stores the text in mQuery and restarts that loader.
 * onCreateLoader turns mQuery and the "emei" argument into a SQL selection, and onLoadFinished
 * hands the new cursor to the adapter, which reads rows straight from it. Tapping a row opens
 * SettingDetailActivity with that geofence's id and name and closes the host activity.
 */
package sylavia.babycabs.core.ui.geofence;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.provider.HpContract;
import sylavia.babycabs.core.ui.base.BaseActivity;
import sylavia.babycabs.core.ui.base.BaseFragment;
import sylavia.babycabs.core.ui.settings.SettingDetailActivity;

public class GeofenceListFragments extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener, View.OnClickListener {

    private MyAdapter mAdapter;
    /**
     * Created once in onCreate and attached again in each onCreateView, so a rebuilt view keeps
     * the same manager.
     */
    LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Last search text; onCreateLoader reads it, so it must be set before the loader is restarted.
     */
    private String mQuery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutManager = new LinearLayoutManager(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.geofence_list_fragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new MyAdapter();
        recyclerView.setAdapter(mAdapter);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is the one the query callbacks restart, so the list is fed by a single
        // cursor at a time.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Stored first because restartLoader calls back into onCreateLoader, which builds its
        // selection from this field.
        this.mQuery = query;
        getLoaderManager().restartLoader(0, null, this);
        // Returning false leaves the SearchView's default submit handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        this.mQuery = query;
        getLoaderManager().restartLoader(0, null, this);
        return false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        String selection;
        String[] selectionArgs;

        // A null or empty query drops the name filter and lists every geofence of the vehicle.
        if (!TextUtils.isEmpty(mQuery)) {
            selection = "name LIKE ? AND alert_vehicle_id = ?";
            // The query is wrapped for a substring match: "park" becomes "%park%", which matches
            // "City Park Gate"; % or _ typed by the user still act as LIKE wildcards.
            selectionArgs = new String[]{"%" + mQuery + "%", getArguments().getString("emei")};
        } else {
            selection = "alert_vehicle_id = ?";
            selectionArgs = new String[]{getArguments().getString("emei")};
        }
        // A null projection returns all columns, and a null sort order leaves ordering to the
        // provider.
        return new CursorLoader(getActivity(), HpContract.HGeofence.CONTENT_URI,
                null,
                selection,
                selectionArgs,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // The cursor stays owned by the loader; the adapter only keeps a reference to it.
        mAdapter.setCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        //nothing to do
    }

    /**
     * Has no copy of the data: each bind moves the shared cursor to the row's position.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private Cursor cursor;


        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView mTextView;

            public ViewHolder(View v) {
                super(v);
                mTextView = (TextView) v.findViewById(R.id.geofence_text_view);
            }
        }

        public Cursor getCursor() {
            return cursor;
        }

        public void setCursor(Cursor newCursor) {
            // Counts before and after the swap choose the notifications: going from 3 to 5 rows
            // marks rows 0 to 2 changed and inserts 2 at index 3; going from 5 to 2 marks rows 0
            // and 1 changed and removes 3 from index 2.
            int preCount = getItemCount();
            this.cursor = newCursor;
            int postCount = getItemCount();

            //TODO we can improve this logic by identifying scenarios
            if (preCount < postCount) {
                notifyItemRangeChanged(0, preCount);
                notifyItemRangeInserted(preCount, postCount - preCount);
            } else if (preCount > postCount) {
                notifyItemRangeChanged(0, postCount);
                notifyItemRangeRemoved(postCount, preCount - postCount);
            } else {
                notifyItemRangeChanged(0, postCount);

            }

        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.geofence_list_row, parent, false);
            return new ViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // If the cursor cannot reach the position, the row keeps whatever a recycled holder
            // last showed.
            if (cursor.moveToPosition(position)) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                holder.mTextView.setText(name);
                // A new listener is set on each bind and captures that bind's position.
                holder.mTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cursor.moveToPosition(position)) {
                            // The intent starts from this fragment's arguments, so the detail
                            // screen gets the same context the list was opened with.
                            Intent intent = BaseActivity.fragmentArgumentsToIntent(getArguments());
                            intent.setClass(getActivity(), SettingDetailActivity.class);
                            intent.putExtra("geofence_id", cursor.getString(cursor.getColumnIndex("geofence_id")));
                            intent.putExtra("name", cursor.getString(cursor.getColumnIndex("name")));
                            startActivity(intent);
                            // The host activity is closed once the detail screen is started.
                            getActivity().finish();
                        }

                    }
                });
            }
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // A null cursor or one with no rows counts as an empty list.
            return (cursor == null || cursor.getCount() <= 0) ? 0 : cursor.getCount();
        }
    }
}
