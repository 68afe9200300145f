/*
 * Checks MainActivity end to end through AppHarness. It covers the background load on a cold start
 * and the toast when that load fails. It covers the drawer rows with their screens, titles and
 * highlight, and the wait toast while facts load. It also checks how the billing answer decides
 * the banner and the day theme. Cold-start tests call forgetFacts and build the activity
 * themselves, because start() would load the facts first.
 */
package garvavex.InterestingFacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import garvavex.InterestingFacts.data.FactsManager;
import garvavex.InterestingFacts.fragments.AboutFragment;
import garvavex.InterestingFacts.fragments.FavoritesFragment;
import garvavex.InterestingFacts.fragments.SettingsFragment;
import garvavex.InterestingFacts.fragments.StatisticsFragment;
import garvavex.InterestingFacts.fragments.SupportFragment;
import garvavex.InterestingFacts.fragments.categories.CategoriesFragment;
import garvavex.InterestingFacts.fragments.facts.RandomFactsFragment;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppHarness {

    @Test
    public void firstStartLoadsFactsInBackgroundThenOpensRandomFacts() throws Exception {
        forgetFacts();
        // Only create() runs here, so the visible loading layout and the empty content frame can
        // be checked before start and resume let the load finish.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        assertEquals(View.VISIBLE, visibility(R.id.loading_layout));
        assertNull(shown());

        controller.start().resume().visible();

        waitUntil(() -> shown() != null);
        assertEquals(View.INVISIBLE, visibility(R.id.loading_layout));
        assertTrue(shown() instanceof RandomFactsFragment);
        assertEquals("Random facts", title());
        // 20 is the number of facts in the test databases, the sum of the 7, 5 and 8 per category
        // that ScreensTest shows.
        assertEquals(20, FactsManager.getInstance().getFactsCount(false));
    }

    @Test
    public void failedFirstLoadTellsTheUser() throws Exception {
        // Writing a factsInfo.db at version 1 ahead of the first load is what makes the load fail
        // here. The test then expects the failure toast and a hidden loading layout.
        SQLiteDatabase state = app.openOrCreateDatabase("factsInfo.db", 0, null);
        state.setVersion(1);
        state.close();
        forgetFacts();
        startActivity();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The facts could not be loaded", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, visibility(R.id.loading_layout));
    }

    @Test
    public void drawerRowsOpenTheirScreensWithTitlesAndHighlight() {
        start();
        Class<?>[] screens = {RandomFactsFragment.class, CategoriesFragment.class, FavoritesFragment.class,
                StatisticsFragment.class, SettingsFragment.class, AboutFragment.class};
        String[] titles = {"Random facts", "Categories", "Favorites", "Statistics", "Settings", "About"};
        ListView list = (ListView) activity.findViewById(R.id.left_drawer);
        // A row counts as highlighted only when its wrapper's background is a ColorDrawable of
        // navdrw_item_focused. The inner loop requires exactly the chosen row to be highlighted
        // after each choice.
        int focused = activity.getResources().getColor(R.color.navdrw_item_focused);
        for (int row = 0; row < screens.length; row++) {
            chooseRow(R.id.left_drawer, row);
            assertSame(screens[row], shown().getClass());
            assertEquals(titles[row], title());
            for (int i = 0; i < list.getChildCount(); i++) {
                View wrapper = list.getChildAt(i).findViewById(R.id.navigation_item_wrapper);
                boolean highlighted = wrapper.getBackground() instanceof ColorDrawable
                        && ((ColorDrawable) wrapper.getBackground()).getColor() == focused;
                assertEquals(i == row, highlighted);
            }
        }

        // The support row lives in its own list, support_project. Choosing it must clear the main
        // list's highlight, which is checked on row 0.
        chooseRow(R.id.support_project, 0);
        assertTrue(shown() instanceof SupportFragment);
        assertEquals("Support the project", title());
        assertFalse(list.getChildAt(0).findViewById(R.id.navigation_item_wrapper).getBackground() instanceof ColorDrawable);
    }

    @Test
    public void rowChosenWhileLoadingAsksToWait() throws Exception {
        start();
        // mLoading is set by reflection so the app sees a load in progress. Choosing Statistics
        // must then toast and keep Random facts. The finally block clears the flag because
        // FactsManager is a singleton that outlives the test.
        Field loading = FactsManager.class.getDeclaredField("mLoading");
        loading.setAccessible(true);
        loading.set(FactsManager.getInstance(), true);
        try {
            chooseRow(R.id.left_drawer, 3);
        } finally {
            loading.set(FactsManager.getInstance(), false);
        }
        assertEquals("Please wait, the facts are loading", ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof RandomFactsFragment);
    }

    @Test
    public void bannerShowsAndDayThemeStaysOffWhileNothingIsPaid() {
        SettingsManager.getInstance().setDayThemeEnabled(true);
        start();
        // The app turns the stored day theme off only once billing answers that nothing is paid.
        // That answer arrives later, so the test waits for it.
        waitUntil(() -> !SettingsManager.getInstance().getDayThemeEnabled());
        assertFalse(SettingsManager.getInstance().getDayThemeEnabled());

        chooseRow(R.id.left_drawer, 0);
        View banner = activity.findViewById(R.id.admob);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Ad", ((TextView) ((ViewGroup) banner).getChildAt(0)).getText().toString());
    }

    @Test
    public void dayThemeLeftAsItWasWithoutBillingHidesTheBanner() {
        // With no service bound for billing, no answer ever comes: the stored day theme stays on
        // and the ad container gets no child.
        shadowOf(app).setComponentNameAndServiceForBindService(null, null);
        SettingsManager.getInstance().setDayThemeEnabled(true);
        start();
        run(1000);
        assertTrue(SettingsManager.getInstance().getDayThemeEnabled());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.admob)).getChildCount());
    }
}
