/*
 * Shared read view of categories and subcategories: id, name, and a total or unread fact count.
 */
package garvavex.InterestingFacts.data;

public interface ICategory {
    int getFactsCount(boolean isUnread);

    int getId();

    String getName();
}
