/*
 * Binds a list view to a CursorLoader. On each load the loader's cursor is swapped into a
 * CursorReportAdapter, and on reset it is cleared.
 */
package sylavia.babycabs.core.ui.home;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.adpater.CursorReportAdapter;
import sylavia.babycabs.core.provider.HpContract;

/**
 * The rows of the report being fetched (detail_report table) in start-time order; the list
 * follows the table while ReportActivity's task stores rows.
 */
public class ReportFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private CursorReportAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_report, container, false);
        // The adapter starts with no cursor; rows appear only once onLoadFinished swaps one in.
        mAdapter = new CursorReportAdapter(getActivity(), null);
        listView.setAdapter(mAdapter);
        // Uses loader id 0 in this fragment's own LoaderManager. On recreation initLoader reuses
        // an existing loader instead of creating a new one.
        getLoaderManager().initLoader(0, null, this);
        return listView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects every column with no filter. The sort order is the bare STARTTIME column, so
        // rows come in ascending start time.
        return new CursorLoader(getActivity(), HpContract.DetailReport.CONTENT_URI, null, null, null,
                HpContract.DetailReport.STARTTIME);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the old cursor; the loader owns and closes it.
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the reference before the loader closes its cursor, so the list never reads a
        // closed one.
        mAdapter.swapCursor(null);
    }
}
