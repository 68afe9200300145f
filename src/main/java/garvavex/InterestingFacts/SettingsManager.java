/*
 * Stores three boolean user settings in a private SharedPreferences file named "prefs": show only
 * unread facts, mark a fact read when it is opened, and day theme. One shared instance comes from
 * getInstance through a holder class. init must receive a Context before any getter or setter
 * runs, because both paths use that context to open the preferences file if needed. Each setter
 * goes through setBoolPreference, and each getter goes through getBoolPreference with its own
 * default.
 */
package garvavex.InterestingFacts;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsManager {

    private Context mContext;
    /**
     * Defaults used when nothing is stored yet: show only unread and mark on open are true, day
     * theme is false.
     */
    private final boolean DEFAULT_SHOW_ONLY_UNREAD = true;
    private final boolean DEFAULT_MARK_AS_READ_ON_OPEN = true;
    private final boolean DEFAULT_ENABLE_DAY_THEME = false;
    private SharedPreferences sharedPreferences;
    /**
     * These key strings are what gets persisted. If one is renamed, values stored under the old
     * key are no longer found, and the getter falls back to its default.
     */
    private final String PREFERENCE_SHOW_ONLY_UNREAD = "show_unread";
    private final String PREFERENCE_MARK_AS_READ_ON_OPEN = "mark";
    private final String PREFERENCE_THEME = "theme";

    public static SettingsManager getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    /**
     * The JVM initializes this holder only on the first getInstance call, and class initialization
     * is thread-safe. So exactly one SettingsManager is created, with no explicit locking.
     */
    public static class SingletonHolder {
        public static final SettingsManager HOLDER_INSTANCE = new SettingsManager();
    }

    /**
     * Must run first. The stored context lets the two helpers below reopen the preferences file,
     * and they dereference it, so a manager that was never initialized throws on first use.
     */
    public void init(Context context) {
        sharedPreferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        mContext = context;
    }

    public void setShowOnlyUnread(boolean showOnlyUnread) {
        setBoolPreference(PREFERENCE_SHOW_ONLY_UNREAD, showOnlyUnread);
    }

    public void setMarkOnOpen(boolean markonOpen) {
        setBoolPreference(PREFERENCE_MARK_AS_READ_ON_OPEN, markonOpen);
    }

    public void setDayThemeEnabled(boolean enabled) {
        setBoolPreference(PREFERENCE_THEME, enabled);
    }

    public boolean getShowOnlyUnread() {
        return getBoolPreference(PREFERENCE_SHOW_ONLY_UNREAD, DEFAULT_SHOW_ONLY_UNREAD);
    }

    public boolean getMarkAsReadOnOpen() {
        return getBoolPreference(PREFERENCE_MARK_AS_READ_ON_OPEN, DEFAULT_MARK_AS_READ_ON_OPEN);
    }

    public boolean getDayThemeEnabled() {
        return getBoolPreference(PREFERENCE_THEME, DEFAULT_ENABLE_DAY_THEME);
    }

    /**
     * commit() writes synchronously before returning, so getBoolPreference sees the new value at
     * once. The cost is that the calling thread waits on the disk write.
     */
    protected void setBoolPreference(String preferenceName, boolean value) {
        if (sharedPreferences == null) {
            sharedPreferences = mContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(preferenceName, value);
        editor.commit();
    }

    protected boolean getBoolPreference(String preferenceName, boolean defaultvalue) {
        if (sharedPreferences == null) {
            sharedPreferences = mContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        }
        return sharedPreferences.getBoolean(preferenceName, defaultvalue);
    }
}
