package garvavex.InterestingFacts.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import garvavex.InterestingFacts.MyApplication;
import garvavex.InterestingFacts.R;

/**
 * Shows the app's name, version and purpose, with buttons to rate the app and to support it.
 */
public class AboutFragment extends SherlockFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);

        // If the package lookup throws NameNotFoundException, the version view keeps whatever text
        // the layout gave it.
        try {
            String version = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
            ((TextView) rootView.findViewById(R.id.about_version))
                    .setText(getResources().getString(R.string.about_version, version));
        } catch (PackageManager.NameNotFoundException e) {
        }

        rootView.findViewById(R.id.about_rate_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.get().LocalyticsWrapper.TagEvent(MyApplication.EVENT_RATE_US);
                // Like the rate dialog, a device without a market app just does nothing.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getActivity().getPackageName())));
                } catch (Exception e) {
                }
            }
        });

        rootView.findViewById(R.id.about_support_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.get().LocalyticsWrapper.TagEvent(MyApplication.EVENT_SUPPORT_US);
                // The transaction is added to the back stack, so Back pops SupportFragment and
                // shows this screen again rather than leaving the frame.
                getSherlockActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, new SupportFragment())
                        .addToBackStack(null)
                        .commit();
            }
        });

        return rootView;
    }
}
