/*
 * An endless pager in which each new page shows a random fact. mFacts maps pager positions to the
 * facts chosen for them, so pageChanged shows the header for the fact that the page displays.
 */
package garvavex.InterestingFacts.fragments.facts;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.util.Log;

import garvavex.InterestingFacts.R;
import garvavex.InterestingFacts.data.Fact;
import garvavex.InterestingFacts.data.FactsManager;

import java.util.HashMap;

public class RandomFactsFragment extends BaseFactsFragment {

    /**
     * Grows by one entry for each page created; a page that is created again gets a new random
     * fact, which overwrites its entry.
     */
    HashMap<Integer, Fact> mFacts = new HashMap<Integer, Fact>();

    @Override
    String getTitle() {
        return getResources().getString(R.string.title_random_facts);
    }

    @Override
    boolean disablePaging() {
        // if there is only one unread fact then disable paging
        return (FactsManager.getInstance().getFactsCount(true) == 1);
    }

    @Override
    void pageChanged(int position) {
        // The first selection of the centre page comes before getItem has built it, so a fact is
        // fetched here and stored for getItem to reuse.
        if (mFacts.size() == 0 && position == DEFAULT_VIEWPAGER_POSITION) {
            Fact fact = FactsManager.getInstance().getRandomFact();
            mFacts.put(position, fact);
        }

        if (mFacts.containsKey(position)) {
            Fact fact = mFacts.get(position);
            // Uses the fact id plus one as the shown number, e.g. id 41 shows 42 over the count
            // for the current unread setting.
            setFactInfo(fact.getId(), fact.getId() + 1,
                        FactsManager.getInstance().getFactsCount(mShowOnlyUnread));
        }
    }

    @Override
    FragmentStatePagerAdapter getAdapter() {
        return new RandomFactsSlidePagerAdapter(getFragmentManager());
    }

    private class RandomFactsSlidePagerAdapter extends FragmentStatePagerAdapter {

        public RandomFactsSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The pager is effectively endless, and POSITION_NONE makes the pager rebuild pages
            // whenever the data set is reported changed.
            return Integer.MAX_VALUE;
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }


        @Override
        public Fragment getItem(int position) {
            Log.d("TAG", "Fragment getItem");

            Fact fact;
            // in case the first page is initial, we have to previously retrieve some fact to show
            // in order to set fact statistics in the action bar
            if (mFacts.size() == 1 && position == DEFAULT_VIEWPAGER_POSITION) {
                fact =  mFacts.get(position);
            }
            else
                fact = FactsManager.getInstance().getRandomFact();

            // The chosen fact is recorded under its position before the page is built, so a later
            // pageChanged for that position finds it.
            mFacts.put(position, fact);
            return FactsSlidePageFragment.create(fact.getId());
        }
    }
}
