/*
 * Builds a two-row settings list from SettingsManager's current values, show only unread and mark
 * as read on open, and displays each row as a checkable text in a custom font. A tap toggles the
 * row and writes the new state straight back to SettingsManager. Rows are told apart by their
 * displayed text, so the row label and the comparison in the click handler must use the same
 * string resource.
 */
package garvavex.InterestingFacts.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;

import garvavex.InterestingFacts.R;
import garvavex.InterestingFacts.SettingsManager;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends SherlockFragment {

    ListView mListViewSettings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        getActivity().setTitle(getResources().getString(R.string.title_settings));

        List<SettingsItem> settingsList = new ArrayList<SettingsItem>();
        // Each SettingsItem holds a snapshot of the value taken here and is not updated when a row
        // is tapped.
        settingsList.add(new SettingsItem(getResources().getString(R.string.settings_show_only_unread), SettingsManager.getInstance().getShowOnlyUnread()));
        settingsList.add(new SettingsItem(getResources().getString(R.string.settings_automatically_mark), SettingsManager.getInstance().getMarkAsReadOnOpen()));

        mListViewSettings = (ListView) rootView.findViewById(R.id.listview_settings);
        mListViewSettings.setAdapter(new SettingsListAdapter(getSherlockActivity(), R.layout.item_settings, settingsList));

        return rootView;
    }

    public class SettingsListAdapter extends ArrayAdapter<SettingsItem> {

        List<SettingsItem> mSettingsItems;
        Typeface mTypeFace;

        public SettingsListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            // The font is loaded from assets each time an adapter is built, through the enclosing
            // fragment's activity.
            mTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Bitter-Regular.otf");
        }

        public SettingsListAdapter(Context context, int resource, List<SettingsItem> settingsItems) {
            super(context, resource, settingsItems);
            mSettingsItems = settingsItems;
            mTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Bitter-Regular.otf");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused; text, check state, font and listener are all reset
            // below, so no state carries over from another position.
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.item_settings, null);
            }

            SettingsItem settingsItem = mSettingsItems.get(position);
            CheckedTextView text = (CheckedTextView) view.findViewById(android.R.id.text1);
            text.setText(settingsItem.getName());
            text.setChecked(settingsItem.getChecked());
            text.setTypeface(mTypeFace);

            // A new listener replaces the previous one each time the row is bound.
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckedTextView checkedTextView = (CheckedTextView) v;
                    checkedTextView.toggle();
                    // Any row whose text is not the show only unread label is treated as the
                    // mark-on-open setting.
                    if (getResources().getString(R.string.settings_show_only_unread).contentEquals(checkedTextView.getText())) {
                        SettingsManager.getInstance().setShowOnlyUnread(checkedTextView.isChecked());
                    } else {
                        SettingsManager.getInstance().setMarkOnOpen(checkedTextView.isChecked());
                    }
                }
            });

            return view;
        }
    }

    /**
     * Holds a row label and its initial checked state.
     */
    public class SettingsItem {
        String mName;
        boolean mChecked;

        public SettingsItem(String name, boolean checked) {
            mName = name;
            mChecked = checked;
        }

        public String getName() {
            return mName;
        }

        public boolean getChecked() {
            return mChecked;
        }
    }

}
