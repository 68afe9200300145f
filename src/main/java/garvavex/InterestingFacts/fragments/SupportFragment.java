/*
 * Shows the in-app products of the host activity's checkout as five tappable rows and runs
 * purchases from them. onAttach takes the checkout from MainActivity, onCreate loads the inventory
 * and binds a PurchaseListener to a fresh purchase flow, and onCreateView registers an
 * InventoryLoadedListener that builds the rows once products arrive, so these callbacks must run
 * in that order. Tapping a row sends its SkuPurchase tag to purchase(), which consumes an owned
 * item first and then requests the purchase again. Success or consumption reloads the inventory
 * through a new InventoryLoadedListener, and a successful purchase also sets the day theme flag
 * that onCreateView later checks.
 */
package garvavex.InterestingFacts.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.bugsense.trace.BugSenseHandler;

import garvavex.InterestingFacts.MainActivity;
import garvavex.InterestingFacts.MyApplication;
import garvavex.InterestingFacts.R;
import garvavex.InterestingFacts.SettingsManager;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.ResponseCodes;
import org.solovyev.android.checkout.Sku;

public class SupportFragment extends SherlockFragment {

    /**
     * Belongs to the host activity and is set in onAttach; onCreate, onDestroy and every billing
     * request go through it, so it must be set before them.
     */
    protected ActivityCheckout checkout;
    /**
     * Loaded in onCreate and loaded again after each purchase or consume; each load result is
     * handed to a new InventoryLoadedListener.
     */
    protected Inventory inventory;

    /**
     * Found in onCreateView; InventoryLoadedListener changes its text and visibility when the list
     * cannot be built.
     */
    TextView mEmptyList;
    ProgressBar mProgressBar;
    LinearLayout mPurchasesContent;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast requires the host to be MainActivity; any other activity throws
        // ClassCastException here.
        checkout = ((MainActivity)activity).getCheckout();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inventory = checkout.loadInventory();
        // Clears any purchase flow already on the checkout, so the one created next delivers
        // results to this fragment's PurchaseListener.
        checkout.destroyPurchaseFlow();
        checkout.createPurchaseFlow(new PurchaseListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(
                R.layout.fragment_support, container, false);


        mPurchasesContent = (LinearLayout)v.findViewById(R.id.purchases_container);

        mProgressBar = (ProgressBar)v.findViewById(R.id.loading_purchase_list);

        mEmptyList = (TextView)v.findViewById(R.id.empty_list);
        // Default empty message for a bad product count; InventoryLoadedListener replaces it when
        // billing is unsupported.
        mEmptyList.setText(R.string.skus_empty);
        // Registered after the three views are found, because the listener writes to them as soon
        // as the inventory is loaded.
        inventory.whenLoaded(new InventoryLoadedListener());

        getSherlockActivity().getSupportActionBar().setTitle(getResources().getString(R.string.title_support));

        // The flag is set only by PurchaseListener.onPurchased, so true here means a purchase
        // succeeded earlier and the user is thanked again.
        if (SettingsManager.getInstance().getDayThemeEnabled()) {
             Toast.makeText(getSherlockActivity(),
                     getResources().getString(R.string.msg_thank_you_for_purchase_before),
                     Toast.LENGTH_LONG).show();
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Tears down the flow created in onCreate so later billing results no longer reach this
        // fragment's listeners.
        checkout.destroyPurchaseFlow();

        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the SkuPurchase set by InventoryLoadedListener, holding both the product
            // and its token, if any.
            SkuPurchase sku= (SkuPurchase) v.getTag();
            MyApplication.get().LocalyticsWrapper.TagEvent(MyApplication.EVENT_ITEM_PURCHAISE_PRESSED, "product", sku.sku.description);
            purchase(sku);
        }
    };

