/*
 * Tests the support screen: each test opens it, waits for the product list from the billing
 * service the harness provides, and then checks the rows, what a tap buys, or the message shown
 * when billing cannot be reached. openSupport is the shared entry point. Purchases recorded on
 * billing before openSupport decide which rows start out owned, and the intent that a purchase
 * starts tells which product the flow chose.
 */
package garvavex.InterestingFacts.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import garvavex.InterestingFacts.AppHarness;
import garvavex.InterestingFacts.R;
import garvavex.InterestingFacts.SettingsManager;

import java.lang.reflect.Constructor;

import org.junit.Test;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

public class SupportFragmentTest extends AppHarness {

    /**
     * Opens the support screen from its navigation row and blocks until billing has answered. Five
     * rows is the size of the billing service's catalogue.
     */
    private ViewGroup openSupport() {
        start();
        chooseRow(R.id.support_project, 0);
        ViewGroup products = (ViewGroup) activity.findViewById(R.id.purchases_container);
        // The wait also ends when the empty-list view becomes visible, so the unsupported-billing
        // test can use this helper even though no row ever appears there.
        waitUntil(() -> products.getChildCount() == 5 || visibility(R.id.empty_list) == View.VISIBLE);
        return products;
    }

    /** Waits for the purchase flow, which runs through billing's own thread, to start the buy intent. */
    private String boughtProduct() {
        waitUntil(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
        // The intent sender wraps the PendingIntent that getBuyIntent built, and its saved intent
        // carries the requested SKU in the "productId" extra.
        return shadowOf(((RoboIntentSender) buy.intentSender).getPendingIntent()).getSavedIntent()
                .getStringExtra("productId");
    }

    @Test
    public void listsProductsAndTapReachesTheBuyIntent() {
        ViewGroup products = openSupport();
        assertEquals(5, products.getChildCount());
        // Rows follow catalogue order, so index 2 is support_3; its name view shows the
        // catalogue's description, not its title.
        View third = products.getChildAt(2);
        assertEquals("Give the authors a good book to read", ((TextView) third.findViewById(R.id.support_item_name)).getText());
        assertEquals("$4.99", ((TextView) third.findViewById(R.id.buy_price)).getText());

        click(third);
        assertEquals("support_3", boughtProduct());
        assertFalse(SettingsManager.getInstance().getDayThemeEnabled());
    }

    @Test
    public void ownedProductIsConsumedBeforeItIsBoughtAgain() throws Exception {
        billing.recordPurchase("support_2", "token-2");
        View second = openSupport().getChildAt(1);
        // The app's key verifies no purchase of the stand-in, so the row is marked owned by hand.
        SupportFragment fragment = (SupportFragment) shown();
        // SkuPurchase is an inner class, so its declared constructor takes the enclosing
        // SupportFragment first, then the Sku and the purchase token.
        SupportFragment.SkuPurchase row = (SupportFragment.SkuPurchase) second.getTag();
        Constructor<SupportFragment.SkuPurchase> owned = SupportFragment.SkuPurchase.class.getDeclaredConstructor(
                SupportFragment.class, org.solovyev.android.checkout.Sku.class, String.class);
        owned.setAccessible(true);
        second.setTag(owned.newInstance(fragment, row.sku, "token-2"));

        click(second);
        assertEquals("support_2", boughtProduct());
        // The billing service answers 8, "not owned", because the tap already consumed token-2.
        // getBuyIntent would otherwise have refused support_2 as already owned.
        assertEquals(8, billing.consumePurchase(3, app.getPackageName(), "token-2"));
    }

    @Test
    public void unsupportedBillingSaysSo() {
        // With no component or binder set for bindService, the app gets no billing service, so the
        // list stays empty and the loading indicator is hidden.
        shadowOf(app).setComponentNameAndServiceForBindService(null, null);
        ViewGroup products = openSupport();
        assertEquals(0, products.getChildCount());
        assertEquals(View.VISIBLE, visibility(R.id.empty_list));
        assertEquals("Billing is not supported on this device", text(R.id.empty_list));
        assertEquals(View.INVISIBLE, visibility(R.id.loading_purchase_list));
    }
}
