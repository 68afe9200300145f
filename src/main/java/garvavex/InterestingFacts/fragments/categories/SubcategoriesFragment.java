/*
 * Lists the subcategories of the category whose id is stored in the fragment arguments under the
 * CATEGORY_ID string key, and uses that category's name as the title. Tapping a row replaces the
 * content frame with a SubcategoryCollectionFactsFragment for that subcategory and adds a back
 * stack entry.
 */
package garvavex.InterestingFacts.fragments.categories;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockFragment;

import garvavex.InterestingFacts.R;
import garvavex.InterestingFacts.data.FactsManager;
import garvavex.InterestingFacts.data.ICategory;
import garvavex.InterestingFacts.fragments.facts.SubcategoryCollectionFactsFragment;

import java.util.List;

public class SubcategoriesFragment  extends BaseCategoriesFragment {

    @Override
    List<ICategory> getCategoriesList() {
        final Bundle args = getArguments();
        // Arguments must be set before the fragment is created, since both this method and
        // getTitle read the id from them.
        final int categoryId = args.getInt(getResources().getString(R.string.CATEGORY_ID));

        return FactsManager.getInstance().getSubcategoriesListByCategoryId(categoryId);
    }

    @Override
    String getTitle() {
        final Bundle args = getArguments();
        final int categoryId = args.getInt(getResources().getString(R.string.CATEGORY_ID));
        return FactsManager.getInstance().getCategoryById(categoryId).getName();
    }

    @Override
    public void setListOnClickListener() {
        mCategoriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SherlockFragment factsFragment = new SubcategoryCollectionFactsFragment();

                FragmentManager fragmentManager = mContext.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                // The back stack entry lets Back return to this list.
                transaction.replace(R.id.content_frame, factsFragment);
                transaction.addToBackStack(null);

                Bundle args = new Bundle();
                // The position indexes mCategories, the same list the adapter shows, so the id is
                // the id of the tapped subcategory.
                args.putInt(getResources().getString(R.string.CATEGORY_ID),mCategories.get(position).getId());
                factsFragment.setArguments(args);

                transaction.commit();
            }
        });
    }
}
