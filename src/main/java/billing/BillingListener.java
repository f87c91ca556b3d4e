package billing;

import com.revenuecat.purchases.Package;

import java.util.List;

/** Receives what the purchases service answers: the offered packages and completed purchases. */
public interface BillingListener {
    void sendPackageList(List<Package> list);

    void notifyPurchaseSuccess(String purchaseToken, String transactionId, String productId);
}
