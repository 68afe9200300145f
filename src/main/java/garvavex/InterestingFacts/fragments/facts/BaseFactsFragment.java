/*
 * Shows facts in a swipeable pager with a header (category, subcategory, "n/total" count, read
 * icon), previous/next buttons, an action-bar menu for favourite, copy and share, and an optional
 * banner ad. Subclasses plug in through the hook methods: getAdapter supplies pages and loads
 * their fact list, and pageChanged maps a raw pager position to a fact and calls setFactInfo.
 * setFactInfo fills the header and sets mCurrentFact, which every menu action then reads.
 * onCreateView must run first to find the views; it and onActivityCreated both return early while
 * the fragment is reloading.
 */
package garvavex.InterestingFacts.fragments.facts;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import garvavex.InterestingFacts.AppRater;
import garvavex.InterestingFacts.MyApplication;
import garvavex.InterestingFacts.R;
import garvavex.InterestingFacts.SettingsManager;
import garvavex.InterestingFacts.data.Fact;
import garvavex.InterestingFacts.data.FactsManager;
import garvavex.InterestingFacts.fragments.BaseFragment;
import garvavex.InterestingFacts.share.ShareActionProvider;

public class BaseFactsFragment extends BaseFragment implements AdListener {

    /**
     * The pager opens on this page so that, with the adapters reporting Integer.MAX_VALUE pages,
     * there are many pages on both sides; subclasses measure offsets from this value.
     */
    final int DEFAULT_VIEWPAGER_POSITION = 20000;

    TextView mCategory;
    TextView mSubCategory;
    TextView mFactsCount;
    ImageView mFactRead;
    TextView mNoFacts;
    ImageButton mNext;
    ImageButton mPrevious;
    ShareActionProvider mShareActionProvider;
    FragmentStatePagerAdapter mPagerAdapter;
    /**
     * The fact on the selected page; it stays null until the first pageChanged reaches
     * setFactInfo, and the menu handlers dereference it.
     */
    Fact mCurrentFact;
    CustomViewPager mViewPager;

    private LinearLayout mAdLayout;
    AdView mAdView;

    /**
     * Both flags are read once from SettingsManager in onCreateView, so later setting changes
     * apply only when the view is created again.
     */
    boolean mShowOnlyUnread;
    boolean mMarkOnOpen;

    /**
     * Request code that onActivityResult matches before it reads the result extra.
     */
    final int START_ACTIVITY_FOR_RESULT_CODE = 1;

    MenuItem mMenuItemFavorite;
    MenuItem mCopy;
    MenuItem mFavorite;
    MenuItem mShare;

    /**
     * Becomes true on the first onPause and is never reset here.
     */
    protected boolean pausePressed = false;

    /**
     * Default hook values; subclasses override these to give the title, adapter, page handling and
     * the no-facts or single-fact cases.
     */
    String getTitle() {
        return "Test";
    }
    FragmentStatePagerAdapter getAdapter() {
        return null;
    }
    /**
     * Called by the page-change listener with the raw pager position, which is near
     * DEFAULT_VIEWPAGER_POSITION rather than a list index.
     */
    void pageChanged(int position) {}
    boolean disablePaging() {
        return false;
    }
    boolean showNoFactsText() {
        return false;
    }
    /**
     * Replaces the fact display with a message and hides the header, the arrows and the menu
     * items; the items are null-checked because the menu may not be built yet.
     */
    void setNoFactsText(String text) {
        mNoFacts.setText(text);
        mNoFacts.setVisibility(View.VISIBLE);
        mCategory.setVisibility(View.GONE);
        mSubCategory.setVisibility(View.GONE);
        mFactsCount.setVisibility(View.GONE);
        mNext.setVisibility(View.GONE);
        mPrevious.setVisibility(View.GONE);
        mFactRead.setVisibility(View.GONE);
        if (mShare != null) mShare.setVisible(false);
        if (mCopy != null) mCopy.setVisible(false);
        if (mFavorite != null) mFavorite.setVisible(false);
    }

    int getDefaultPosition() {
        return DEFAULT_VIEWPAGER_POSITION;
    }

    /**
     * Used when there is at most one fact to show: hides both arrows and stops swiping, with null
     * checks so it is harmless before the views exist.
     */
    void disableSwipe() {
        if (mNext != null) mNext.setVisibility(View.GONE);
        if (mPrevious != null) mPrevious.setVisibility(View.GONE);
        if (mViewPager != null) mViewPager.setPagingEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_facts, container, false);

        // While reloading, the bare layout is returned with no fields set; onActivityCreated then
        // also returns early, so nothing touches the null views.
        if (checkIsReloading()) return rootView;

        mShowOnlyUnread = SettingsManager.getInstance().getShowOnlyUnread();
        mMarkOnOpen = SettingsManager.getInstance().getMarkAsReadOnOpen();

