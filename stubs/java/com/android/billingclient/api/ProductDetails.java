/* Stand-in for Google Play Billing Library (com.android.billingclient:billing, ProductDetails), which is not served
 * here. Only the members FullVersion calls. It answers unpaid: see BillingClient. */
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
