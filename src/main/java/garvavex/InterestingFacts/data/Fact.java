/*
 * Mutable record for one fact. The id and text are fixed at construction; the category and
 * subcategory ids and the read and favourite flags are set afterwards by FactsManager. Until they
 * are assigned, the ints stay 0 and the flags stay false.
 */
package garvavex.InterestingFacts.data;

public class Fact {

    private int mId;
    private String mText;
    private int mCategoryId;
    private int mSubCategoryId;
    private boolean mIsRead;
    private boolean mIsFavourite;

    public Fact(int id, String text) {
        mId = id;
        mText = text;
    }

    /**
     * Assigned while FactsManager walks categories, subcategories and their fact lists. A fact
     * that appears in no subcategory keeps 0 for both ids.
     */
    public void setCategoryId(int categoryId) {
        mCategoryId = categoryId;
    }

    public void setSubCategoryId(int subCategoryId) {
        mSubCategoryId = subCategoryId;
    }

    public void setIsRead(boolean isRead) {
        mIsRead = isRead;
    }

    public void setIsFavourite(boolean isFavourite) {
        mIsFavourite = isFavourite;
    }

    public int getId() {
        return mId;
    }

    public String getText() {
        return mText;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public int getSubcategoryId() {
        return mSubCategoryId;
    }

    public boolean getIsRead() {
        return mIsRead;
    }

    public boolean getIsFavourite() {
        return mIsFavourite;
    }
}
