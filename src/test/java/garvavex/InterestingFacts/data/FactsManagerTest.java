/*
 * Checks FactsManager's load and write paths against the factsState table of the test databases.
 * The first test seeds state rows before init. It then checks that they reach each fact, the
 * favourites, the unread random pool and the per-category counts. The second test changes read and
 * favourite flags and runs init again to prove they were stored.
 */
package garvavex.InterestingFacts.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import garvavex.InterestingFacts.AppHarness;
import garvavex.InterestingFacts.data.database.FactsStateDatabaseOpenHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class FactsManagerTest extends AppHarness {

    /**
     * This one instance is shared by every test; AppHarness closes it after each test, and each
     * test loads it again with init.
     */
    private final FactsManager facts = FactsManager.getInstance();

    private void counts(int id, int total, int unread, ICategory category) {
        assertEquals(id, category.getId());
        assertEquals(total, category.getFactsCount(false));
        assertEquals(unread, category.getFactsCount(true));
    }

    @Test
    public void loadingAppliesStateRowsToFactsPoolCountsAndFavorites() {
        FactsStateDatabaseOpenHelper state = new FactsStateDatabaseOpenHelper(app);
        SQLiteDatabase db = state.getWritableDatabase();
        // Judging by the assertions below, each row is stored positionally as id, read, favourite:
        // 3 is read only, 5 is read and a favourite, and 7 is a favourite only.
        for (Object[] row : new Object[][] {{3, 1, 0}, {5, 1, 1}, {7, 0, 1}}) {
            db.execSQL("insert into factsState values (?, ?, ?)", row);
        }
        state.close();
        facts.init(app);

        assertTrue(facts.getFactById(3).getIsRead());
        assertFalse(facts.getFactById(3).getIsFavourite());
        assertTrue(facts.getFactById(5).getIsRead() && facts.getFactById(5).getIsFavourite());
        assertFalse(facts.getFactById(7).getIsRead());
        assertEquals(Arrays.asList(5, 7), facts.getFavorites());
        assertEquals(20, facts.getFactsCount(false));
        // Of the 20 facts, two are read (3 and 5), leaving 18 unread.
        assertEquals(18, facts.getFactsCount(true));
        Set<Integer> drawn = new HashSet<Integer>();
        // 300 draws make it very likely that every unread fact comes up at least once. The pool
        // holds only the 18 unread facts, so 3 and 5 never appear.
        for (int i = 0; i < 300; i++) {
            drawn.add(facts.getRandomFact().getId());
        }
        assertEquals(18, drawn.size());
        assertFalse(drawn.contains(3) || drawn.contains(5));

        assertEquals(2, facts.getFactById(7).getCategoryId());
        assertEquals(3, facts.getFactById(7).getSubcategoryId());
        // Category 1 has 7 facts with 5 unread. Its subcategory 1 (4 facts) and subcategory 2 (3
        // facts) each hold one of the read facts.
        counts(1, 7, 5, facts.getCategoriesList().get(0));
        counts(2, 5, 5, facts.getCategoriesList().get(1));
        counts(3, 8, 8, facts.getCategoriesList().get(2));
        counts(1, 4, 3, facts.getSubcategoriesListByCategoryId(1).get(0));
        counts(2, 3, 2, facts.getSubcategoriesListByCategoryId(1).get(1));
    }

    @Test
    public void readAndFavoriteUpdateMemoryAndPersist() {
        facts.init(app);
        facts.setFactRead(1);
        assertTrue(facts.getFactById(1).getIsRead());
        assertEquals(19, facts.getFactsCount(true));
        counts(1, 4, 3, facts.getSubcategoryById(1));
        counts(1, 7, 6, facts.getCategoryById(1));
        // After fact 1 is read, the unread ids of subcategory 1 drop it, while the full list still
        // holds 0 to 3.
        assertEquals(Arrays.asList(0, 2, 3), facts.getFactsIdsBySubcategoryId(1, true));
        assertEquals(Arrays.asList(0, 1, 2, 3), facts.getFactsIdsBySubcategoryId(1, false));

        facts.setFactFavorite(1, true);
        assertEquals(Arrays.asList(1), facts.getFavorites());
        // A second init reloads from the database, so any flag that survives it was persisted.
        facts.init(app);
        assertTrue(facts.getFactById(1).getIsRead() && facts.getFactById(1).getIsFavourite());
        assertEquals(Arrays.asList(1), facts.getFavorites());
        assertEquals(19, facts.getFactsCount(true));

        facts.setFactFavorite(1, false);
        assertTrue(facts.getFavorites().isEmpty());
        facts.init(app);
        assertFalse(facts.getFactById(1).getIsFavourite());
        assertTrue(facts.getFactById(1).getIsRead());

        // An unread fact's favourite is kept with the fact unread, and stays once it is read.
        facts.setFactFavorite(4, true);
        facts.setFactFavorite(6, true);
        facts.setFactRead(6);
        facts.init(app);
        assertTrue(facts.getFactById(4).getIsFavourite() && !facts.getFactById(4).getIsRead());
        assertTrue(facts.getFactById(6).getIsFavourite() && facts.getFactById(6).getIsRead());
        assertEquals(Arrays.asList(4, 6), facts.getFavorites());
        // Facts 1 and 6 are the read ones, so 18 of 20 stay unread.
        assertEquals(18, facts.getFactsCount(true));
    }
}
