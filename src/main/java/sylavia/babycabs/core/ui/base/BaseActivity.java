/*
 * Supplies shared screen behaviour that subclasses switch on by overriding hooks.
 * setContentView(int) wires the toolbar and an optional swipe-refresh layout once the layout is
 * inflated; other setContentView overloads do not. onPrepareOptionsMenu adds the search, refresh,
 * auto-refresh, map-type and logout items once each, and onOptionsItemSelected turns refresh and
 * auto-refresh taps into calls to refreshData and scheduleAutoRefresh. One Handler and one
 * Runnable carry the auto refresh, and every path removes the pending post before posting, so at
 * most one run is queued.
 */
package sylavia.babycabs.core.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.preferences.SharedPrefUtil;

/**
 * Base of the app's screens: the layout's toolbar becomes the action bar, the menu items are
 * driven by the isShow* flags, search text is routed to onSearchQuery / onSearchQueryChange,
 * and refreshData can be repeated on the auto-refresh period saved in SharedPrefUtil.
 */
public class BaseActivity extends AppCompatActivity {

    private Toolbar mActionBarToolbar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Created on the activity's thread, so mAutoRefresh runs refreshData on the UI thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * Kept as a single instance, so removeCallbacks(mAutoRefresh) finds and cancels the one
     * pending post.
     */
    private final Runnable mAutoRefresh = new Runnable() {
        @Override
        public void run() {
            // This only calls refreshData. The next run is queued only if scheduleAutoRefresh is
            // called again.
            refreshData();
        }
    };

    /**
     * Every extra of the intent becomes a fragment argument, with its type kept.
     */
    public static Bundle intentToFragmentArguments(Intent intent) {
        Bundle arguments = new Bundle();
        // A null intent, or one without extras, gives an empty Bundle rather than null.
        if (intent != null && intent.getExtras() != null) {
            arguments.putAll(intent.getExtras());
        }
        return arguments;
    }

    /**
     * A new intent carrying the fragment arguments as extras; the caller sets its class.
     */
    public static Intent fragmentArgumentsToIntent(Bundle arguments) {
        Intent intent = new Intent();
        // Null arguments give an intent with no extras.
        if (arguments != null) {
            intent.putExtras(arguments);
        }
        return intent;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The toolbar is looked up only after super.setContentView has inflated the layout,
        // because findViewById finds nothing before that.
        Toolbar toolbar = getActionBarToolbar();
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // A layout without swipe_refresh_layout leaves this field null, and the two swipe helpers
        // below then do nothing.
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshData();
                }
            });
        }
    }

    public Toolbar getActionBarToolbar() {
        // The toolbar is cached after the first lookup that finds it. A null result is looked up
        // again on the next call.
        if (mActionBarToolbar == null) {
            mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        }
        return mActionBarToolbar;
    }

    protected boolean isShowLogoutMenuItem() {
        return false;
    }

    protected boolean isShowRefreshMenuItem() {
        return false;
    }

    protected boolean isShowAutoRefreshMenuItem() {
        return false;
    }

    protected boolean isShowSearchMenu() {
        return false;
    }

    protected boolean isMapMenuItem() {
        return false;
    }

    /**
     * Items are added here rather than in onCreateOptionsMenu, because some screens return true
     * from onCreateOptionsMenu without calling super.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This method runs each time the menu is prepared, so each findItem check keeps an item
        // from being added a second time.
        if (isShowSearchMenu() && menu.findItem(R.id.action_search) == null) {
            MenuItem item = menu.add(Menu.NONE, R.id.action_search, 0, "Search");
            // Uses the action bar's themed context when one exists, so the search box is styled
            // for the toolbar.
            SearchView searchView = new SearchView(getSupportActionBar() != null
                    ? getSupportActionBar().getThemedContext() : this);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    onSearchQuery(query);
                    // Returning true marks the submit as handled by this listener, so SearchView
                    // takes no default action.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    onSearchQueryChange(newText);
                    return true;
                }
            });
            MenuItemCompat.setActionView(item, searchView);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM
                    | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
        if (isShowRefreshMenuItem() && menu.findItem(R.id.action_refresh) == null) {
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.action_refresh, 1, "Refresh"),
                    MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if (isShowAutoRefreshMenuItem()) {
            MenuItem item = menu.findItem(R.id.action_auto_refresh);
            if (item == null) {
                item = menu.add(Menu.NONE, R.id.action_auto_refresh, 2, "Auto refresh").setCheckable(true);
            }
            // The tick is set on every prepare, not only when the item is first added, so it
            // follows the saved preference.
            item.setChecked(SharedPrefUtil.isAutoRefreshEnabled(this));
        }
        if (isMapMenuItem() && menu.findItem(R.id.actionbar_mapNormal) == null) {
            // Checking only the Normal item works because all four map items are always added
            // together.
            menu.add(Menu.NONE, R.id.actionbar_mapNormal, 3, "Normal");
            menu.add(Menu.NONE, R.id.actionbar_mapSatellite, 4, "Satellite");
            menu.add(Menu.NONE, R.id.actionbar_mapTerrain, 5, "Terrain");
            menu.add(Menu.NONE, R.id.actionbar_mapHybrid, 6, "Hybrid");
        }
        if (isShowLogoutMenuItem() && menu.findItem(R.id.logout_menu_action1) == null) {
            menu.add(Menu.NONE, R.id.logout_menu_action1, 7, "Logout");
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            refreshData();
            return true;
        }
        if (item.getItemId() == R.id.action_auto_refresh) {
            // The new state comes from the saved preference rather than item.isChecked(). For
            // example, saved false becomes true, is written back, the item is ticked and a first
            // run is queued.
            boolean enable = !SharedPrefUtil.isAutoRefreshEnabled(this);
            SharedPrefUtil.enableAutoRefreshData(this, enable);
            item.setChecked(enable);
            if (enable) {
                // scheduleAutoRefresh reads the preference just written, so the post goes ahead.
                scheduleAutoRefresh();
            } else {
                mHandler.removeCallbacks(mAutoRefresh);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onSearchQuery(String query) {
    }

    protected void onSearchQueryChange(String newText) {
    }

    /**
     * Screens that load data override this and call super, which drops a pending auto refresh
     * since the data is being fetched now.
     */
    protected void refreshData() {
        mHandler.removeCallbacks(mAutoRefresh);
    }

    /**
     * Runs refreshData again after the saved number of seconds, while auto refresh is on.
     */
    protected void scheduleAutoRefresh() {
        mHandler.removeCallbacks(mAutoRefresh);
        if (SharedPrefUtil.isAutoRefreshEnabled(this)) {
            // Multiplying by 1000L does the arithmetic in long; for example, 30 seconds gives a
            // 30000 ms delay.
            mHandler.postDelayed(mAutoRefresh, SharedPrefUtil.getAutoRefreshSecond(this) * 1000L);
        }
    }

    protected void onRefreshingStateChanged(boolean refreshing) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    protected void updateSwipeRefreshProgressBarTop(int top) {
        if (mSwipeRefreshLayout != null) {
            // The end offset is the start plus two circle diameters; for example, top 100 with a
            // 40 px circle gives 100 to 180.
            mSwipeRefreshLayout.setProgressViewOffset(false, top, top + mSwipeRefreshLayout.getProgressCircleDiameter() * 2);
        }
    }

    @Override
    protected void onPause() {
        // Pausing cancels the pending run but keeps the preference. Nothing here reposts it on
        // resume, so scheduleAutoRefresh must be called again to restart it.
        mHandler.removeCallbacks(mAutoRefresh);
        super.onPause();
    }
}
