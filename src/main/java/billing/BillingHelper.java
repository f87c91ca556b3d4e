package billing;

import android.app.Activity;

import com.revenuecat.purchases.Package;

import java.util.HashMap;

/** The purchases state of the editor: the offered packages by product id, and who hears the answers. */
public final class BillingHelper {
    public final Activity activity;
    /** Null until the offerings arrive. */
    public HashMap<String, Package> packages;
    public BillingListener listener;

    public BillingHelper(Activity activity) {
        this.activity = activity;
    }
}
