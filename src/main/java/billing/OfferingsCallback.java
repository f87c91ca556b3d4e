/*
 * RevenueCat calls this with its offerings. It rebuilds helper.packages as a new map, replacing
 * the old one rather than filling it in place, then forwards the same list.
 */
package billing;

import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Keeps the current offering's packages by product id and sends them to the listener. */
public final class OfferingsCallback implements ReceiveOfferingsCallback {
    public final BillingHelper helper;

    public OfferingsCallback(BillingHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onReceived(Offerings offerings) {
        Offering current = offerings.getCurrent();
        // With no current offering, the map ends up empty and the listener gets an empty list.
        List<Package> list = current != null ? current.getAvailablePackages() : new ArrayList<>();
        HashMap<String, Package> packages = new HashMap<>();
        for (Package offered : list) {
            // If two packages share a product id, the map keeps only the later one, while the list
            // passed on still holds both.
            packages.put(offered.getProduct().getId(), offered);
        }
        helper.packages = packages;
        if (helper.listener != null) {
            helper.listener.sendPackageList(list);
        }
    }
}
