package sylavia.babycabs.core.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner whose tap opens a multi-choice dialog over the items given to setItems. The spinner
 * shows the chosen items joined with ",", the same join as getSelectedItemsAsString.
 */
public class MultiSelectionSpinner extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener {

    private List<String> mItems = new ArrayList<>();
    private boolean[] mSelection = new boolean[0];

    public MultiSelectionSpinner(Context context) {
        this(context, null);
    }

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        showSelection();
    }

    /**
     * Replaces the items and clears the selection.
     */
    public void setItems(List<String> items) {
        mItems = new ArrayList<>(items);
        mSelection = new boolean[mItems.size()];
        showSelection();
    }

    /**
     * Selects exactly the items at these positions, as ticking them in the dialog would.
     */
    public void setSelection(int[] indices) {
        mSelection = new boolean[mItems.size()];
        for (int index : indices) {
            mSelection[index] = true;
        }
        showSelection();
    }

    /**
     * Positions in the setItems list, ascending.
     */
    public List<Integer> getSelectedIndices() {
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < mSelection.length; i++) {
            if (mSelection[i]) {
                indices.add(i);
            }
        }
        return indices;
    }

    /**
     * The selected items joined with "," and no spaces; "" when nothing is selected.
     */
    public String getSelectedItemsAsString() {
        List<String> selected = new ArrayList<>();
        for (int i : getSelectedIndices()) {
            selected.add(mItems.get(i));
        }
        return TextUtils.join(",", selected);
    }

    @Override
    public boolean performClick() {
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(mItems.toArray(new String[0]), mSelection.clone(), this)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        mSelection[which] = isChecked;
        showSelection();
    }

    private void showSelection() {
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item,
                new String[]{getSelectedItemsAsString()}));
    }
}
