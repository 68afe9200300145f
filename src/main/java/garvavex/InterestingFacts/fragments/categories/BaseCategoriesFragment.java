/*
 * Base list screen for categories: subclasses supply the items, the action bar title and the click
 * handling by overriding getCategoriesList, getTitle and setListOnClickListener. onCreateView
 * inflates the layout, reads the show-only-unread setting and finds the ListView.
 * onActivityCreated then fills the adapter, sets the title and calls the click hook. The adapter
 * picks each row's layout from its position and shows a fact count that depends on the setting.
 */
package garvavex.InterestingFacts.fragments.categories;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import garvavex.InterestingFacts.R;
import garvavex.InterestingFacts.SettingsManager;
import garvavex.InterestingFacts.data.ICategory;
import garvavex.InterestingFacts.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class BaseCategoriesFragment extends BaseFragment {

    /**
     * Built in onActivityCreated over the same list object as mCategories.
     */
    protected CategoriesListAdapter mAdapter;

    protected List<ICategory> mCategories;

    protected ListView mCategoriesListView;
    protected ProgressBar mProgressBar;

    protected FragmentActivity mContext;

    /**
     * Read once in onCreateView; the adapter uses it both for the count it shows and for the count
     * background.
     */
    boolean mShowOnlyUnread;

    /**
     * Default is an empty list, so the base class alone shows no rows.
     */
    List<ICategory> getCategoriesList() {
        return new ArrayList<ICategory>();
    }

    String getTitle() {
        return "Test";
    }

    /**
     * Hook called last in onActivityCreated, after the adapter is set; empty here.
     */
    public void setListOnClickListener() {
    }

    @Override
    public void onAttach(Activity activity) {
        // Set before super.onAttach; subclasses use it to reach the support FragmentManager.
        mContext = (SherlockFragmentActivity)activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_categories, container, false);

        // The setting and the ListView are read only when checkIsReloading() returns false.
        if (!checkIsReloading()) {
            mShowOnlyUnread = SettingsManager.getInstance().getShowOnlyUnread();

            mCategoriesListView = (ListView)rootView.findViewById(R.id.categories);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The ListView found in onCreateView must exist here, as the adapter is set on it.
        if (!isReloading()) {
            mCategories = getCategoriesList();
            mAdapter = new CategoriesListAdapter(getSherlockActivity(), R.layout.item_categories_top, mCategories);
            mCategoriesListView.setAdapter(mAdapter);

            getSherlockActivity().getSupportActionBar().setTitle(getTitle());

            setListOnClickListener();
        }
    }

    public class CategoriesListAdapter extends ArrayAdapter<ICategory> {

        /**
         * Same list passed in by the fragment; getView reads its size and items.
         */
        List<ICategory> mCategories;

        private CategoriesListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        public CategoriesListAdapter(Context context, int resource, List<ICategory> items) {
            super(context, resource, items);
            mCategories = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());

            // The layout depends on the row's place in the list: with three items, position 0 is
            // top, 1 is middle and 2 is bottom, while a list of one item uses the single layout.
            if (mCategories.size() > 1) {

                if (position == 0) {
                    view = layoutInflater.inflate(R.layout.item_categories_top, null);
                } else {
                    if (position == (mCategories.size() - 1)) {
                        view = layoutInflater.inflate(R.layout.item_categories_bottom, null);
                    } else {
                        view = layoutInflater.inflate(R.layout.item_categories_middle, null);
                    }
                }
            } else {
                if (mCategories.size() == 1) {
                    view = layoutInflater.inflate(R.layout.item_categories_single, null);
                }
            }

            final ICategory category = mCategories.get(position);

            final TextView name = (TextView)view.findViewById(R.id.category_name);
            final TextView factsCount = (TextView)view.findViewById(R.id.category_facts_count);

            name.setText(category.getName());
            // The count comes from the item with the unread flag, turned into text with
            // Integer.toString.
            factsCount.setText(Integer.toString(category.getFactsCount(mShowOnlyUnread)));

            if (mShowOnlyUnread) {
                final RelativeLayout factsCountBg = (RelativeLayout) view.findViewById(R.id.categories_facts_count_bg);
                // setBackground exists from API 16 (JELLY_BEAN); older versions use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    factsCountBg.setBackground(getResources().getDrawable(R.drawable.facts_countdown_bg));
                } else {
                    factsCountBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.facts_countdown_bg));
                }
            }

            return view;
        }
    }

}
