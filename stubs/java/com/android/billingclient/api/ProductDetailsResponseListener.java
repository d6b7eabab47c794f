/* Stand-in for Google Play Billing Library (com.android.billingclient:billing, ProductDetailsResponseListener), which is not served
 * here. Only the members FullVersion calls. It answers unpaid: see BillingClient. */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
