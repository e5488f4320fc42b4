/*
 * Tests payment end to end. An order is placed from the script while ONE store holds no purchase,
 * a held purchase is recovered when the SDK restarts, and a paid order is verified, consumed and
 * reported to Facebook app events. A second test calls PaymentBinder directly and reads the
 * broadcasts the service sends back.
 */
package com.torrora.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.model.QGUserHolder;
import com.torrora.android.sdk.payment.PaymentBinder;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.service.SdkInstance;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Script;
import org.cocos2dx.javascript.XingChenSDK;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * The amount is in cents: 499 shows up below as a purchase value of 4.99.
     */
    private static final String PAY = "{\"order_id\":\"g-1\",\"amount\":499,\"product_id\":\"gems_1\",\"item_name\":\"Gems\","
            + "\"item_desc\":\"100 gems\",\"recharge_callback_url\":\"http://game/cb\",\"role_id\":\"r1\",\"role_level\":\"7\","
            + "\"role_name\":\"Hero\",\"server_name\":\"S1\",\"role_vip_level\":\"0\"}";

    private SdkServer server;
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new SdkServer(0);
        activity = Script.start(server);
    }

    @After
    public void tearDown() {
        server.stop();
        // The paid flag is static, so it is reset for the next test.
        PurchaseClient.setPaid(false);
    }

    @Test
    public void payFromScriptEndsAsOneStoreAnswers() throws Exception {
        // Debug logging of app events puts each event into ShadowLog under the tag events() reads.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        Script.initAndLogin();
        PurchaseClient billing = new PurchaseClient(activity);

        // Unpaid: the order is made, then nothing is bought or verified.
        XingChenSDK.pay(PAY);
        assertTrue(events().contains("fb_mobile_initiated_checkout"));
        // until keeps polling while the lambda returns null; any log line under QGManager ends the
        // wait.
        Script.until(() -> ShadowLog.getLogsForTag("QGManager").isEmpty() ? null : true);
        // The server numbers orders from QG100001, so this is the first order placed.
        SdkServer.Order unpaid = server.orders.get("QG100001");
        assertEquals("gems_1", unpaid.goodsId);
        assertFalse(unpaid.verified);
        assertTrue(billing.queryPurchases().isEmpty());

        // A purchase ONE store still holds is verified and consumed when the SDK starts again.
        PurchaseClient.setPaid(true);
        // Held ignores the outcome, leaving the purchase unconsumed in ONE store.
        billing.launchPurchaseFlow("gems_1", new Held());
        // Tearing the SDK down and creating it again runs the startup check for held purchases.
        XingChenSDK.onDestroy();
        QuickGameManager.getInstance().onCreate(activity);
        Intent onStart = Script.until(() -> broadcast("com.torrora.android.sdk.VERIFY_ONESTORE_ON_START"));
        assertTrue(onStart.getStringExtra("result").contains("\"result\":true"));
        // The held purchase is credited to the earlier order, which had stayed unverified.
        assertTrue(unpaid.verified);
        // Consumption finishes later, so the test waits for an empty purchase list.
        Script.until(() -> billing.queryPurchases().isEmpty() ? true : null);

        // Paid: verified, consumed, and onPaySuccess logs the purchase.
        XingChenSDK.pay(PAY);
        Script.until(() -> events().contains("fb_mobile_purchase") ? true : null);
        assertTrue(events().contains("\"_valueToSum\":4.99"));
        // The second order gets the next number.
        assertTrue(server.orders.get("QG100002").verified);
        assertTrue(billing.queryPurchases().isEmpty());
    }

    @Test
    public void orderErrorsAreBroadcastWithTheirMessage() {
        QuickGameSdkService service = Robolectric.setupService(QuickGameSdkService.class);
        PaymentBinder binder = (PaymentBinder) service.onBind(null);
        QGOrderInfo order = new QGOrderInfo();
        order.setGoodsId("gems_1");

        SdkInstance.getInstance().setAccount(null);
        binder.createOrder(order, new QGRoleInfo());
        Intent noAccount = Script.until(() -> broadcast("com.torrora.android.sdk.PAY_ORDER"));
        assertEquals(service.getString(R.string.qg_err_connect_service), noAccount.getStringExtra("error"));
        // Only the arrival of this broadcast is checked, not its contents.
        binder.verifyOnestore(new PurchaseData("com.black8.game.tafang", "gems_1"), null);
        Script.until(() -> broadcast("com.torrora.android.sdk.VERIFY_ONESTORE"));

        // Clearing sent broadcasts keeps broadcast() from returning the earlier PAY_ORDER intent.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        // The server does not know uid 999; it refuses the order, and its message is passed
        // through unchanged.
        SdkInstance.getInstance().setAccount(new QGUserHolder(QGUserHolder.STATE_SUCCESS, new QGUserData("999", "t", "guest", true)));
        binder.createOrder(order, new QGRoleInfo());
        Intent refused = Script.until(() -> broadcast("com.torrora.android.sdk.PAY_ORDER"));
        assertEquals("unknown user", refused.getStringExtra("error"));
    }

    private static class Held implements PurchaseClient.PurchaseFlowListener {
        @Override
        public void onSuccess(PurchaseData purchaseData) {
        }

        @Override
        public void onError(int resultCode) {
        }
    }

    /**
     * Returns the first matching intent or null, which until takes as "not yet".
     */
    private static Intent broadcast(String action) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Joins every app event message into one string, so a single contains call checks for an event
     * name or parameter.
     */
    private static String events() {
        StringBuilder events = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
            events.append(item.msg);
        }
        return events.toString();
    }
}
