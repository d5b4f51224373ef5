/*
 * Keeps an in-memory list of SpinnerItem rows and renders each as a TextView. getView draws the
 * closed spinner and getDropDownView draws the open list. Items are only appended, and each
 * addItem notifies observers so an attached spinner redraws.
 */
package sylavia.babycabs.core.ui.spinners;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sylavia.babycabs.core.R;

/**
 * Adapter of a spinner of {@link SpinnerItem}s. A top-level spinner sits on the toolbar, so its
 * selected title is white; drop-down rows take the item's color and indent.
 */
public class MySpinnerAdapter extends BaseAdapter {

    private final boolean mTopLevel;
    private final LayoutInflater mInflater;
    /**
     * Pixels per dp, used to turn the drop-down indent from dp into pixels.
     */
    private final float mDensity;
    private final List<SpinnerItem> mItems = new ArrayList<>();

    public MySpinnerAdapter(boolean topLevel, Context context) {
        mTopLevel = topLevel;
        mInflater = LayoutInflater.from(context);
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    public void addItem(String tag, String title, boolean indented, int color) {
        mItems.add(new SpinnerItem(tag, title, indented, color));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position. Since items are only appended, an item keeps the same id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = row(convertView, parent, R.layout.spinner_item_row);
        view.setText(mItems.get(position).title);
        // Only the top-level adapter forces white; a nested one uses the item's own color in the
        // closed view too.
        view.setTextColor(mTopLevel ? Color.WHITE : mItems.get(position).color);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = row(convertView, parent, R.layout.spinner_dropdown_row);
        SpinnerItem item = mItems.get(position);
        view.setText(item.title);
        view.setTextColor(item.color);
        // Indented rows get 32 dp of start padding and others 16 dp. At density 2.0 that is 64 or
        // 32 px, truncated to an int.
        int pad = (int) ((item.indented ? 32 : 16) * mDensity);
        view.setPadding(pad, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        return view;
    }

    private TextView row(View convertView, ViewGroup parent, int layout) {
        // A passed-in row is reused as it is, and the layout is inflated only when none is given.
        // Both callers overwrite text and color on every bind.
        return (TextView) (convertView != null ? convertView : mInflater.inflate(layout, parent, false));
    }
}
