/*
 * Draws a pie chart of read versus unread facts from FactsManager counts once the activity exists,
 * and skips all of it while data is reloading. Slice 0 is read facts and slice 1 is unread. A tap
 * shows a toast with that slice's count and percentage, and a tap reported as index -1 shows the
 * total. The centre of the chart shows the read count over the total.
 */
package garvavex.InterestingFacts.fragments;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;

import garvavex.InterestingFacts.R;
import garvavex.InterestingFacts.data.FactsManager;

import java.text.DecimalFormat;

public class StatisticsFragment extends BaseFragment {

	PieGraph mPieGraph;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_statistics, container, false);

		mPieGraph = (PieGraph) v.findViewById(R.id.piegraph);
		return v;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (!isReloading()) {
			Resources res = getResources();
			PieSlice slice = new PieSlice();

			// The false argument counts every fact and true counts only unread ones, so read facts
			// are the difference: 120 total and 45 unread give 75 read.
			final int allFactsCount = FactsManager.getInstance().getFactsCount(false);
			final int unreadFactsCount = FactsManager.getInstance().getFactsCount(true);
			final int readFactsCount = allFactsCount - unreadFactsCount;

			slice.setColor(res.getColor(R.color.statistiics_facts_read));
			slice.setValue(readFactsCount);
			mPieGraph.addSlice(slice);
			// A fresh slice object is created for the second value, because the first one has
			// already been added to the graph.
			slice = new PieSlice();

			slice.setColor(res.getColor(R.color.statistiics_facts_unread));
			slice.setValue(unreadFactsCount);
			mPieGraph.addSlice(slice);

			mPieGraph.setOnSliceClickedListener(new PieGraph.OnSliceClickedListener() {
				@Override
				public void onClick(int index) {
					String factCount = "";
					// Percentages are shown with two decimals, so 75 of 120 gives 62.50%. Any
					// index other than -1, 0 or 1 leaves the message empty.
					if (index == -1)
						factCount = Integer.toString(allFactsCount)
								+ " all facts!";
					else if (index == 0)
						factCount = Integer.toString(readFactsCount) + " ("
								+ new DecimalFormat("#0.00")
										.format((double) readFactsCount
												/ allFactsCount * 100) + "%) facts read!";
					else if (index == 1)
						factCount = Integer.toString(unreadFactsCount) + " ("
								+ new DecimalFormat("#0.00")
										.format((double) unreadFactsCount
												/ allFactsCount * 100)
								+ "%) facts unread!";

					Toast t = Toast.makeText(getActivity(), factCount,
							Toast.LENGTH_SHORT);
					t.show();
				}
			});

			mPieGraph.setTitleSize(getResources().getDimensionPixelSize(R.dimen.statistics_title_font_size));
			mPieGraph.setSubtitleSize(getResources().getDimensionPixelSize(R.dimen.statistics_subtitle_font_size));
			mPieGraph.setTitleText(Integer.toString(readFactsCount));
			mPieGraph.setSubtitleText("of " + Integer.toString(allFactsCount));
			mPieGraph.setTextPadding(getResources().getDimensionPixelSize(R.dimen.statistics_text_padding));
			Typeface tf = Typeface.createFromAsset(getSherlockActivity().getAssets(), "fonts/tahoma.ttf");
			mPieGraph.setTypeface(tf);
			mPieGraph.setPadding(2);
			mPieGraph.setInnerCircleRatio(205);
		}
	}
}
