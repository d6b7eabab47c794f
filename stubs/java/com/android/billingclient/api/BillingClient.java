/* Stand-in for Google Play Billing Library (com.android.billingclient:billing, BillingClient), which
 * is not served here. Only the members FullVersion calls. It answers unpaid: there is no Play Store
 * to charge the user on this machine, so the connection is made but launchBillingFlow never buys
 * anything (the listener gets BILLING_UNAVAILABLE) and no purchase is ever owned. Answers arrive
 * on the main thread, as with the real library. The one way to another answer is the
 * package-private field "store", which no main code can reach; only test code in this package
 * replaces it. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    /** What the shop behind the client answers. This one is the machine's: nothing can be bought. */
    static class Store {
        List<Purchase> owned(String productType) {
            return new ArrayList<Purchase>();
        }

        BillingResult buy(Activity activity, ProductDetails product, List<Purchase> bought) {
            return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE,
                    "Google Play Billing is not available here; nothing was bought");
        }
    }

    static Store store = new Store();

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    private BillingResult notReady() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not ready");
    }

    public void queryPurchasesAsync(final QueryPurchasesParams params, final PurchasesResponseListener l) {
        main.post(new Runnable() {
            public void run() {
                if (!ready) l.onQueryPurchasesResponse(notReady(), new ArrayList<Purchase>());
                else l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""),
                        store.owned(params.getProductType()));
            }
        });
    }

    public void queryProductDetailsAsync(final QueryProductDetailsParams params, final ProductDetailsResponseListener l) {
        main.post(new Runnable() {
            public void run() {
                List<ProductDetails> list = new ArrayList<ProductDetails>();
                if (!ready) {
                    l.onProductDetailsResponse(notReady(), list);
                    return;
                }
                for (QueryProductDetailsParams.Product p : params.getProductList())
                    list.add(new ProductDetails(p.getProductId()));
                l.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), list);
            }
        });
    }

    /** Opens the purchase; its outcome reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(final Activity activity, final BillingFlowParams params) {
        if (!ready) return notReady();
        main.post(new Runnable() {
            public void run() {
                List<Purchase> bought = new ArrayList<Purchase>();
                BillingResult result = store.buy(activity, params.getProductDetails(), bought);
                listener.onPurchasesUpdated(result,
                        result.getResponseCode() == BillingResponseCode.OK ? bought : null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener l) {
        final BillingResult result = ready ? new BillingResult(BillingResponseCode.OK, "") : notReady();
        main.post(new Runnable() {
            public void run() {
                l.onAcknowledgePurchaseResponse(result);
            }
        });
    }
}
