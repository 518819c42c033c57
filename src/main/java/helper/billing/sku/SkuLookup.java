/*
 * Scans the list in order and returns the first SkuDetails whose getSku() equals the given sku.
 */
package helper.billing.sku;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public final class SkuLookup {
    private SkuLookup() {
    }

    /** The details of the product sku in the list, or null when the list is null or lacks it. */
    public static SkuDetails findBySku(List<SkuDetails> list, String sku) {
        if (list == null)
            return null;
        for (SkuDetails details : list) {
            // The comparison is made from the sku side, so sku must not be null while an element's
            // getSku() may be; with duplicates the first match wins.
            if (sku.equals(details.getSku()))
                return details;
        }
        return null;
    }
}
