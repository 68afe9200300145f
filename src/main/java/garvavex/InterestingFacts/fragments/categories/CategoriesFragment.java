/*
 * Fills BaseCategoriesFragment's list with FactsManager's top-level categories under the
 * Categories title. A tap pushes a SubcategoriesFragment for the tapped category.
 * mCategoriesListView, mCategories and mContext come from the base class. The tapped row's
 * position indexes mCategories directly, so the list must show mCategories in that same order.
 */
package garvavex.InterestingFacts.fragments.categories;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockFragment;

import garvavex.InterestingFacts.R;
import garvavex.InterestingFacts.data.FactsManager;
import garvavex.InterestingFacts.data.ICategory;

import java.util.List;

/**
 * Lists all categories. Tapping one opens its subcategories under the CATEGORY_ID key.
 */
public class CategoriesFragment extends BaseCategoriesFragment {

    @Override
    List<ICategory> getCategoriesList() {
        return FactsManager.getInstance().getCategoriesList();
    }

    @Override
    String getTitle() {
        return getResources().getString(R.string.navigation_categories);
    }

    @Override
    public void setListOnClickListener() {
        mCategoriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SherlockFragment subcategoriesFragment = new SubcategoriesFragment();

                Bundle args = new Bundle();
                // The argument key is the CATEGORY_ID string resource, so the fragment that reads
                // it must look it up by that same resource.
                args.putInt(getResources().getString(R.string.CATEGORY_ID), mCategories.get(position).getId());
                subcategoriesFragment.setArguments(args);

                FragmentTransaction transaction = mContext.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, subcategoriesFragment);
                // Replace plus the back stack entry lets Back return to the category list.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }
}
