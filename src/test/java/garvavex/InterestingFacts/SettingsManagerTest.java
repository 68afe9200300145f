/*
 * Checks SettingsManager's defaults: show only unread on, mark on open on, day theme off. It then
 * checks that each setter writes through to the prefs file and that a later init reads the values
 * back. AppHarness.bindBilling has already called init before the test body runs.
 */
package garvavex.InterestingFacts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;

public class SettingsManagerTest extends AppHarness {

    @Test
    public void defaultsThenStoredValues() {
        SettingsManager settings = SettingsManager.getInstance();
        assertTrue(settings.getShowOnlyUnread());
        assertTrue(settings.getMarkAsReadOnOpen());
        assertFalse(settings.getDayThemeEnabled());

        settings.setShowOnlyUnread(false);
        settings.setMarkOnOpen(false);
        settings.setDayThemeEnabled(true);
        assertFalse(app.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("show_unread", true));
        settings.init(app);
        assertFalse(settings.getShowOnlyUnread());
        assertFalse(settings.getMarkAsReadOnOpen());
        assertTrue(settings.getDayThemeEnabled());
    }
}