        mCategory = (TextView) rootView.findViewById(R.id.category);
        mSubCategory = (TextView) rootView.findViewById(R.id.subcategory);
        mFactsCount = (TextView) rootView.findViewById(R.id.facts_count);
        mNoFacts = (TextView) rootView.findViewById(R.id.no_unread_facts);
        mNext = (ImageButton) rootView.findViewById(R.id.button_next);
        mPrevious = (ImageButton) rootView.findViewById(R.id.button_previous);
        mFactRead = (ImageView) rootView.findViewById(R.id.fact_read_icon);

        mViewPager = (CustomViewPager) rootView.findViewById(R.id.facts_pager);
        mViewPager.setId(R.id.facts_pager);

        // The banner is created only when the day theme is off; otherwise mAdView and mAdLayout
        // stay null, which is why onDestroy checks mAdView.
        if (!SettingsManager.getInstance().getDayThemeEnabled()) {
            mAdLayout = (LinearLayout) rootView.findViewById(R.id.admob);
            mAdView = new AdView(this.getSherlockActivity(), AdSize.BANNER,"ca-app-pub-0000000000000000/0000000000");
            mAdView.setAdListener(this);
            mAdLayout.addView(mAdView);
            mAdView.loadAd(new AdRequest());
        }

        // Without this the fragment's onCreateOptionsMenu would not be called, and the share, copy
        // and favourite items would never exist.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (isReloading()) return;

        // The listener is registered before setCurrentItem, so the jump to the default position
        // selects a page and the first fact reaches pageChanged.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageSelected(int position) {
                Log.d("TAG", "Fragment onPageSelected");

