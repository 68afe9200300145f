/*
 * Wraps one Localytics session. OnCreate creates, opens and uploads it, and the activity calls
 * onResume and onPause to reopen and attach it, or detach and close it, uploading each time. Both
 * TagEvent overloads record an event and discard any exception, including the one thrown when
 * OnCreate has not yet created the session.
 */
package garvavex.InterestingFacts;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.localytics.android.LocalyticsAmpSession;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsWrapper {

	private LocalyticsAmpSession mLocalyticsSession;

	public void OnCreate(Context context) {
		mLocalyticsSession = new LocalyticsAmpSession(context);
		mLocalyticsSession.open();
		mLocalyticsSession.upload();
	}

	public void onResume(FragmentActivity fragmentActivity) {
		mLocalyticsSession.open(); // open the session
		mLocalyticsSession.upload(); // upload any data
		mLocalyticsSession.attach(fragmentActivity);
	}

	public void onPause() {
		mLocalyticsSession.detach();
		mLocalyticsSession.close();
		mLocalyticsSession.upload();
	}

	public void TagEvent(String eventName) {
		try {
			mLocalyticsSession.tagEvent(eventName);
		} catch (Exception e) {
		}
	}

	public void TagEvent(String eventName, String attributeName, String attributeValue) {
		try {
			// The attribute map holds the single name/value pair passed in.
			Map<String, String> attributes = new HashMap<String, String>();
			attributes.put(attributeName, attributeValue);
			mLocalyticsSession.tagEvent(eventName, attributes);
		} catch (Exception e) {
		}
	}
}
