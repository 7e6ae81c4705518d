package com.qualara.mobilesdk.inaputil;

import java.util.HashMap;
import java.util.Map;

/**
 * Result of an inventory query: the store details of the products, by SKU.
 */
public class Inventory {

    private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

    /**
     * A second entry with the same SKU replaces the first.
     */
    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }

    public boolean hasDetails(String sku) {
        return mSkuMap.containsKey(sku);
    }

    /**
     * Returns null for a SKU that has no entry.
     */
    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }
}
