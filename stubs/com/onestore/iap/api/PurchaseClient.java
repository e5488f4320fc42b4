// Stand-in for the ONE store billing client (no registry serves the library, and the store is not
// reached from here). It answers unpaid, as a user who cancels; only a test's own call to setPaid
// makes it complete purchases. Completed purchases are held until they are consumed.
package com.onestore.iap.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PurchaseClient {

    public static final int RESULT_USER_CANCELED = 1;

    private static boolean paid = false;
    private static final List<PurchaseData> held = new ArrayList<>();

    public interface PurchaseFlowListener {
        void onSuccess(PurchaseData purchaseData);

        void onError(int resultCode);
    }

    private final Context context;

    public PurchaseClient(Context context) {
        this.context = context;
    }

    public static void setPaid(boolean paid) {
        PurchaseClient.paid = paid;
    }

    public void launchPurchaseFlow(String productId, PurchaseFlowListener listener) {
        if (!paid) {
            listener.onError(RESULT_USER_CANCELED);
            return;
        }
        PurchaseData purchaseData = new PurchaseData(context.getPackageName(), productId);
        synchronized (held) {
            held.add(purchaseData);
        }
        listener.onSuccess(purchaseData);
    }

    public List<PurchaseData> queryPurchases() {
        synchronized (held) {
            return new ArrayList<>(held);
        }
    }

    public void consume(String purchaseId) {
        synchronized (held) {
            held.removeIf(purchaseData -> purchaseData.getPurchaseId().equals(purchaseId));
        }
    }
}
