package garvavex.InterestingFacts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingServiceStandIn;

import garvavex.InterestingFacts.data.FactsManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app as Android would under Robolectric, with the billing stand-in bound. The app's
 * singletons outlive each test, so every start loads the facts anew from this test's databases.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected Application app;
    protected InAppBillingServiceStandIn billing;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void bindBilling() {
        app = RuntimeEnvironment.getApplication();
        billing = new InAppBillingServiceStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        // The application's own first binding found nothing; MainActivity's checkout binds again.
        shadowOf(Looper.getMainLooper()).idle();
        SettingsManager.getInstance().init(app);
        MyApplication.mNavDrawPosition = -1;
    }

    @After
    public void closeFacts() {
        FactsManager.getInstance().Close();
    }

    /** Loads the facts of this test's databases, then starts MainActivity on Random facts. */
    protected MainActivity start() {
        FactsManager.getInstance().init(app);
        return startActivity();
    }

    protected MainActivity startActivity() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        run(500);
        return activity;
    }

    /** Empties the facts as a new process has them, so that MainActivity's next start loads them. */
    protected static void forgetFacts() throws Exception {
        for (Field field : FactsManager.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()
                    && !field.getName().equals("mSync")) {
                field.setAccessible(true);
                field.set(FactsManager.getInstance(), null);
            }
        }
    }

    /** Lets the app run for the given time: its main looper, background work and the drawer. */
    protected void run(int millis) {
        for (int i = 0; i < millis; i += 10) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (activity != null) {
                activity.findViewById(R.id.drawer_layout).computeScroll();
                View pager = activity.findViewById(R.id.facts_pager);
                if (pager != null) {
                    pager.computeScroll();
                }
            }
        }
    }

    /** Lets the app run until it is done, such as work on billing's own thread, or for 5 s at most. */
    protected void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            run(10);
        }
    }

    /** Opens the drawer and chooses a row of its list, or the support row. */
    protected void chooseRow(int listId, int position) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout))
                .openDrawer(activity.findViewById(R.id.navigation_drawer_content));
        run(1000);
        ListView list = (ListView) activity.findViewById(listId);
        list.performItemClick(list.getChildAt(position), position, position);
        run(1000);
    }

    protected Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the pager's page on screen. */
    protected String pageText() {
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.facts_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return ((TextView) pager.getChildAt(i).findViewById(R.id.fact_text)).getText().toString();
            }
        }
        return null;
    }

    protected int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    protected void click(View view) {
        view.performClick();
        run(500);
    }
}
