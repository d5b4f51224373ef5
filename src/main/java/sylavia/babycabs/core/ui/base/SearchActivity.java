package sylavia.babycabs.core.ui.base;

/**
 * A screen whose action bar carries the search box; the query reaches onSearchQuery and
 * onSearchQueryChange.
 */
public abstract class SearchActivity extends BaseActivity {

    @Override
    protected boolean isShowSearchMenu() {
        return true;
    }
}
