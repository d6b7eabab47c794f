/*
 * Opens a Google Play Billing connection when the screen is created and, once setup reports OK,
 * sends two asynchronous queries: the user's owned in-app purchases and the details of
 * PRODUCT_FULL. The product details enable the buy button. The purchase flow reports back to
 * onPurchasesUpdated, since the activity itself is the billing listener. Owned purchases and flow
 * results both go through handlePurchases, which grants the full version, and the connection is
 * ended in onDestroy.
 */
package an.osintsev.bonrus;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Collections;
import java.util.List;

/**
 * Offers the full version and buys it through Google Play Billing. Only a purchase that the
 * billing reports as made stores APP_PREFERENCES_TYPEMOZG = true; then the screen closes with
 * RESULT_OK. The callers (FullVersion_REQUEST_CODE) re-read the flag when it returns.
 */
public class FullVersion extends Activity implements PurchasesUpdatedListener {
    /**
     * This id is used in the product query and is matched against each purchase's product list in
     * handlePurchases.
     */
    static final String PRODUCT_FULL = "full_version";
    private BillingClient billingClient;
    /**
     * Stays null until the product query succeeds with a non-empty list, so onClickBuy does
     * nothing before that.
     */
    private ProductDetails productFull;
    private SharedPreferences mSettings;
    private TextView status;
    private Button buy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_version_offer);
        setTitle("Полная версия");
        mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), MODE_PRIVATE);
        status = findViewById(R.id.full_status);
        buy = findViewById(R.id.full_buy);

        // enablePendingPurchases lets purchases that still await payment be delivered in the
        // PENDING state, which handlePurchases reports without granting anything.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Both queries are sent only after a successful setup; on failure buy is not
                // enabled here and the status shows the debug message.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The two queries run concurrently and their callbacks may come in either
                    // order; if queryOwned finds a completed purchase, the screen finishes
                    // whatever the product query returns.
                    queryOwned();
                    queryProduct();
                } else status.setText("Google Play недоступен: " + billingResult.getDebugMessage());
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Disabling buy keeps onClickBuy from launching a flow on a client whose service
                // connection is lost.
                buy.setEnabled(false);
                status.setText("Связь с Google Play прервана");
            }
        });
    }

    // A purchase made earlier (e.g. before a reinstall) is restored.
    private void queryOwned() {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                // Failed responses are ignored, so the status then shows only what the product
                // query reports.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    handlePurchases(purchases);
            }
        });
    }

    private void queryProduct() {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(PRODUCT_FULL).setProductType(BillingClient.ProductType.INAPP).build();
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(product)).build(), new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                // An OK response with an empty list means Play returned no details for
                // PRODUCT_FULL; productFull then stays null and buy stays off.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !list.isEmpty()) {
                    productFull = list.get(0);
                    buy.setEnabled(true);
                    status.setText("Полная версия не куплена");
                } else status.setText("Покупка сейчас недоступна: " + billingResult.getDebugMessage());
            }
        });
    }

    public void onClickBuy(View v) {
        if (productFull == null) return;
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams
                        .newBuilder().setProductDetails(productFull).build())).build();
        // The returned result only says whether the flow could start; the outcome of the purchase
        // arrives later in onPurchasesUpdated.
        BillingResult result = billingClient.launchBillingFlow(this, params);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK)
            status.setText("Не удалось начать покупку: " + result.getDebugMessage());
    }

    public void onClickAbout(View v) {
        startActivity(new Intent(this, AboutFull.class));
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // An OK code with a null list does not match the two named codes either, so it falls
        // through to the last branch and shows the generic failure message.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
            handlePurchases(purchases);
        else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
            status.setText("Покупка отменена. Полная версия не активирована.");
        else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)
            status.setText("Покупки через Google Play на этом устройстве недоступны. Полная версия не активирована.");
        else status.setText("Покупка не состоялась (" + billingResult.getDebugMessage()
                    + "). Полная версия не активирована.");
    }

    private void handlePurchases(List<Purchase> purchases) {
        // Purchases of other products are skipped; a PENDING one only sets the status and the loop
        // goes on, and the first PURCHASED one ends it.
        for (Purchase purchase : purchases) {
            if (!purchase.getProducts().contains(PRODUCT_FULL)) continue;
            // The flag stays unset here, so callers still treat the app as the free version until
            // the payment completes.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                status.setText("Покупка ожидает оплаты. Полная версия откроется после неё.");
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // A purchase that is not acknowledged is refunded by Google Play.
                if (!purchase.isAcknowledged())
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        }
                    });
                // commit writes synchronously, so the flag is on disk before the caller re-reads
                // it on receiving the result.
                SharedPreferences.Editor editor = mSettings.edit();
                editor.putBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG), true);
                editor.commit();
                Toast.makeText(this, "Полная версия активирована", Toast.LENGTH_LONG).show();
                // The result is set before finish so that it reaches the caller.
                setResult(RESULT_OK);
                finish();
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the billing service connection opened in onCreate.
        billingClient.endConnection();
        super.onDestroy();
    }
}
