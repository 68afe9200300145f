package garvavex.InterestingFacts.share;

import android.content.Context;
import android.content.Intent;

/**
 * ActionBarSherlock's share provider, whose listener also learns which activity the user picked:
 * the intent it is handed names that activity under the "user_selected_activity" extra. The
 * history file and the start of the chosen activity are left to ActionBarSherlock.
 */
public class ShareActionProvider extends com.actionbarsherlock.widget.ShareActionProvider {

    public interface OnShareTargetSelectedListener {
        boolean onShareTargetSelected(ShareActionProvider source, Intent intent);
    }

    public ShareActionProvider(Context context) {
        super(context);
    }

    public void setOnShareTargetSelectedListener(final OnShareTargetSelectedListener listener) {
        super.setOnShareTargetSelectedListener(new com.actionbarsherlock.widget.ShareActionProvider.OnShareTargetSelectedListener() {
            @Override
            public boolean onShareTargetSelected(com.actionbarsherlock.widget.ShareActionProvider source, Intent intent) {
                intent.putExtra("user_selected_activity", intent.getComponent().flattenToString());
                return listener.onShareTargetSelected(ShareActionProvider.this, intent);
            }
        });
    }
}
