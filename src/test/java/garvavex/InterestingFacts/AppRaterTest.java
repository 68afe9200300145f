/*
 * Calls AppRater.app_launched directly on a started MainActivity and reads the results back from
 * the apprater_new preferences. One test checks that the dialog first shows at the 30th counted
 * launch and that Remind later resets the count. The other checks that a dismissed dialog returns
 * on the next launch, and that No thanks ends both the dialog and the counting.
 */
package garvavex.InterestingFacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AppRaterTest extends AppHarness {

    private SharedPreferences prefs() {
        return app.getSharedPreferences("apprater_new", Context.MODE_PRIVATE);
    }

    /** Counts launches up to the given one; returns whether the rate dialog was showing before it. */
    private boolean launchUntil(long launch) {
        boolean shownBefore = false;
        // The count is read before each call, so the returned flag covers only the launches below
        // the target; the dialog for the target launch itself is left for dialog() to check.
        while (prefs().getLong("launch_count", 0) < launch) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            shownBefore |= dialog != null && dialog.isShowing();
            AppRater.app_launched(activity);
        }
        return shownBefore;
    }

    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    @Test
    public void showsOnThirtiethLaunchAndRemindLaterRestartsTheCount() {
        start();
        // Starting the activity has already counted at least one launch, so launchUntil only adds
        // the rest.
        assertTrue(prefs().getLong("launch_count", 0) >= 1);
        assertFalse(launchUntil(30));
        dialog().findViewById(R.id.button_remind_later).performClick();
        assertEquals(0, prefs().getLong("launch_count", 0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(launchUntil(30));
        dialog();
    }

    @Test
    public void dismissedDialogReturnsOnTheNextLaunchUntilNoThanks() {
        start();
        long firstLaunch = prefs().getLong("date_firstlaunch", 0);
        launchUntil(30);
        dialog().dismiss();
        AppRater.app_launched(activity);
        dialog().findViewById(R.id.button_no_thanks).performClick();
        assertTrue(prefs().getBoolean("dontshowagain", false));

        for (int i = 0; i < 40; i++) {
            AppRater.app_launched(activity);
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The 30 launches plus the one after the dismissal make 31; the 40 launches after No
        // thanks add nothing, and the first-launch date is unchanged.
        assertEquals(31, prefs().getLong("launch_count", 0));
        assertEquals(firstLaunch, prefs().getLong("date_firstlaunch", 0));
    }
}
