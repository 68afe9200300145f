/*
 * Walks each screen reached from the drawer and checks what it shows against the test databases.
 * It covers category rows with total or unread counts, and subcategories opening a numbered,
 * wrapping fact pager. It covers the empty-unread and empty-favourites states, and favourites
 * opening their pager at the tapped row. It also covers the statistics pie and its toasts, the
 * settings checkboxes and the About buttons. Tests that prepare facts call init, change flags,
 * then startActivity, so no second load runs in between.
 */
package garvavex.InterestingFacts.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.echo.holographlibrary.PieGraph;

import garvavex.InterestingFacts.AppHarness;
import garvavex.InterestingFacts.R;
import garvavex.InterestingFacts.SettingsManager;
import garvavex.InterestingFacts.data.FactsManager;
import garvavex.InterestingFacts.fragments.categories.SubcategoriesFragment;
import garvavex.InterestingFacts.fragments.facts.FavoritesFactsFragment;
import garvavex.InterestingFacts.fragments.facts.SubcategoryCollectionFactsFragment;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppHarness {

    /** Each row of a list on screen as its two texts, "name count". */
    private String rows(int listId, int nameId, int countId) {
        // Only rows currently laid out as list children are read; each entry ends with a
        // semicolon, for example "Nature 7;Space 5;Human body 8;".
        ListView list = (ListView) activity.findViewById(listId);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.append(((TextView) row.findViewById(nameId)).getText()).append(' ')
                    .append(((TextView) row.findViewById(countId)).getText()).append(';');
        }
        return rows.toString();
    }

    /**
     * Taps a row of a list already on screen, without opening the drawer, then runs the app for
     * half a second so the next fragment is shown.
     */
    private void chooseItem(int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        list.performItemClick(list.getChildAt(position), position, position);
        run(500);
    }

    @Test
    public void categoriesShowTotalsOrUnreadCounts() {
        SettingsManager.getInstance().setShowOnlyUnread(false);
        SettingsManager.getInstance().setMarkOnOpen(false);
        FactsManager.getInstance().init(app);
        // Facts 0 and 4 are in Nature, so Nature has 7 facts but only 5 unread. The first check
        // shows totals because show-only-unread is off.
        FactsManager.getInstance().setFactRead(0);
        FactsManager.getInstance().setFactRead(4);
        startActivity();
        chooseRow(R.id.left_drawer, 1);
        assertEquals("Categories", title());
        assertEquals("Nature 7;Space 5;Human body 8;", rows(R.id.categories, R.id.category_name, R.id.category_facts_count));

        SettingsManager.getInstance().setShowOnlyUnread(true);
        // Choosing the row again builds the list anew, so the changed setting is read.
        chooseRow(R.id.left_drawer, 1);
        assertEquals("Nature 5;Space 5;Human body 8;", rows(R.id.categories, R.id.category_name, R.id.category_facts_count));
    }

    @Test
    public void categoryOpensSubcategoriesWhoseFactsAreNumberedAndWrapAround() {
        SettingsManager.getInstance().setShowOnlyUnread(false);
        SettingsManager.getInstance().setMarkOnOpen(false);
        start();
        // Mark-on-open stays off while Random facts first shows, then goes back on for the
        // subcategory. Fact 0's read icon stays hidden when it opens and shows once the pager
        // comes back to it.
        SettingsManager.getInstance().setMarkOnOpen(true);
        chooseRow(R.id.left_drawer, 1);
        chooseItem(R.id.categories, 0);
        assertTrue(shown() instanceof SubcategoriesFragment);
        assertEquals("Nature", title());
        // Subcategory rows reuse the categories list id and the same row views.
        assertEquals("Animals 4;Plants 3;", rows(R.id.categories, R.id.category_name, R.id.category_facts_count));

        chooseItem(R.id.categories, 0);
        assertTrue(shown() instanceof SubcategoryCollectionFactsFragment);
        assertEquals("Animals", title());
        assertEquals("1/4", text(R.id.facts_count));
        assertEquals(FactsManager.getInstance().getFactById(0).getText(), pageText());
        assertEquals(View.INVISIBLE, visibility(R.id.fact_read_icon));

        // Previous from the first fact wraps to the last (4/4), and Next from there wraps back to
        // 1/4.
        click(activity.findViewById(R.id.button_previous));
        assertEquals("4/4", text(R.id.facts_count));
        assertEquals(FactsManager.getInstance().getFactById(3).getText(), pageText());
        click(activity.findViewById(R.id.button_next));
        assertEquals("1/4", text(R.id.facts_count));
        assertEquals(View.VISIBLE, visibility(R.id.fact_read_icon));
    }

    @Test
    public void subcategoryWithNothingUnreadSaysSo() {
        SettingsManager.getInstance().setMarkOnOpen(false);
        FactsManager.getInstance().init(app);
        // Space has 5 facts and Planets shows 4, so Stars holds just fact 11. With
        // show-only-unread at its default of on, reading fact 11 leaves Stars at 0.
        FactsManager.getInstance().setFactRead(11);
        startActivity();
        chooseRow(R.id.left_drawer, 1);
        chooseItem(R.id.categories, 1);
        assertEquals("Planets 4;Stars 0;", rows(R.id.categories, R.id.category_name, R.id.category_facts_count));
        chooseItem(R.id.categories, 1);
        // With no unread fact, the placeholder shows while the counter and the Next button are
        // GONE.
        assertEquals(View.VISIBLE, visibility(R.id.no_unread_facts));
        assertEquals("No unread facts here", text(R.id.no_unread_facts));
        assertEquals(View.GONE, visibility(R.id.facts_count));
        assertEquals(View.GONE, visibility(R.id.button_next));
    }

    @Test
    public void favoritesListShowsCategoriesAndOpensThePagerAtTheRow() {
        FactsManager.getInstance().init(app);
        // The favourites list runs in id order: fact 2 in Nature, then fact 12 in Human body. Each
        // row shows the category name and the fact text.
        FactsManager.getInstance().setFactFavorite(2, true);
        FactsManager.getInstance().setFactFavorite(12, true);
        startActivity();
        chooseRow(R.id.left_drawer, 2);
        assertEquals("Favorites", title());
        assertEquals("Nature " + FactsManager.getInstance().getFactById(2).getText() + ";Human body "
                        + FactsManager.getInstance().getFactById(12).getText() + ";",
                rows(R.id.list_favorites, R.id.favorite_category, R.id.favorite_fact_text));

        // Tapping row 1 opens the favourites pager at that fact, so the counter reads 2/2 and the
        // subcategory label is fact 12's.
        chooseItem(R.id.list_favorites, 1);
        assertTrue(shown() instanceof FavoritesFactsFragment);
        assertEquals("Favorites", title());
        assertEquals("2/2", text(R.id.facts_count));
        assertEquals("Bones and teeth", text(R.id.subcategory));
        assertEquals(FactsManager.getInstance().getFactById(12).getText(), pageText());
    }

    @Test
    public void emptyFavoritesShowPlaceholder() {
        start();
        chooseRow(R.id.left_drawer, 2);
        assertEquals(View.VISIBLE, visibility(R.id.no_facts_in_favourites));
        assertEquals(View.INVISIBLE, visibility(R.id.list_favorites));
    }

    @Test
    public void statisticsShowReadOfTotalAndToastCountsForSlicesAndCentre() throws Exception {
        SettingsManager.getInstance().setMarkOnOpen(false);
        FactsManager.getInstance().init(app);
        // With 5 of 20 facts read, the pie shows 5 and "of 20", and the toasts below give 25% and
        // 75%.
        for (int id = 0; id < 5; id++) {
            FactsManager.getInstance().setFactRead(id);
        }
        startActivity();
        chooseRow(R.id.left_drawer, 3);
        assertEquals("Statistics", title());
        PieGraph graph = (PieGraph) activity.findViewById(R.id.piegraph);
        assertEquals("5", field(graph, "mTitleText"));
        assertEquals("of 20", field(graph, "mSubtitleText"));

        // The taps are placed from the view's size. The first is at the centre. The diagonal one,
        // 0.7 of ring each way, lies about 0.99 of ring out, near the 1:30 position inside the
        // read quarter. The last is straight down, in the unread part.
        float x = graph.getWidth() / 2f;
        float y = graph.getHeight() / 2f;
        float ring = Math.min(x, y) * 0.9f;
        tap(graph, x, y);
        assertEquals("20 all facts!", ShadowToast.getTextOfLatestToast());
        // The read quarter runs clockwise from the top, the unread rest on round to it.
        tap(graph, x + ring * 0.7f, y - ring * 0.7f);
        assertEquals("5 (25.00%) facts read!", ShadowToast.getTextOfLatestToast());
        tap(graph, x, y + ring);
        assertEquals("15 (75.00%) facts unread!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * getDeclaredField searches only the object's runtime class, not its superclasses, so the
     * field must be declared on PieGraph itself.
     */
    private static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /**
     * Sends a down and then an up event, at the same point and time, straight to the view's touch
     * dispatch.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void settingsShowStoredValuesAndStoreNewOnes() {
        SettingsManager.getInstance().setShowOnlyUnread(false);
        start();
        chooseRow(R.id.left_drawer, 4);
        ListView list = (ListView) activity.findViewById(R.id.listview_settings);
        // The two settings are the list's first two children, both CheckedTextViews.
        CheckedTextView showOnlyUnread = (CheckedTextView) list.getChildAt(0);
        CheckedTextView markOnOpen = (CheckedTextView) list.getChildAt(1);
        assertFalse(showOnlyUnread.isChecked());
        assertTrue(markOnOpen.isChecked());

        // Each click toggles its setting, turning show only unread on and mark on open off.
        click(showOnlyUnread);
        click(markOnOpen);
        assertTrue(SettingsManager.getInstance().getShowOnlyUnread());
        assertFalse(SettingsManager.getInstance().getMarkAsReadOnOpen());
    }

    @Test
    public void aboutRatesOnTheMarketAndOpensSupport() {
        start();
        chooseRow(R.id.left_drawer, 5);
        assertEquals("About", title());
        assertEquals("Version 1.0", text(R.id.about_version));
        click(activity.findViewById(R.id.about_rate_us));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The package name here comes from the running application, garvavex.InterestingFacts.
        assertEquals("market://details?id=garvavex.InterestingFacts", market.getDataString());

        click(activity.findViewById(R.id.about_support_us));
        assertTrue(shown() instanceof SupportFragment);
    }
}
