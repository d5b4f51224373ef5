/*
 * Supplies a blank placeholder view for the fragment, created from the container's context, so it
 * expects a non-null container.
 */
package sylavia.babycabs.core.ui.leftmenu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sylavia.babycabs.core.ui.base.BaseFragment;

public class LeftMenuFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new View(container.getContext());
    }
}
