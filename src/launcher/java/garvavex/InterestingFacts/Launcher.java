package garvavex.InterestingFacts;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app in Robolectric, its Android host here, as Android would: the application and
 * MainActivity from the manifest, with the billing stand-in bound where Android binds Google
 * Play's billing service (-Dbilling=none leaves it unbound). Once the facts have loaded it prints
 * the title and the fact on screen; with -Dscreen=support it then chooses the support row in the
 * drawer, prints the products and taps the first one.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    private MainActivity mActivity;

    @Test
    public void start() throws Exception {
        if (!"none".equals(System.getProperty("billing"))) {
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName("com.android.vending", "InAppBillingService"),
                    new InAppBillingServiceStandIn(RuntimeEnvironment.getApplication()));
        }
        // Robolectric creates the application, whose billing binds at once, before this runs; that
        // first binding finds no service. MainActivity's checkout then binds again, to the above.
        shadowOf(Looper.getMainLooper()).idle();
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame) == null) {
            run(10);
        }
        run(100);
        System.out.println("Title: " + mActivity.getSupportActionBar().getTitle());
        System.out.println("Category: " + text(R.id.category) + " / " + text(R.id.subcategory)
                + ", fact " + text(R.id.facts_count));
        ViewGroup banner = (ViewGroup) mActivity.findViewById(R.id.admob);
        if (banner.getVisibility() == View.VISIBLE) {
            System.out.println("Banner: " + ((TextView) banner.getChildAt(0)).getText());
        }
        ViewPager pager = (ViewPager) mActivity.findViewById(R.id.facts_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                System.out.println("Fact: " + ((TextView) page.findViewById(R.id.fact_text)).getText());
            }
        }

        if ("support".equals(System.getProperty("screen"))) {
            DrawerLayout drawer = (DrawerLayout) mActivity.findViewById(R.id.drawer_layout);
            drawer.openDrawer(mActivity.findViewById(R.id.navigation_drawer_content));
            run(1000);
            ListView support = (ListView) mActivity.findViewById(R.id.support_project);
            support.performItemClick(support.getChildAt(0), 0, 0);
            run(1000);
            ViewGroup products = (ViewGroup) mActivity.findViewById(R.id.purchases_container);
            TextView empty = (TextView) mActivity.findViewById(R.id.empty_list);
            for (int i = 0; i < 500 && products.getChildCount() < 5 && empty.getVisibility() != View.VISIBLE; i++) {
                run(10);
            }
            System.out.println("Title: " + mActivity.getSupportActionBar().getTitle());
            if (empty.getVisibility() == View.VISIBLE) {
                System.out.println(empty.getText());
            }
            for (int i = 0; i < products.getChildCount(); i++) {
                View product = products.getChildAt(i);
                System.out.println("Product: " + ((TextView) product.findViewById(R.id.support_item_name)).getText()
                        + ", " + ((TextView) product.findViewById(R.id.buy_price)).getText());
            }
            if (products.getChildCount() > 0) {
                products.getChildAt(0).performClick();
                for (int i = 0; i < 500 && shadowOf(mActivity).getLastIntentSenderRequest() == null; i++) {
                    run(10);
                }
                ShadowActivity.IntentSenderRequest buy = shadowOf(mActivity).getLastIntentSenderRequest();
                System.out.println("Buy intent: " + (buy == null ? "none" : shadowOf(((RoboIntentSender)
                        buy.intentSender).getPendingIntent()).getSavedIntent().getStringExtra("productId")));
            }
        }
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    /** Lets the app run for the given time: its main looper, background tasks and animations. */
    private void run(int millis) throws InterruptedException {
        DrawerLayout drawer = (DrawerLayout) mActivity.findViewById(R.id.drawer_layout);
        for (int i = 0; i < millis; i += 10) {
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            drawer.computeScroll();
        }
    }
}
