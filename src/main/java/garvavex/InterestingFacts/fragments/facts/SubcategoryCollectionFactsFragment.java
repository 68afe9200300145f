/*
 * A pager over the fact ids of one subcategory, looked up from the CATEGORY_ID argument and
 * optionally limited to unread facts. The pager is made endless by wrapping each pager position
 * around DEFAULT_VIEWPAGER_POSITION into a list index. Both the adapter and pageChanged use that
 * same mapping, so the header matches the page shown.
 */
package garvavex.InterestingFacts.fragments.facts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.util.Log;

import garvavex.InterestingFacts.R;
import garvavex.InterestingFacts.data.FactsManager;

import java.util.List;

public class SubcategoryCollectionFactsFragment extends BaseFactsFragment {

    /**
     * Stays null until getAdapter loads it; the hooks run after that in onActivityCreated.
     */
    List<Integer> mFacts;
    /**
     * Marker index for an empty list; it is also passed on as the fact id, so the page shows no
     * text.
     */
    final int NO_FACTS = -10000000;

    @Override
    String getTitle() {
        Bundle args = getArguments();
        int categoryId = args.getInt(getResources().getString(R.string.CATEGORY_ID));

        return FactsManager.getInstance().getSubcategoryById(categoryId).getName();
    }

    @Override
    void pageChanged(int position) {
        // Positions count from 1 in the header, e.g. index 0 of 5 shows 1/5.
        int rightPosition = getRightPosition(position);
        if (rightPosition >= 0) {
            setFactInfo(mFacts.get(rightPosition),
                    rightPosition + 1, mFacts.size());
        }
    }

    @Override
    boolean disablePaging() {
        return (mFacts.size() == 1);
    }

    @Override
    boolean showNoFactsText() {
        return (mFacts != null && mFacts.size() == 0);
    }

    /**
     * With 3 facts, position 19999 gives -1, then 2; position 20005 gives 5 % 3 = 2; position
     * 19995 gives -5 % 3 = -2, then 1.
     */
    int getRightPosition(int position) {
        int index = position - DEFAULT_VIEWPAGER_POSITION;

        int factsCount = mFacts.size();
        // if there is no facts at all
        if (factsCount == 0)
            return NO_FACTS;

        if (Math.abs(index) >= factsCount)
            index = index % factsCount;

        if (index < 0)
            index = index + mFacts.size();

        return index;
    }

    @Override
    FragmentStatePagerAdapter getAdapter() {
        Bundle args = getArguments();
        int categoryId = args.getInt(getResources().getString(R.string.CATEGORY_ID));
        // This keeps the fact list, so the pager shows only unread facts when that setting is on.
        mFacts = FactsManager.getInstance().getFactsIdsBySubcategoryId(categoryId, mShowOnlyUnread);
        return new SubcategoryListFactsSlidePagerAdapter(getFragmentManager());
    }

    protected class SubcategoryListFactsSlidePagerAdapter extends FragmentStatePagerAdapter {

        public SubcategoryListFactsSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            int rightPosition = getRightPosition(position);
            Log.d("TAG", "getItem = " + Integer.toString(rightPosition));
            // Each page receives the fact id at the wrapped index, or NO_FACTS when the list is
            // empty.
            return FactsSlidePageFragment.create(rightPosition == NO_FACTS ? NO_FACTS : mFacts.get(rightPosition));
        }
    }
}
