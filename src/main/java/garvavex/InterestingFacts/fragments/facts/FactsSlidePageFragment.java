/*
 * One pager page that shows the text of a single fact. The fact id goes into the arguments through
 * create, so a page that FragmentStatePagerAdapter rebuilds keeps its id. onCreate reads the id
 * back and onCreateView looks the fact up; a null result or an exception leaves the text view as
 * inflated.
 */
package garvavex.InterestingFacts.fragments.facts;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import garvavex.InterestingFacts.R;
import garvavex.InterestingFacts.data.Fact;
import garvavex.InterestingFacts.data.FactsManager;

public class FactsSlidePageFragment extends SherlockFragment {

    public static final String ARG_FACT_ID = "factId";

    private int mFactId;

    /**
     * The only setup path used by the adapters: the id must be in the arguments, because onCreate
     * reads it without a fallback.
     */
    public static FactsSlidePageFragment create(int factId) {
        FactsSlidePageFragment fragment = new FactsSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_FACT_ID, factId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This can receive NO_FACTS from the subcategory adapter when its list is empty;
        // onCreateView then shows no text.
        mFactId = getArguments().getInt(ARG_FACT_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_fact_slide_page, container, false);
        // try retrieving the fact; a failure is only logged
        try {
            Fact fact = FactsManager.getInstance().getFactById(mFactId);

            if (fact != null) {
                ((TextView) rootView.findViewById(R.id.fact_text)).setText(fact.getText());
            }
        }
        catch (Exception e) {
            Log.d("TAG", "FactsSlidePageFragment no fact");
        }
        return rootView;
    }

    /**
     * Gives the id this page was created with.
     */
    public int getFactId() {
        return mFactId;
    }
}
