/*
 * Counts app launches in private shared preferences and shows a three-button rating dialog once
 * the count reaches the launch threshold. app_launched is the entry point: it bumps the counter,
 * records the first-launch time and may call showRateDialog, handing it the same uncommitted
 * editor it commits afterwards. The dialog's buttons later write through that editor: rating or
 * declining sets a flag that makes app_launched return at once from then on, while deferring
 * resets the counter so counting starts again.
 */
package garvavex.InterestingFacts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

public class AppRater {

    private final static String APP_TITLE = "Interesting facts";
    private final static String APP_PNAME = "garvavex.InterestingFacts";

    /**
     * Added to the first-launch time in milliseconds as it is; at zero the time test in
     * app_launched passes as long as the clock has not gone back since the first launch.
     */
    private final static int DAYS_UNTIL_PROMPT = 0;
    /**
     * At 30, the dialog first appears on the 30th counted launch and then on every later launch
     * until a button resets the count or sets the dontshowagain flag.
     */
    private final static int LAUNCHES_UNTIL_PROMPT = 30;

    public static void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater_new",
                Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        final SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero is the default when no time was stored, so the current time is saved only on the
        // first counted launch.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Prompt once enough launches have happened since the first launch
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            if (System.currentTimeMillis() >= date_firstLaunch + DAYS_UNTIL_PROMPT) {
                // The dialog gets the editor before it is committed; the commit below stores the
                // new count whether or not the dialog showed, and the button handlers commit again
                // later through the same editor.
                showRateDialog(mContext, editor);
            }
        }
        editor.commit();
    }

    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle("Rate " + APP_TITLE);
        MyApplication.get().LocalyticsWrapper.TagEvent(MyApplication.EVENT_RATE_US_DIALOG);

        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_rate_us, null);

        Button rateNowButton = (Button) view.findViewById(R.id.button_rate_now);
        Button remindLaterButton = (Button) view.findViewById(R.id.button_remind_later);
        Button noThanksButton = (Button) view.findViewById(R.id.button_no_thanks);

        rateNowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Any exception from tagging or from starting the store intent, such as no app
                // handling the market URI, is swallowed; the dialog then stays open and the flag
                // is not set.
                try {
                    MyApplication.get().LocalyticsWrapper.TagEvent(MyApplication.EVENT_RATE_US_DIALOG_RATE_NOW);
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + APP_PNAME)));
                    dialog.dismiss();
                    if (editor != null) {
                        editor.putBoolean("dontshowagain", true);
                        editor.commit();
                    }
                } catch (Exception e) {
                }
            }
        });

        remindLaterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With a threshold of 30, a count reset to zero brings the dialog back only after
                // 30 more launches; the dontshowagain flag stays unset.
                editor.putLong("launch_count", 0);
                editor.commit();
                dialog.dismiss();
                MyApplication.get().LocalyticsWrapper.TagEvent(MyApplication.EVENT_RATE_US_DIALOG_REMIND_LATER);
            }
        });

        noThanksButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editor != null) {
                    MyApplication.get().LocalyticsWrapper.TagEvent(MyApplication.EVENT_RATE_US_DIALOG_NO_THANKS);
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

}
