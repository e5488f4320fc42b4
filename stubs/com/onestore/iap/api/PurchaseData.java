// Stand-in for the ONE store billing library's purchase record (no registry serves the library).
package com.onestore.iap.api;

import java.util.UUID;

public class PurchaseData {

    private final String purchaseId = UUID.randomUUID().toString();
    private final String packageName;
    private final String productId;

    public PurchaseData(String packageName, String productId) {
        this.packageName = packageName;
        this.productId = productId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseData() {
        return "{\"purchaseId\":\"" + purchaseId + "\",\"packageName\":\"" + packageName
                + "\",\"productId\":\"" + productId + "\"}";
    }
}
