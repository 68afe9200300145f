/*
 * Loads facts, subcategories and categories from one database (through FactsDatabaseOpenHelper)
 * and per-fact read and favourite flags from a second one (through FactsStateDatabaseOpenHelper).
 * It then serves everything from in-memory maps. init opens both databases and runs RetrieveData,
 * which builds the maps, links them by id, and computes total and unread counts; init must finish
 * before any getter is called. setFactRead and setFactFavorite keep the Fact objects, the
 * factsState table, mUnread or mFavorites, and the cached counters in step. One shared instance
 * comes from getInstance.
 */
package garvavex.InterestingFacts.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.TimingLogger;

import garvavex.InterestingFacts.data.database.FactsDatabaseOpenHelper;
import garvavex.InterestingFacts.data.database.FactsStateDatabaseOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class FactsManager {
    /**
     * Ids of facts not yet read. It starts with every fact id and loses each id that is marked
     * read. Because it is an ArrayList, remove(Integer) scans the whole list.
     */
    ArrayList<Integer> mUnread;
    /**
     * Lock used only around mLoading.
     */
    Object mSync;
    Context mContext;
    boolean mLoading;
    SQLiteDatabase mExternalDatabase;
    SQLiteDatabase mInternalDatabase;
    FactsDatabaseOpenHelper mExternalHelper;
    FactsStateDatabaseOpenHelper mInternalHelper;

    HashMap<Integer, Fact> mFacts;
    HashMap<Integer, Category> mCategories;
    List<Category> mCategoriesList;
    HashMap<Integer, SubCategory> mSubCategories;
    ArrayList<Integer> mFavorites;

    public static FactsManager getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    public static class SingletonHolder {
        public static final FactsManager HOLDER_INSTANCE = new FactsManager();
    }

    /**
     * Any failure, including a database that cannot be opened, is rethrown as SQLException
     * carrying the original message. The finally block clears mLoading, so isLoading returns false
     * after both success and failure.
     */
    public void init(Context context) {
        try {
            mSync = new Object();
            synchronized (mSync) {
                mLoading = true;
            }
            mContext = context;
            mExternalHelper = new FactsDatabaseOpenHelper(mContext);
            mExternalDatabase = mExternalHelper.getWritableDatabase();
            mInternalHelper = new FactsStateDatabaseOpenHelper(mContext);
            mInternalDatabase = mInternalHelper.getWritableDatabase();
            RetrieveData();
        } catch (Exception ex) {
            throw new SQLException(ex.getMessage());
        } finally {
            synchronized (mSync) {
                mLoading = false;
            }
        }
    }

    /**
     * True only after RetrieveData has built every map it checks. If RetrieveData threw partway
     * through, some maps are still null and this returns false.
     */
    public boolean isInitialized() {
        return mContext != null &&
                mExternalDatabase != null &&
                mInternalDatabase != null &&
                mExternalHelper != null &&
                mInternalHelper != null &&
                mFacts != null &&
                mCategories != null &&
                mCategoriesList != null &&
                mSubCategories != null &&
                mUnread != null;
    }

    /**
     * Creates the lock if init has not run yet, so a call made before init returns false instead
     * of throwing.
     */
    public boolean isLoading() {
        if (mSync == null) {
            mSync = new Object();
        }
        synchronized (mSync) {
            return mLoading;
        }
    }

    public int getFactsCount(boolean isUnread) {
        return isUnread ? mUnread.size() : mFacts.size();
    }

    public List<Integer> getFavorites() {
        return mFavorites;
    }

    /**
     * The list is a fresh copy, so callers can reorder or trim it freely; the Category objects
     * inside are shared. The order follows HashMap iteration of mCategories, not the ids.
     */
    public List<ICategory> getCategoriesList() {
        return new ArrayList<ICategory>(mCategoriesList);
    }

    public Category getCategoryById(int categoryId) {
        return mCategories.get(categoryId);
    }

    public SubCategory getSubcategoryById(int subCategoryId) {
        return mSubCategories.get(subCategoryId);
    }

    /**
     * categoryId must belong to a loaded category, because the lookup result is dereferenced
     * directly. Any subcategory id missing from mSubCategories adds a null entry to the result.
     */
    public List<ICategory> getSubcategoriesListByCategoryId(int categoryId) {
        List<ICategory> subcategoryList = new ArrayList<ICategory>();
        Category category = getCategoryById(categoryId);
        List<Integer> subcategoriesIds = category.getSubCategoriesIds();
        for (int i = 0; i < subcategoriesIds.size(); i++) {
            subcategoryList.add(getSubcategoryById(subcategoriesIds.get(i)));
        }
        return subcategoryList;
    }

    /**
     * Example: a subcategory has facts [4, 7, 9] and fact 7 is read. With isOnlyUnread true the
     * result is a new list [4, 9]. With false, the subcategory's own live list comes back.
     */
    public List<Integer> getFactsIdsBySubcategoryId(int subcategoryId, boolean isOnlyUnread) {
        List<Integer> resList = getSubcategoryById(subcategoryId).getFactsIds();
        if (isOnlyUnread) {
            // filter a copy so the subcategory's own list stays complete
            resList = new ArrayList<Integer>(resList);
            // The loop walks backwards so that removing index i does not shift elements it has not
            // visited yet.
            for (int i = resList.size() - 1; i >= 0; i--) {
                if (getFactById(resList.get(i)).getIsRead()) {
                    resList.remove(i);
                }
            }
        }
        return resList;
    }

    /**
     * Random.nextInt needs a positive bound, so at least one fact must be loaded.
     */
    public Fact getRandomFact() {
        Random randomGenerator = new Random();
        // The draw is among the unread facts; once every fact is read, among all of them.
        List<Integer> pool = mUnread.isEmpty() ? new ArrayList<Integer>(mFacts.keySet()) : mUnread;
        int randomIndex = randomGenerator.nextInt(pool.size());
        int resultFactId = pool.get(randomIndex);
        return mFacts.get(resultFactId);
    }

    public Fact getFactById(int factId) {
        return mFacts.get(factId);
    }

    /**
     * factId must be a loaded fact. In one call, this updates the Fact object, removes the id from
     * mUnread, rewrites the state row, and lowers both unread counters.
     */
    public void setFactRead(int factId) {
        mFacts.get(factId).setIsRead(true);
        mUnread.remove((Integer) factId);
        // Close() closes the helpers, so the state database is reopened through its helper here if
        // needed.
        if (!mInternalDatabase.isOpen()) {
            mInternalDatabase = mInternalHelper.getWritableDatabase();
        }
        // Row layout is id, read, favourite. The fact's row, if any, is replaced, keeping its
        // favourite flag.
        mInternalDatabase.execSQL("delete from factsState where _id = ?", new Object[] {factId});
        mInternalDatabase.execSQL("insert into factsState values(?, 1, ?)",
                new Object[] {factId, mFacts.get(factId).getIsFavourite() ? 1 : 0});
        // Each call lowers both the subcategory's and the category's unread counter by one, using
        // the ids RetrieveData stored on the fact.
        getSubcategoryById(mFacts.get(factId).getSubcategoryId()).decrementUnreadIdsCount();
        getCategoryById(mFacts.get(factId).getCategoryId()).decrementUnreadIdsCount();
    }

    /**
     * The update changes an existing row. The insert that follows adds a row only when none
     * exists, so there is exactly one row per fact either way.
     */
    public void setFactFavorite(int factId, boolean isFavorite) {
        mFacts.get(factId).setIsFavourite(isFavorite);
        if (!mInternalDatabase.isOpen()) {
            mInternalDatabase = mInternalHelper.getWritableDatabase();
        }
        // A fact without a factsState row gets one, with its read flag.
        mInternalDatabase.execSQL("update factsState set favourite = " + (isFavorite ? 1 : 0) + " where _id = " + factId);
        mInternalDatabase.execSQL("insert into factsState select ?, ?, ? where not exists (select 1 from factsState where _id = ?)",
                new Object[] {factId, mFacts.get(factId).getIsRead() ? 1 : 0, isFavorite ? 1 : 0, factId});
        // Keeps the in-memory favourites list in step with the flag just written.
        if (isFavorite)
            mFavorites.add(factId);
        else
            mFavorites.remove((Integer) factId);
    }

    /**
     * Closing the helpers closes both databases. The in-memory maps stay usable, and the two
     * setters reopen the state database on demand.
     */
    public void Close() {
        if (mExternalHelper != null)
            mExternalHelper.close();
        if (mInternalHelper != null)
            mInternalHelper.close();
    }

    /**
     * The order of steps matters. Facts load before state rows so flags can be applied to them.
     * Subcategories load before subcatfacts so their fact lists can be filled. catsubcat reads the
     * subcategory totals, so it must follow those fact lists. The final loop needs every map.
     */
    private void RetrieveData() {
        TimingLogger timings = new TimingLogger("OLOLO", "TestTime");

        // Columns are read by position: 0 is the fact id, 1 is the text.
        Cursor dbCursor = mExternalDatabase.rawQuery("select * from facts", null);
        timings.addSplit("Making select");
        mFacts = new HashMap<Integer, Fact>();
        mUnread = new ArrayList<Integer>();
        mFavorites = new ArrayList<Integer>();
        // moveToFirst followed by the isAfterLast check skips the loop on an empty table.
        // Otherwise the do-while would read a row that does not exist.
        dbCursor.moveToFirst();
        if (!dbCursor.isAfterLast()) {
            do {
                int factId = dbCursor.getInt(0);
                String factText = dbCursor.getString(1);
                Fact fact = new Fact(factId, factText);
                mFacts.put(factId, fact);
                mUnread.add(factId);
            } while (dbCursor.moveToNext());
        }
        dbCursor.close();

        // factsState rows: fact id, read flag, favourite flag
        dbCursor = mInternalDatabase.rawQuery("select * from factsState", null);
        dbCursor.moveToFirst();
        if (!dbCursor.isAfterLast()) {
            do {
                int factId = dbCursor.getInt(0);
                boolean isRead = dbCursor.getInt(1) == 1;
                boolean isFavorite = dbCursor.getInt(2) == 1;
                // The guard means a state row whose id is not among the loaded facts sets no flags
                // instead of throwing.
                if (mFacts.containsKey(factId)) {
                    Fact tmpFact = mFacts.get(factId);
                    tmpFact.setIsRead(isRead);
                    tmpFact.setIsFavourite(isFavorite);
                }
                if (isFavorite) {
                    mFavorites.add(factId);
                }
                // Only a read row removes the fact from mUnread. Row (5, 0, 1) is an unread
                // favourite.
                if (isRead) {
                    mUnread.remove((Integer) factId);
                }
            } while (dbCursor.moveToNext());
        }
        dbCursor.close();


        dbCursor = mExternalDatabase.rawQuery("select * from subcategories", null);
        mSubCategories = new HashMap<Integer, SubCategory>();
        dbCursor.moveToFirst();
        if (!dbCursor.isAfterLast()) {
            do {
                int subcategoryId = dbCursor.getInt(0);
                String subcategoryName = dbCursor.getString(1);
                SubCategory subCategory = new SubCategory(subcategoryId, subcategoryName);
                mSubCategories.put(subcategoryId, subCategory);
            } while (dbCursor.moveToNext());
        }
        dbCursor.close();
        // Columns are 0 for the subcategory id and 1 for the fact id. Rows naming an unknown
        // subcategory are skipped.
        dbCursor = mExternalDatabase.rawQuery("select * from subcatfacts", null);
        dbCursor.moveToFirst();
        if (!dbCursor.isAfterLast()) {
            do {
                int subcategoryId = dbCursor.getInt(0);
                int factId = dbCursor.getInt(1);
                if (mSubCategories.containsKey(subcategoryId)) {
                    mSubCategories.get(subcategoryId).addFactId(factId);
                }
            } while (dbCursor.moveToNext());
        }
        dbCursor.close();

        dbCursor = mExternalDatabase.rawQuery("select * from categories", null);
        mCategories = new HashMap<Integer, Category>();
        dbCursor.moveToFirst();
        if (!dbCursor.isAfterLast()) {
            do {
                int categoryId = dbCursor.getInt(0);
                String categoryName = dbCursor.getString(1);
                Category category = new Category(categoryId, categoryName);
                mCategories.put(categoryId, category);
            } while (dbCursor.moveToNext());
        }
        dbCursor.close();
        // Columns are 0 for the category id and 1 for the subcategory id. The subcategory must
        // already be loaded, because its total is read here; that total is final at this point
        // because subcatfacts was read above.
        dbCursor = mExternalDatabase.rawQuery("select * from catsubcat", null);
        dbCursor.moveToFirst();
        if (!dbCursor.isAfterLast()) {
            do {
                int categoryId = dbCursor.getInt(0);
                int subcategoryId = dbCursor.getInt(1);
                if (mCategories.containsKey(categoryId)) {
                    Category tmpCategory = mCategories.get(categoryId);
                    tmpCategory.addSubcategoryId(subcategoryId);
                    tmpCategory.appendFactsCount(mSubCategories.get(subcategoryId).getFactsCount(false));
                }
            } while (dbCursor.moveToNext());
        }
        dbCursor.close();

        // The list order comes from HashMap iteration, not from the ids.
        mCategoriesList = new ArrayList<Category>();
        for (Map.Entry<Integer, Category> entry : mCategories.entrySet()) {
            mCategoriesList.add(entry.getValue());
        }

        // Example: a category has subcategory A with facts [1, 2] and B with fact [3], and fact 2
        // is read. A's unread count becomes 1, B's becomes 1, and the category's becomes 2. The
        // loop also stamps category and subcategory ids onto each fact; a fact listed in two
        // subcategories keeps the ids of the last one visited.
        for (int i = 0; i < mCategoriesList.size(); i++) {
            Category tmpCat = mCategoriesList.get(i);
            int tmpCatUnreadFactsCount = 0;
            List<Integer> subcategories = tmpCat.getSubCategoriesIds();
            for (int j = 0; j < subcategories.size(); j++) {
                SubCategory tmpSubCat = getSubcategoryById(subcategories.get(j));
                int tmpSubCatUnreadFactsCount = 0;
                List<Integer> tmpFacts = tmpSubCat.getFactsIds();
                for (int k = 0; k < tmpFacts.size(); k++) {
                    // Every fact id in subcatfacts must exist in facts, because the result is
                    // dereferenced directly.
                    Fact tmpFact = mFacts.get(tmpFacts.get(k));
                    tmpFact.setCategoryId(tmpCat.getId());
                    tmpFact.setSubCategoryId(tmpSubCat.getId());
                    if (!tmpFact.getIsRead()) {
                        tmpSubCatUnreadFactsCount++;
                    }
                }
                tmpSubCat.appendUnreadFactsCount(tmpSubCatUnreadFactsCount);
                tmpCatUnreadFactsCount += tmpSubCatUnreadFactsCount;
            }
            tmpCat.appendUnreadFactsCount(tmpCatUnreadFactsCount);
        }
        timings.addSplit("Process data");
        timings.dumpToLog();
    }
}
