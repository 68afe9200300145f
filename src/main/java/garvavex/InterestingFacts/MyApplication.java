/*
 * Records the Application object in a static field when the platform constructs it, so other code
 * can reach it through get(). Field initializers build an in-app billing client and a Checkout
 * over five product SKUs, and onCreate connects the billing client. The class also holds public
 * string constants used as event labels, plus a static navigation position that any code in the
 * process can read or change.
 */
package garvavex.InterestingFacts;

import android.app.Application;

import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.Cache;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Products;

public class MyApplication extends Application {

    /**
     * Assigned in the constructor, so get() returns null only before the platform has built this
     * Application; after that it returns the single instance for the process.
     */
    @Nonnull
    private static MyApplication instance;

    public MyApplication() {
        instance = this;
    }

    /**
     * These five SKUs are registered below as "inapp" products when the checkout field is built,
     * so changing a value here changes which products the Checkout knows about.
     */
    public static String SKU_1 = "support_1";
    public static String SKU_2 = "support_2";
    public static String SKU_3 = "support_3";
    public static String SKU_4 = "support_4";
    public static String SKU_5 = "support_5";

    public static String EVENT_FACT_READ = "Fact read";
    public static String EVENT_FACT_FAVORITE = "Fact add to favorite";
    public static String EVENT_FACT_FAVORITE_DELETE = "Fact delete from favorite";
    public static String EVENT_FACT_SHARE = "Fact share";
    public static String EVENT_FACT_COPY = "Fact copy";

    public static String EVENT_SCREEN_RANDOM = "Screen Random";
    public static String EVENT_SCREEN_CATEGORIES = "Screen \u0421ategories";
    public static String EVENT_SCREEN_FAVORITES = "Screen Favorites";
    public static String EVENT_SCREEN_STATISTICS = "Screen Statistics";
    public static String EVENT_SCREEN_SETTINGS = "Screen Settings";
    public static String EVENT_SCREEN_ABOUT = "Screen About";
    public static String EVENT_SCREEN_SUPPORT = "Screen Support";

    public static String EVENT_RATE_US = "About Rate Us";
    public static String EVENT_SUPPORT_US = "About Support Us";
    public static String EVENT_ITEM_PURCHAISED_OK = "Item purchaised ok";
    public static String EVENT_ITEM_PURCHAISE_PRESSED = "Item purchaise pressed";

    public static String EVENT_RATE_US_DIALOG = "Rate us dialog";
    public static String EVENT_RATE_US_DIALOG_RATE_NOW = "Rate us dialog Rate now";
    public static String EVENT_RATE_US_DIALOG_REMIND_LATER = "Rate us dialog Remind later";
    public static String EVENT_RATE_US_DIALOG_NO_THANKS = "Rate us dialog No thanks";

    public static String EVENT_ERROR_LOADING_DATABASE = "Error loading database";
    public static String EVENT_ERROR_PURCHASE_ITEM = "Error purchase item";
    public static String EVENT_ERROR_SUPPORT_BILLING = "Error unsuppport billing";
    public static String EVENT_ERROR = "Error";

    /**
     * Static and mutable, so one value is shared across the whole process and survives Activity
     * recreation; it starts at -1.
     */
    public static int mNavDrawPosition = -1;

    /**
     * Public and never assigned in this class, so it holds null until some caller sets it.
     */
    public LocalyticsWrapper LocalyticsWrapper;

    /**
     * The configuration gives the library its public key and a cache from Billing.newCache().
     * Returning a cache turns on the library's request caching; returning null would turn it off.
     */
    @Nonnull
    private final Billing billing = new Billing(this, new Billing.DefaultConfiguration() {
        @Override
        @Nonnull
        public String getPublicKey() {
            return "YOUR_BILLING_PUBLIC_KEY";
        }

        @Nullable
        @Override
        public Cache getCache() {
            return Billing.newCache();
        }
    });
    /**
     * Field initializers run in textual order, so billing is already built when it is passed to
     * Checkout.forApplication here. Moving this field above billing would pass null.
     */
    @Nonnull
    private final Checkout checkout = Checkout.forApplication(billing, Products.create()
            .add("inapp", Arrays.asList(SKU_1, SKU_2, SKU_3, SKU_4, SKU_5)));

    @Override
    public void onCreate() {
        super.onCreate();
        // Connecting here, after super.onCreate(), rather than in a field initializer means the
        // Application is fully attached to its context before billing starts.
        billing.connect();
    }

    public static MyApplication get() {
        return instance;
    }

    @Nonnull
    public Checkout getCheckout() {
        return checkout;
    }
}
