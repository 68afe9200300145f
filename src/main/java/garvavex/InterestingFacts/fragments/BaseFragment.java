/*
 * Base for screens that depend on FactsManager data. On attach it records whether data is still
 * loading or not yet initialized, and on resume such a fragment removes itself from its activity.
 * Subclasses read isReloading() to skip building their views in that case.
 */
package garvavex.InterestingFacts.fragments;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import garvavex.InterestingFacts.data.FactsManager;

public class BaseFragment extends SherlockFragment {

    protected boolean mIsReloading;

    protected boolean checkIsReloading() {
        mIsReloading = FactsManager.getInstance().isLoading() || !FactsManager.getInstance().isInitialized();
        return mIsReloading;
    }

    @Override
    public void onAttach(Activity activity) {
        // Checked before super.onAttach, so the flag is already set when a subclass's onCreateView
        // runs.
        checkIsReloading();
        super.onAttach(activity);
    }

    protected boolean isReloading() {
        return mIsReloading;
    }

    BaseFragment fr;

    @Override
    public void onResume() {
        super.onResume();
        if (isReloading()) {
            // Kept in a field so the Runnable can pass this fragment to remove(), since inside the
            // Runnable 'this' is the Runnable.
            fr = this;
            // Removal is posted with a 10 ms delay rather than done inside onResume; if the
            // transaction throws, the user sees a toast instead.
            new Handler().postDelayed(new Runnable() {
                // removes this fragment after a short delay
                @Override
                public void run() {
                    try {
                        getSherlockActivity().getSupportFragmentManager().beginTransaction().remove(fr).commit();
                    } catch (Exception e) {
                        Toast.makeText(getSherlockActivity(), "Something went wrong and this screen may contain no data. Please restart the application if you have any issues.", Toast.LENGTH_LONG).show();
                    }
                }
            }, 10);
        }
        Log.d("TAG", "Fragment on resume called!");
    }
}
