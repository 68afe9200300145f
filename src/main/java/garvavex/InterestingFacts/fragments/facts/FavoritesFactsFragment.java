/*
 * The subcategory pager applied to the favourites list, reusing its adapter and position wrapping.
 * The start page comes from the arguments.
 */
package garvavex.InterestingFacts.fragments.facts;

import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;

import garvavex.InterestingFacts.R;
import garvavex.InterestingFacts.data.FactsManager;

public class FavoritesFactsFragment extends SubcategoryCollectionFactsFragment {

    @Override
    String getTitle() {
        return getResources().getString(R.string.title_favorites);
    }

    @Override
    int getDefaultPosition() {
        Bundle args = getArguments();
        // The start index is offset from the centre page, e.g. index 2 gives 20002, which
        // getRightPosition maps back to list index 2.
        int position = args.getInt(getResources().getString(R.string.DEFAULT_FACT_INDEX));

        return position + DEFAULT_VIEWPAGER_POSITION;
    }

    @Override
    FragmentStatePagerAdapter getAdapter() {
        // Fills mFacts here, so showNoFactsText and disablePaging see the favourites list.
        mFacts = FactsManager.getInstance().getFavorites();
        return new SubcategoryListFactsSlidePagerAdapter(getFragmentManager());
    }
}
