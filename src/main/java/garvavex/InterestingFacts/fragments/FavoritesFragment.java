/*
 * Shows the user's favourite facts as a list of fact ids, each resolved through FactsManager to
 * its category name and text. Tapping a row opens FavoritesFactsFragment in the content frame,
 * passes the tapped position under the default fact index key, and adds the change to the back
 * stack. While data is reloading only the bare layout is returned. When there are no favourites,
 * the list is hidden and a placeholder text is shown.
 */
package garvavex.InterestingFacts.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import garvavex.InterestingFacts.R;
import garvavex.InterestingFacts.data.Fact;
import garvavex.InterestingFacts.data.FactsManager;
import garvavex.InterestingFacts.fragments.facts.FavoritesFactsFragment;

import java.util.List;

public class FavoritesFragment extends BaseFragment {
	Context mContext;
	List<Integer> mFavoritesFacts;
	ListView mFavoritesListView;
	TextView mNoFacts;

	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException unless the host activity is a
		// SherlockFragmentActivity.
		mContext = (SherlockFragmentActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_favorites, container, false);
		// Skipped while reloading, because BaseFragment will remove this fragment on resume.
		if (!isReloading()) {
			getActivity().setTitle(getResources().getString(R.string.title_favorites));

			mNoFacts = (TextView) rootView.findViewById(R.id.no_facts_in_favourites);

			mFavoritesListView = (ListView) rootView.findViewById(R.id.list_favorites);
			mFavoritesListView.setAdapter(new FavoritesListAdapter(
					getSherlockActivity(), R.layout.item_favorites,
					FactsManager.getInstance().getFavorites()));

			mFavoritesListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {

							SherlockFragment fr = new FavoritesFactsFragment();
							FragmentManager fm = getSherlockActivity()
									.getSupportFragmentManager();
							FragmentTransaction ft = fm.beginTransaction();
							ft.replace(R.id.content_frame, fr);
							ft.addToBackStack(null);
							Bundle args = new Bundle();
							// The list position is passed, not the fact id.
							args.putInt(getResources().getString(R.string.DEFAULT_FACT_INDEX), position);
							fr.setArguments(args);

							ft.commit();
						}
					});

			// An empty list is hidden with INVISIBLE, so it still takes up its space in the
			// layout.
			if (FactsManager.getInstance().getFavorites().size() == 0) {
				mFavoritesListView.setVisibility(View.INVISIBLE);
				mNoFacts.setVisibility(View.VISIBLE);
			}

		}
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Adapter over fact ids. The top, bottom and middle rows use different layouts, and
	 * convertView is not reused, so every call inflates a new row.
	 */
	public class FavoritesListAdapter extends ArrayAdapter<Integer> {

		List<Integer> mFactsFavorites;

		public FavoritesListAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		public FavoritesListAdapter(Context context, int resource,
				List<Integer> favoritesFacts) {
			super(context, resource, favoritesFacts);
			mFactsFavorites = favoritesFacts;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getContext());

			View v;

			// With a single favourite, position 0 matches the first branch and gets the top
			// layout, not the bottom one.
			if (position == 0)
				v = inflater.inflate(R.layout.item_favorites_top, null);
			else if (position == (mFactsFavorites.size() - 1))
				v = inflater.inflate(R.layout.item_favorites_bottom, null);
			else
				v = inflater.inflate(R.layout.item_favorites, null);

			// Requires that the id resolves to a fact and its category id to a category, since
			// both lookup results are used directly.
			Fact fact = FactsManager.getInstance().getFactById(
					mFactsFavorites.get(position));
			TextView category = (TextView) v
					.findViewById(R.id.favorite_category);

			TextView text = (TextView) v
					.findViewById(R.id.favorite_fact_text);
			category.setText(FactsManager.getInstance().getCategoryById(
					fact.getCategoryId()).getName());
			text.setText(fact.getText());
			return v;
		}
	}
}
