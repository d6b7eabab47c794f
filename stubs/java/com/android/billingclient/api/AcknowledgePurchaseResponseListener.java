/* Stand-in for Google Play Billing Library (com.android.billingclient:billing, AcknowledgePurchaseResponseListener), which is not served
 * here. Only the members FullVersion calls. It answers unpaid: see BillingClient. */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
