/* Stand-in for Google Play Billing Library (com.android.billingclient:billing, PurchasesResponseListener), which is not served
 * here. Only the members FullVersion calls. It answers unpaid: see BillingClient. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
