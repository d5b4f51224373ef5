/*
 * Callback for adding a fragment to a back stack, or popping one from it.
 */
package sylavia.babycabs.core.listener;

import android.support.v4.app.Fragment;

public interface AddFragmentToBackStackListener
{
	void addFragmentToBackStack(Fragment fragment);
	void popBackStack(Fragment fragment);

}
