package com.android.billingclient.api;

import org.json.JSONException;

import java.util.List;

/** Test code only: makes the billing stand-in answer paid (a shop that charges and reports the
 * purchase). Nothing outside the tests can reach BillingClient.store. */
public final class PaidStore extends BillingClient.Store {
    @Override
    BillingResult buy(android.app.Activity activity, ProductDetails product, List<Purchase> bought) {
        try {
            bought.add(new Purchase("{\"productId\":\"" + product.getProductId()
                    + "\",\"purchaseState\":0,\"purchaseToken\":\"test-token\",\"acknowledged\":false}", "sig"));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return new BillingResult(BillingClient.BillingResponseCode.OK, "");
    }

    public static void install() {
        BillingClient.store = new PaidStore();
    }

    public static void uninstall() {
        BillingClient.store = new BillingClient.Store();
    }
}
