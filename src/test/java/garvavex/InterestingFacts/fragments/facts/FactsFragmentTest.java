/*
 * Tests the random-facts page through the running activity: paging, marking facts read, favorites,
 * copying and sharing. The tests read the shown RandomFactsFragment's fields directly. The
 * FactsManager and SettingsManager singletons are shared state and are changed before start or
 * startActivity so that the page sees them; the tests rely on twenty facts with ids 0 to 19. A
 * last test checks SubcategoryCollectionFactsFragment's position mapping without an activity.
 */
package garvavex.InterestingFacts.fragments.facts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.SubMenu;

import garvavex.InterestingFacts.AppHarness;
import garvavex.InterestingFacts.R;
import garvavex.InterestingFacts.SettingsManager;
import garvavex.InterestingFacts.data.Fact;
import garvavex.InterestingFacts.data.FactsManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class FactsFragmentTest extends AppHarness {

    /**
     * Holds the sub-menu that the latest shareTargets call built. pick reads it before its own
     * shareTargets call replaces it, so shareTargets must have run at least once before pick.
     */
    private SubMenu mTargets;

    private RandomFactsFragment random() {
        return (RandomFactsFragment) shown();
    }

    @Test
    public void randomPageShowsFactWithItsCategoryAndNumberAndMarksItRead() {
        start();
        Fact fact = random().mCurrentFact;
        assertShown(fact, 20);
        // The read icon stays invisible for a fact that was unread when it was opened, even though
        // opening marks it read.
        assertEquals(View.INVISIBLE, visibility(R.id.fact_read_icon));
        assertTrue(fact.getIsRead());
        assertEquals(19, FactsManager.getInstance().getFactsCount(true));
    }

    /** The page shows the fact, and the header its category, subcategory and number of the total. */
    private void assertShown(Fact fact, int total) {
        FactsManager facts = FactsManager.getInstance();
        assertEquals(fact.getText(), pageText());
        assertEquals(facts.getCategoryById(fact.getCategoryId()).getName(), text(R.id.category));
        assertEquals(facts.getSubcategoryById(fact.getSubcategoryId()).getName(), text(R.id.subcategory));
        // The counter uses the fact's id, not its pager position: a fact with id 4 out of 20 shows
        // "5/20".
        assertEquals((fact.getId() + 1) + "/" + total, text(R.id.facts_count));
    }

    @Test
    public void nextAndPreviousMoveBetweenPages() {
        start();
        Fact first = random().mCurrentFact;
        click(activity.findViewById(R.id.button_next));
        // mCurrentFact follows the pager, and mFacts is indexed by pager position, so one step
        // past DEFAULT_VIEWPAGER_POSITION selects the next entry of mFacts.
        assertEquals(random().DEFAULT_VIEWPAGER_POSITION + 1, random().mViewPager.getCurrentItem());
        assertSame(random().mFacts.get(random().DEFAULT_VIEWPAGER_POSITION + 1), random().mCurrentFact);
        assertEquals(random().mCurrentFact.getText(), pageText());

        click(activity.findViewById(R.id.button_previous));
        assertEquals(random().DEFAULT_VIEWPAGER_POSITION, random().mViewPager.getCurrentItem());
        assertSame(first, random().mCurrentFact);
    }

    @Test
    public void shownFactStaysUnreadWhenMarkOnOpenIsOff() {
        SettingsManager.getInstance().setMarkOnOpen(false);
        start();
        assertFalse(random().mCurrentFact.getIsRead());
        assertEquals(20, FactsManager.getInstance().getFactsCount(true));
    }

    @Test
    public void lastUnreadFactTurnsPagingOff() {
        // With mark-on-open off and ids 1 to 19 marked read before the activity starts, fact 0 is
        // the only unread fact and stays unread while it is shown.
        SettingsManager.getInstance().setMarkOnOpen(false);
        FactsManager.getInstance().init(app);
        for (int id = 1; id < 20; id++) {
            FactsManager.getInstance().setFactRead(id);
        }
        startActivity();
        assertEquals(0, random().mCurrentFact.getId());
        assertEquals(View.GONE, visibility(R.id.button_next));
        assertEquals(View.GONE, visibility(R.id.button_previous));
        MotionEvent down = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0);
        // With one fact left, the pager refuses even a touch-down event, both as an intercept and
        // as a touch, so swiping cannot change the page.
        assertFalse(random().mViewPager.onInterceptTouchEvent(down));
        assertFalse(random().mViewPager.onTouchEvent(down));
    }

    @Test
    public void randomFactsGoesOnAfterEveryFactIsRead() throws Exception {
        FactsManager.getInstance().init(app);
        for (int id = 0; id < 20; id++) {
            FactsManager.getInstance().setFactRead(id);
        }
        forgetFacts();
        startActivity();
        // "Show only unread facts" is on by default, so the total is the unread count.
        assertShown(random().mCurrentFact, 0);
        assertEquals(View.VISIBLE, visibility(R.id.fact_read_icon));

        click(activity.findViewById(R.id.button_next));
        assertEquals(random().DEFAULT_VIEWPAGER_POSITION + 1, random().mViewPager.getCurrentItem());
        assertEquals(random().mCurrentFact.getText(), pageText());
    }

    @Test
    public void favoriteIsAddedRemovedAndKeptWithReadStateAfterRestart() {
        start();
        int id = random().mCurrentFact.getId();
        shadowOf(activity).clickMenuItem(R.id.action_favorite);
        assertEquals(Arrays.asList(id), FactsManager.getInstance().getFavorites());
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.action_favorite);
        assertTrue(FactsManager.getInstance().getFavorites().isEmpty());
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.action_favorite);

        // Tearing the activity down and starting it again checks that the read and favorite states
        // come back from storage, not only from the live fragment.
        controller.pause().stop().destroy();
        start();
        Fact fact = FactsManager.getInstance().getFactById(id);
        assertTrue(fact.getIsRead());
        assertTrue(fact.getIsFavourite());
        assertEquals(Arrays.asList(id), FactsManager.getInstance().getFavorites());
    }

    @Test
    public void copyPutsFactOnClipboard() {
        start();
        shadowOf(activity).clickMenuItem(R.id.action_copy);
        assertEquals(random().mCurrentFact.getText(), clipboard());
        assertEquals("Copied to the clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTextTargetsAndCopiesForFacebook() throws Exception {
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.katana.Share");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        // Both activities accept ACTION_SEND for text/plain in the default category, so the share
        // sub-menu offers exactly these two.
        for (ComponentName target : new ComponentName[] {mail, facebook}) {
            packages.addActivityIfNotPresent(target);
            packages.addIntentFilterForActivity(target, filter);
        }
        start();
        String fact = random().mCurrentFact.getText();
        assertEquals(2, shareTargets().size());

        pick("org.example.mail.Compose");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(mail, started.getComponent());
        assertEquals(fact, started.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(clipboard());
        // After a pick, the chosen target is offered first; mail receives the fact as EXTRA_TEXT
        // and the clipboard stays empty.
        assertEquals("org.example.mail.Compose", shareTargets().get(0));

        pick("com.facebook.katana.Share");
        assertEquals(facebook, shadowOf(activity).getNextStartedActivity().getComponent());
        // Only the Facebook target also puts the fact on the clipboard and shows the paste hint.
        assertEquals(fact, clipboard());
        assertEquals("The fact is on the clipboard: paste it into your post", ShadowToast.getTextOfLatestToast());
    }

    /** The share targets, in the order that the share item's sub-menu offers them. */
    private ArrayList<String> shareTargets() {
        // A fresh sub-menu is built on each call; here the item titles are the activities' class
        // names, which is what pick and the test compare against.
        mTargets = new MenuBuilder(activity).addSubMenu("Share");
        random().mShareActionProvider.onPrepareSubMenu(mTargets);
        ArrayList<String> offered = new ArrayList<String>();
        for (int i = 0; i < mTargets.size(); i++) {
            offered.add(mTargets.getItem(i).getTitle().toString());
        }
        return offered;
    }

    private void pick(String target) {
        // The position of the title in the list is passed as the item identifier, so this relies
        // on each item's id matching its position. run(100) lets the resulting activity start and
        // toast post before the caller checks them.
        mTargets.performIdentifierAction(shareTargets().indexOf(target), 0);
        run(100);
    }

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Gives null when no clip was ever set, which lets the mail case prove that nothing was
        // copied.
        return clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }

    @Test
    public void subcategoryPositionsWrapAroundTheList() {
        SubcategoryCollectionFactsFragment fragment = new SubcategoryCollectionFactsFragment();
        fragment.mFacts = Arrays.asList(10, 11, 12, 13, 14);
        // Every expected value equals the position modulo the five facts, whether the position is
        // above or below 20000. For example, 20012 gives 2 and 19988 gives 3.
        assertEquals(0, fragment.getRightPosition(20000));
        assertEquals(4, fragment.getRightPosition(20004));
        assertEquals(0, fragment.getRightPosition(20005));
        assertEquals(2, fragment.getRightPosition(20012));
        assertEquals(4, fragment.getRightPosition(19999));
        assertEquals(0, fragment.getRightPosition(19995));
        assertEquals(3, fragment.getRightPosition(19988));
        fragment.mFacts = new ArrayList<Integer>();
        // An empty list gives NO_FACTS rather than any position.
        assertEquals(fragment.NO_FACTS, fragment.getRightPosition(20000));
    }
}