    /**
     * Adds the row after step milliseconds; the new Handler posts to the Looper of the calling
     * thread, so a smaller step means the row appears earlier.
     */
    void addPurchaseToList(final View view, int step) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPurchasesContent.addView(view);
            }
        }, step);
    }

    /**
     * Builds rows only when in-app billing is supported and exactly five SKUs are returned; any
     * other count shows the empty message instead.
     */
    private class InventoryLoadedListener implements Inventory.Listener {
        @Override
        public void onLoaded(@Nonnull Inventory.Products products) {
            final Inventory.Product product = products.get(ProductTypes.IN_APP);

            mProgressBar.setVisibility(View.INVISIBLE);
            if (product.supported) {
                // Clears earlier rows so a reload after a purchase or consume does not add a
                // second set.
                mPurchasesContent.removeAllViews();

                final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                final View view1 = inflater.inflate(R.layout.item_support_1, null);
                final View view2 = inflater.inflate(R.layout.item_support_2, null);
                final View view3 = inflater.inflate(R.layout.item_support_3, null);
                final View view4 = inflater.inflate(R.layout.item_support_4, null);
                final View view5 = inflater.inflate(R.layout.item_support_5, null);

                final List<Sku> skus = product.getSkus();
                if (skus != null && (skus.size() == 5)) {
                    // Token of a purchase in the PURCHASED state, or null when not owned;
                    // SkuPurchase.isPurchased tests this token.
                    Purchase purchase = product.getPurchaseInState(skus.get(0), Purchase.State.PURCHASED);
                    view1.setTag(new SkuPurchase(skus.get(0), purchase != null ? purchase.token : null));

                    purchase = product.getPurchaseInState(skus.get(1), Purchase.State.PURCHASED);
                    view2.setTag(new SkuPurchase(skus.get(1), purchase != null ? purchase.token : null));

                    purchase = product.getPurchaseInState(skus.get(2), Purchase.State.PURCHASED);
                    view3.setTag(new SkuPurchase(skus.get(2), purchase != null ? purchase.token : null));

                    purchase = product.getPurchaseInState(skus.get(3), Purchase.State.PURCHASED);
                    view4.setTag(new SkuPurchase(skus.get(3), purchase != null ? purchase.token : null));

                    purchase = product.getPurchaseInState(skus.get(4), Purchase.State.PURCHASED);
                    view5.setTag(new SkuPurchase(skus.get(4), purchase != null ? purchase.token : null));

                    final TextView supportItemName1 = (TextView) view1.findViewById(R.id.support_item_name);
                    supportItemName1.setText(skus.get(0).description);

                    final TextView supportItemName2 = (TextView) view2.findViewById(R.id.support_item_name);
                    supportItemName2.setText(skus.get(1).description);

                    final TextView supportItemName3 = (TextView) view3.findViewById(R.id.support_item_name);
                    supportItemName3.setText(skus.get(2).description);

                    final TextView supportItemName4 = (TextView) view4.findViewById(R.id.support_item_name);
                    supportItemName4.setText(skus.get(3).description);

                    final TextView supportItemName5 = (TextView) view5.findViewById(R.id.support_item_name);
                    supportItemName5.setText(skus.get(4).description);

                    final TextView buyPrice1 = (TextView) view1.findViewById(R.id.buy_price);
                    buyPrice1.setText(skus.get(0).price);

                    final TextView buyPrice2 = (TextView) view2.findViewById(R.id.buy_price);
                    buyPrice2.setText(skus.get(1).price);

                    final TextView buyPrice3 = (TextView) view3.findViewById(R.id.buy_price);
                    buyPrice3.setText(skus.get(2).price);

                    final TextView buyPrice4 = (TextView) view4.findViewById(R.id.buy_price);
                    buyPrice4.setText(skus.get(3).price);

                    final TextView buyPrice5 = (TextView) view5.findViewById(R.id.buy_price);
                    buyPrice5.setText(skus.get(4).price);

                    view1.setOnClickListener(onClickListener);
                    view2.setOnClickListener(onClickListener);
                    view3.setOnClickListener(onClickListener);
                    view4.setOnClickListener(onClickListener);
                    view5.setOnClickListener(onClickListener);

                    // items appear one after another with a growing delay
                    int step = 70;
                    // With step starting at 70, the delays are 10, 70, then 70+70=140, then 210
                    // and 280 ms, so the rows show in list order.
                    addPurchaseToList(view1, 10);
                    addPurchaseToList(view2, step);

                    step += step;
                    addPurchaseToList(view3, step);

                    step += 70;
                    addPurchaseToList(view4, step);

                    step += 70;
                    addPurchaseToList(view5, step);
                } else {
                    // Reached when skus is null or holds any count other than five; the default
                    // skus_empty text set in onCreateView is shown.
                    mEmptyList.setVisibility(View.VISIBLE);
                }
            } else {
                mEmptyList.setText(R.string.billing_not_supported);
                mEmptyList.setVisibility(View.VISIBLE);

                // Logged only when the billing service reports in-app products as unsupported.
                MyApplication.get().LocalyticsWrapper.TagEvent(MyApplication.EVENT_ERROR_SUPPORT_BILLING);
            }
        }
    }

    /**
     * A row without a token is bought directly; an owned row has its token consumed and is then
     * bought again. Both requests are queued through checkout.whenReady, and the purchase request
     * is not made from ConsumeListener.
     */
    private void purchase(@Nonnull SkuPurchase skuUi) {
        if (!skuUi.isPurchased()) {
            purchase(skuUi.sku);
        } else {
            consume(skuUi.token, new ConsumeListener());

            purchase(skuUi.sku);
        }
    }

    /**
     * Defers the consume until billing requests are available; the result goes to onConsumed.
     */
    private void consume(@Nonnull final String token, @Nonnull final RequestListener<Object> onConsumed) {
        checkout.whenReady(new Checkout.ListenerAdapter() {
            @Override
            public void onReady(@Nonnull BillingRequests requests) {
                requests.consume(token, onConsumed);
            }
        });
    }

    private void purchase(@Nonnull final Sku sku) {
        checkout.whenReady(new Checkout.ListenerAdapter() {
            @Override
            public void onReady(@Nonnull BillingRequests requests) {

                // Passes no payload; the result goes to the purchase flow created in onCreate, and
                // so to PurchaseListener.
                requests.purchase(sku, null, checkout.getPurchaseFlow());
            }
        });
    }

    /**
     * Ties a product to the token of its PURCHASED purchase; a null token marks it as not owned.
     */
    class SkuPurchase {
        final Sku sku;

        @Nullable
        final String token;

        private SkuPurchase(Sku sku, @Nullable String token) {
            this.sku = sku;
            this.token = token;
        }

        boolean isPurchased() {
            return token != null;
        }
    }

    /**
     * Shared error handling: reports the exception and logs the response code with its message. No
     * toast is shown for a developer error.
     */
    private abstract class BaseRequestListener<R> implements RequestListener<R> {

        @Override
        public void onError(int response, @Nonnull Exception e) {
            BugSenseHandler.sendException(e);

            // The event value is the code, a space and the message, e.g. code 5 with message
            // "oops" gives "5 oops".
            MyApplication.get().LocalyticsWrapper.TagEvent(MyApplication.EVENT_ERROR_PURCHASE_ITEM, "error", Integer.toString(response) + " " + e.getMessage());
            if (response != ResponseCodes.DEVELOPER_ERROR) {
                Toast.makeText(getSherlockActivity(), "Error while making purchase.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class PurchaseListener extends BaseRequestListener<Purchase> {
        @Override
        public void onSuccess(@Nonnull Purchase purchase) {
            onPurchased();
        }

        @Override
        public void onError(int response, @Nonnull Exception e) {
            // An item already owned takes the same path as a successful purchase, so the user is
            // thanked and the list is reloaded.
            if (response == ResponseCodes.ITEM_ALREADY_OWNED) {
                onPurchased();
            } else {
                super.onError(response, e);
            }
        }

        /**
         * Logs the event, reloads the inventory so the row tags get the new token, thanks the user
         * and sets the day theme flag that onCreateView checks.
         */
        private void onPurchased() {
            MyApplication.get().LocalyticsWrapper.TagEvent(MyApplication.EVENT_ITEM_PURCHAISED_OK);
            inventory.load().whenLoaded(new InventoryLoadedListener());
            Toast.makeText(getActivity(), R.string.msg_thank_you_for_purchase, Toast.LENGTH_SHORT).show();

            SettingsManager.getInstance().setDayThemeEnabled(true);
        }
    }

    private class ConsumeListener extends BaseRequestListener<Object> {

        @Override
        public void onSuccess(@Nonnull Object result) {
            onConsumed();
        }

        @Override
        public void onError(int response, @Nonnull Exception e) {
            // An item not owned has nothing left to consume, so it is treated as consumed and only
            // the list is reloaded.
            if (response == ResponseCodes.ITEM_NOT_OWNED) {
                onConsumed();
            } else {
                super.onError(response, e);
            }
        }

        private void onConsumed() {
           // Reloading rebuilds the rows, so the consumed product's tag holds a null token again.
           inventory.load().whenLoaded(new InventoryLoadedListener());
        }
    }
}
