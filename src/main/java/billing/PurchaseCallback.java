/*
 * Passes RevenueCat's purchase outcome on. Success goes to BillingListener; a failure or a cancel
 * is only written to the log.
 */
package billing;

import android.util.Log;

import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.models.StoreTransaction;

/** Sends a completed purchase to the listener; kind 0 is a change of subscription, 1 a new purchase. */
public final class PurchaseCallback implements com.revenuecat.purchases.interfaces.PurchaseCallback {
    public final BillingHelper helper;
    public final int kind;

    public PurchaseCallback(BillingHelper helper, int kind) {
        this.helper = helper;
        this.kind = kind;
    }

    @Override
    public void onCompleted(StoreTransaction transaction) {
        if (helper.listener != null) {
            // Only the transaction's first product id is sent, and the store order id is passed as
            // the transaction id.
            helper.listener.notifyPurchaseSuccess(transaction.getPurchaseToken(), transaction.getOrderId(),
                    transaction.getProductIds().get(0));
        }
    }

    @Override
    public void onError(PurchasesError error, boolean userCancelled) {
        // On error or cancel the listener hears nothing; only the log line tells the two cases
        // apart.
        Log.w("PurchaseCallback", (userCancelled ? "Purchase cancelled: " : "Purchase failed: ") + error.getMessage());
    }
}
