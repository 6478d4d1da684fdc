// Part of the stand-in for the Google Play in-app billing helper (no billing server): the SKUs
// owned, which are only those a test recorded with IabHelper.recordPurchaseForTest.
package love.hifibase.iab_util;

import java.util.HashSet;
import java.util.Set;

public class Inventory {

    Set<String> mSkus = new HashSet<String>();

    Inventory(Set<String> skus) {
        mSkus.addAll(skus);
    }

    public boolean hasPurchase(String sku) {
        return mSkus.contains(sku);
    }
}
