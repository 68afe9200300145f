package garvavex.InterestingFacts.fragments;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * An empty screen: it has no view.
 */
public class EmptyFragment extends SherlockFragment {
}
