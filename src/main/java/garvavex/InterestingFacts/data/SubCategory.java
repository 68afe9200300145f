/*
 * Subcategory holding its id, name, the ids of its facts, and an unread counter; its total is
 * always the current size of the id list. FactsManager appends fact ids while loading, adds the
 * unread sum once, and then lowers it by one for each fact marked read.
 */
package garvavex.InterestingFacts.data;

import java.util.ArrayList;

public class SubCategory implements ICategory {

    ArrayList<Integer> mFactsIds;
    String mName;
    int mId;
    int mFactsCount;
    private int mUnreadFactsCount;

    public SubCategory(int id, String categoryname) {
        mId = id;
        mName = categoryname;
        mFactsCount = 0;
        mUnreadFactsCount = 0;
        mFactsIds = new ArrayList<Integer>();
    }

    public void setFactsList(ArrayList<Integer> factsIds) {
        mFactsIds = factsIds;
        mFactsCount = factsIds.size();
    }

    public void addFactId(int factId) {
        mFactsIds.add(factId);
    }

    public void appendUnreadFactsCount(int unreadFactsCount) {
        mUnreadFactsCount += unreadFactsCount;
    }

    public void decrementUnreadIdsCount() {
        mUnreadFactsCount--;
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public String getName() {
        return mName;
    }

    /**
     * Returns the live list. This is why FactsManager copies it before filtering out read facts.
     */
    public ArrayList<Integer> getFactsIds() {
        return mFactsIds;
    }

    public Integer getFact(int index) {
        return mFactsIds.get(index);
    }

    @Override
    public int getFactsCount(boolean isUnread) {
        // The total is taken from the list size, so every addFactId call is reflected without
        // updating a separate counter.
        return isUnread ? mUnreadFactsCount : mFactsIds.size();
    }
}