                pageChanged(position);
            }
        });

        // Subclasses load their fact list inside getAdapter, so showNoFactsText and disablePaging
        // below must run after this call.
        mPagerAdapter = getAdapter();

        mViewPager.setAdapter(mPagerAdapter);
        // Passing false jumps straight to the default page with no scroll animation.
        mViewPager.setCurrentItem(getDefaultPosition(), false);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // The buttons move one page; the page-change listener then updates the header as for a
            // swipe.
            if (v.getId() == R.id.button_next)
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            else if (v.getId() == R.id.button_previous)
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
            }
        };

        mNext.setOnClickListener(listener);
        mPrevious.setOnClickListener(listener);

        getSherlockActivity().getSupportActionBar().setTitle(getTitle());

        // With an empty list the message is shown and swiping is disabled; disablePaging covers
        // the single-fact case.
        if (showNoFactsText()) {
            setNoFactsText(this.getResources().getString(R.string.no_facts_unread_in_category));
            disableSwipe();
        }

        if (disablePaging()) {
            disableSwipe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // AppRater.app_launched is called on every resume of this fragment.
        AppRater.app_launched(this.getActivity());
        Log.d("TAG", "Fragment on resume called!");
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePressed = true;
        Log.d("TAG", "Fragment on pause called!");
    }

    @Override
    public void onDestroy() {
        if(mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
        Log.d("TAG", "Fragment on destroy called!");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // In the no-facts state no menu is inflated, so mShare, mCopy and mFavorite stay null;
        // setNoFactsText guards against this.
        if (!showNoFactsText()) {
            inflater.inflate(R.menu.random_facts, menu);
            // mMenuItemFavorite and mFavorite end up holding the same action_favorite item.
            mMenuItemFavorite = menu.findItem(R.id.action_favorite);

            // The menu can be built after the first fact was set, so the icon is synced here as
            // well as in setFactInfo.
            if (mCurrentFact != null)
                setFavoriteIcon(mCurrentFact.getIsFavourite());

            mCopy = menu.findItem(R.id.action_copy);
            mFavorite = menu.findItem(R.id.action_favorite);
            mShare = menu.findItem(R.id.action_share);

            mShareActionProvider = (ShareActionProvider)mShare.getActionProvider();
            mShareActionProvider.setShareHistoryFileName("share_history.xml");
            mShareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
                @Override
                public boolean onShareTargetSelected(ShareActionProvider shareActionProvider, Intent intent) {
                    // The share provider passes the chosen target in this extra; when its value
                    // contains "facebook", the fact text is also copied to the clipboard and a
                    // long toast is shown.
                    String shareTarget = intent.getStringExtra("user_selected_activity");
                    MyApplication.get().LocalyticsWrapper.TagEvent(MyApplication.EVENT_FACT_SHARE);
                    if (shareTarget.contains("facebook")) {
                        copyFactToClipboard(mCurrentFact.getText(), true);
                    }

                    return false;
                }
            });

            // If no fact is known yet, setFactInfo sets the share intent later, once
            // mShareActionProvider exists.
            if (mCurrentFact != null) {
                mShareActionProvider.setShareIntent(createShareIntent());
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Builds a plain-text ACTION_SEND intent carrying only the raw fact text.
     */
    private Intent createShareIntent() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, mCurrentFact.getText());
        sendIntent.setType("text/plain");

        return sendIntent;
    }

    /**
     * Wraps the fact in quotes, e.g. text Cats sleep a lot gives Interesting fact: "Cats sleep a
     * lot".
     */
    private String getShareText() {
        return "Interesting fact: \"" + mCurrentFact.getText() + "\"";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {// Handle item selection
        // Stays true for the two items handled here; any other item goes to the superclass, whose
        // answer is returned.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_favorite:
                // Toggles the stored flag of the fact currently shown.
                setFavorite(!mCurrentFact.getIsFavourite());
                break;
            case R.id.action_copy:
                copyFactToClipboard(mCurrentFact.getText(), false);
                MyApplication.get().LocalyticsWrapper.TagEvent(MyApplication.EVENT_FACT_COPY);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Looks the fact up by id, fills the category and subcategory names and the count (orderNumber
     * 3, totalCount 12 gives 3/12), refreshes the favourite icon and share intent, then logs a
     * read event.
     */
    void setFactInfo(int factId, int orderNumber, int totalCount) {
        mCurrentFact = FactsManager.getInstance().getFactById(factId);

        mCategory.setText(FactsManager.getInstance().
                getCategoryById(mCurrentFact.getCategoryId()).getName());

        mSubCategory.setText(FactsManager.getInstance().
                getSubcategoryById(mCurrentFact.getSubcategoryId()).getName());

        mFactsCount.setText(orderNumber + "/" + totalCount);

        setFavoriteIcon(mCurrentFact.getIsFavourite());

        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(createShareIntent());
        }
        MyApplication.get().LocalyticsWrapper.TagEvent(MyApplication.EVENT_FACT_READ);

        // The icon shows the read state before marking, so a fact first opened with mark-on-open
        // enabled shows no icon until it is shown again.
        mFactRead.setVisibility(mCurrentFact.getIsRead() ? View.VISIBLE : View.INVISIBLE);

        // The fact is marked read both in FactsManager and on the local object, so both stay in
        // step.
        if (mMarkOnOpen && !mCurrentFact.getIsRead()) {
            FactsManager.getInstance().setFactRead(mCurrentFact.getId());
            mCurrentFact.setIsRead(true);
        }

        // With a single fact, swiping would only show that fact again, so paging is turned off.
        if (totalCount == 1) {
            disableSwipe();
        }
    }

    @SuppressWarnings("deprecation")
    void copyFactToClipboard(String fact, boolean isFacebook) {


        // Before Honeycomb only the text-only android.text.ClipboardManager is available; from
        // Honeycomb the ClipData-based manager is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getSherlockActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(fact);
        }
        // Gets a handle to the clipboard service.
        else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSherlockActivity().
                    getSystemService(Context.CLIPBOARD_SERVICE);
            // Creates a new text clip to put on the clipboard
            ClipData clip = ClipData.newPlainText("text label", fact);
            // Set the clipboard's primary clip.
            clipboard.setPrimaryClip(clip);
        }

        // The share-target path gets its own message and a longer toast than a plain copy.
        if (isFacebook)
            Toast.makeText(getActivity(), getResources().getString(R.string.action_text_copied_to_clipboard_facebook), Toast.LENGTH_LONG).show();
        else
            Toast.makeText(getActivity(), getResources().getString(R.string.action_text_copied_to_clipboard), Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the text straight to an ACTION_SEND activity through startActivity.
     */
    void shareFact(String fact) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, fact);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * Does nothing until the menu exists; onCreateOptionsMenu syncs the icon once it does.
     */
    void setFavoriteIcon(boolean isFavorite) {
        if (mMenuItemFavorite != null) {
            mMenuItemFavorite.setIcon(isFavorite ? R.drawable.ic_action_favorite_selected : R.drawable.ic_action_favorite_not_selected);
        }
    }

    /**
     * Logs the add or remove event, stores the flag, and reloads mCurrentFact from FactsManager so
     * its flag matches the stored value.
     */
    void setFavorite(boolean isFavorite) {
        MyApplication.get().LocalyticsWrapper.TagEvent(isFavorite ? MyApplication.EVENT_FACT_FAVORITE
                                                                  : MyApplication.EVENT_FACT_FAVORITE_DELETE);
        FactsManager.getInstance().setFactFavorite(mCurrentFact.getId(), isFavorite);
        mCurrentFact = FactsManager.getInstance().getFactById(mCurrentFact.getId());
        setFavoriteIcon(isFavorite);

        if (isFavorite)
            Toast.makeText(getSherlockActivity(), getResources().getString(R.string.action_text_added_to_favorites), Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(getSherlockActivity(), getResources().getString(R.string.action_text_removed_from_favorites), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results for this request code are handled; a null or empty result extra means
        // success, anything else is appended to the error text.
        if (requestCode == START_ACTIVITY_FOR_RESULT_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra(getResources().getString(R.string.FACEBOOK_RESULT_FLAG));

                if (result == null || result.isEmpty()) {
                    Toast.makeText(getSherlockActivity(), getResources().getString(R.string.facebook_success), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getSherlockActivity(), getResources().getString(R.string.facebook_error) + result, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onReceiveAd(Ad ad) {
        // The ad area is shown once an ad arrives and made INVISIBLE on failure, which keeps its
        // space in the layout.
        mAdLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
        mAdLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPresentScreen(Ad ad) {}
    @Override
    public void onDismissScreen(Ad ad) {}
    @Override
    public void onLeaveApplication(Ad ad) {}
}
