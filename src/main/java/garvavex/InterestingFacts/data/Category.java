/*
 * Top-level category holding its id, name, the ids of its subcategories, and two counters for
 * total and unread facts. While loading, FactsManager adds each subcategory's totals and unread
 * sums to the counters. Afterwards it lowers the unread counter by one each time a fact is marked
 * read.
 */
package garvavex.InterestingFacts.data;

import java.util.ArrayList;

public class Category implements ICategory {

    private int mId;
    private String mName;
    private int mFactsCount;
    private int mUnreadFactsCount;
    /**
     * Package-private. getSubCategoriesIds returns this same list object, so changes a caller
     * makes to it change the category.
     */
    ArrayList<Integer> mSubCategoriesIds;

    public Category(int id, String categoryname) {
        mSubCategoriesIds = new ArrayList<Integer>();
        mId = id;
        mName = categoryname;
        mFactsCount = 0;
        mUnreadFactsCount = 0;
    }

    public void addSubcategoryId(int subcategoryId) {
        mSubCategoriesIds.add(subcategoryId);
    }

    public void appendFactsCount(int factscount) {
        mFactsCount += factscount;
    }

    public void appendUnreadFactsCount(int unreadFactsCount) {
        mUnreadFactsCount += unreadFactsCount;
    }

    public void decrementUnreadIdsCount() {
        mUnreadFactsCount--;
    }

    /**
     * For example, subcategories with 10 and 5 facts, 3 of them read, give 15 when isUnread is
     * false and 12 when it is true.
     */
    @Override
    public int getFactsCount(boolean isUnread) {
        return isUnread ? mUnreadFactsCount : mFactsCount;
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public String getName() {
        return mName;
    }

    public ArrayList<Integer> getSubCategoriesIds() {
        return mSubCategoriesIds;
    }
}
