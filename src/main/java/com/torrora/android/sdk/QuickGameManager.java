/*
 * Singleton front of the SDK that the game drives from its activity: init reports whether the
 * server answered, freeLogin stores the account in SdkInstance and resets the bind names, and the
 * user center dialog and bind update those names. Every server call goes through request, which
 * runs calls one at a time on a background thread and posts each JSON answer to the main looper.
 * Payments need onCreate first, which registers paymentReceiver and binds QuickGameSdkService. pay
 * then asks the binder for an order, and the receiver reacts to the service's broadcasts: it
 * launches the ONE store purchase, consumes verified purchases and ends the pay once through
 * finishPay. The log methods use the AppEventsLogger made in init, so init must run before them.
 */
package com.torrora.android.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.bean.QGUserBindInfo;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.model.QGUserHolder;
import com.torrora.android.sdk.network.RequestBuilder;
import com.torrora.android.sdk.network.SdkRequests;
import com.torrora.android.sdk.payment.PaymentBinder;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.service.SdkInstance;
import com.torrora.android.sdk.utils.log.QGLog;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Function;

import org.json.JSONObject;

/**
 * The SDK's front: init, guest login, roles, logout, binds, ONE store payments through
 * QuickGameSdkService and Facebook app events. Server requests run off the UI thread; every
 * callback runs on it.
 */
public class QuickGameManager {

    /**
     * Of these, this class calls only onInitFinished, onLoginFinished and onLogout; the first two
     * run on the main thread, and onLogout runs on whatever thread called logout.
     */
    public interface SDKCallback {
        void onLoginFinished(QGUserData userData, QGUserHolder userHolder);

        void onInitFinished(boolean success);

        void onLogout();

        void onGooglePlaySub(String productId, String orderId, boolean isAckedParm, boolean isResubParm);
    }

    /**
     * onBindInfoChanged gets the productCode from init, whether the bind request succeeded, and
     * the shared userBindInfo object itself; onexitUserCenter fires on every close of the user
     * center dialog.
     */
    public interface QGUserBindCallback {
        void onBindInfoChanged(String productId, boolean success, QGUserBindInfo userBindInfo);

        void onexitUserCenter();
    }

    /**
     * finishPay calls exactly one of these per finished pay, passing the goods id, the game's
     * order id and the order subject; onPaySuccess also gets the order's extras params in its last
     * slot.
     */
    public interface QGPaymentCallback {
        void onPaySuccess(String goodsId, String orderId, String itemName, String productDesc);

        void onPayFailed(String goodsId, String orderId, String itemName);

        void onPayCancel(String goodsId, String orderId, String itemName);
    }

    private static final String TAG = "QGManager";
    private static final String ACTION_PAY_ORDER = "com.torrora.android.sdk.PAY_ORDER";
    private static final String ACTION_VERIFY = "com.torrora.android.sdk.VERIFY_ONESTORE";
    /**
     * Results for this action only ever reach consume, never the payment callback.
     */
    private static final String ACTION_VERIFY_ON_START = "com.torrora.android.sdk.VERIFY_ONESTORE_ON_START";
    private static final String FACEBOOK = "facebook";
    private static final String GOOGLE = "google";
    private static final String FLOAT_VIEW_TAG = "qg_float_view";

    private static final QuickGameManager instance = new QuickGameManager();

    /**
     * A single thread, so requests reach the server in the order they were sent and never run in
     * parallel.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Application context, so this static singleton keeps no activity alive.
     */
    private Context context;
    private String productCode;
    private SDKCallback sdkCallback;
    private QGUserBindCallback userBindCallback;
    /**
     * Replaced on login and logout and changed in place by bind; it starts empty, so both
     * platforms read as unbound before login.
     */
    private QGUserBindInfo userBindInfo = new QGUserBindInfo();
    /**
     * Both flags start false and persist until changed; every submitRoleInfo sends their current
     * values.
     */
    private boolean createRole;
    private boolean tutorialCompleted;
    private AppEventsLogger eventsLogger;

    private PurchaseClient purchaseClient;
    /**
     * Null until the service connects, and null again after a disconnect or onDestroy.
     */
    private PaymentBinder paymentBinder;
    /**
     * The single pay in flight: pay overwrites this field and paymentCallback, and finishPay
     * clears both, so a second pay started before the first ends takes over the first one's
     * callback.
     */
    private QGOrderInfo payingOrder;
    private QGPaymentCallback paymentCallback;

    public static QuickGameManager getInstance() {
        return instance;
    }

    public void init(Activity activity, String productCode, SDKCallback callback) {
        // Must be set before request runs, because RequestBuilder.build reads it on the worker
        // thread.
        this.context = activity.getApplicationContext();
        this.productCode = productCode;
        this.sdkCallback = callback;
        FacebookSdk.sdkInitialize(context);
        eventsLogger = AppEventsLogger.newLogger(context);
        // No answer, as without a network, is a failed init.
        request(SdkRequests::init, new HashMap<>(), response -> sdkCallback.onInitFinished(succeeded(response)));
    }

    public void setUserBindCallback(QGUserBindCallback callback) {
        this.userBindCallback = callback;
    }

    // Guest login: the server gives this device the same account each time.
    public void freeLogin(Activity activity) {
        request(SdkRequests::freeLogin, new HashMap<>(), response -> {
            // A null answer or a false result gives the game a STATE_FAILED holder with no user
            // data.
            if (!succeeded(response)) {
                sdkCallback.onLoginFinished(null, new QGUserHolder(QGUserHolder.STATE_FAILED, null));
                return;
            }
            JSONObject data = response.optJSONObject("data");
            QGUserData userData = new QGUserData(data.optString("uid"), data.optString("token"),
                    data.optString("openType"), data.optBoolean("isGuest"));
            QGUserHolder userHolder = new QGUserHolder(QGUserHolder.STATE_SUCCESS, userData);
            // Stored before the game is called back, so uid() and the user center already see the
            // account.
            SdkInstance.getInstance().setAccount(userHolder);
            JSONObject binds = data.optJSONObject("binds");
            // A fresh object, so names from an earlier account can't carry over; a missing key
            // yields an empty string from optString, which counts as unbound.
            userBindInfo = new QGUserBindInfo();
            userBindInfo.setFbAccountName(binds.optString(FACEBOOK));
            userBindInfo.setGoogleAccountName(binds.optString(GOOGLE));
            sdkCallback.onLoginFinished(userData, userHolder);
        });
    }

    public void logout(Activity activity) {
        // Local only, with no server request; the callback runs synchronously before this method
        // returns.
        SdkInstance.getInstance().setAccount(null);
        userBindInfo = new QGUserBindInfo();
        sdkCallback.onLogout();
    }

    public void updateRoleInfo(boolean isCreateRole, QGRoleInfo roleInfo) {
        // Only the flag is kept, and the next submitRoleInfo sends it.
        this.createRole = isCreateRole;
    }

    public void completeTutorial(boolean completed) {
        this.tutorialCompleted = completed;
    }

    // Sends the role with the create and tutorial state that updateRoleInfo and completeTutorial set.
    public void submitRoleInfo(String openId, QGRoleInfo roleInfo) {
        // Values are sent exactly as the QGRoleInfo getters return them, nulls included; the
        // server's answer is only logged.
        Map<String, Object> body = new HashMap<>();
        body.put("openId", openId);
        body.put("serverId", roleInfo.getServerId());
        body.put("serverName", roleInfo.getServerName());
        body.put("roleId", roleInfo.getRoleId());
        body.put("roleName", roleInfo.getRoleName());
        body.put("roleLevel", roleInfo.getRoleLevel());
        body.put("vipLevel", roleInfo.getVipLevel());
        body.put("partyName", roleInfo.getRolePartyName());
        body.put("roleBalance", roleInfo.getRoleBalance());
        body.put("isCreateRole", createRole);
        body.put("tutorialCompleted", tutorialCompleted);
        request(SdkRequests::submitRoleInfo, body, response -> QGLog.d(TAG, "submitRoleInfo " + succeeded(response)));
    }

    // Tells the server which game uid the signed-in account belongs to.
    public void bindUser(String gameUid) {
        Map<String, Object> body = new HashMap<>();
        body.put("gameUid", gameUid);
        request(SdkRequests::bindUser, body, response -> QGLog.d(TAG, "bindUser " + succeeded(response)));
    }

    /**
     * Returns the live object, so a later bind changes what the caller holds.
     */
    public QGUserBindInfo getUserBindInfo() {
        return userBindInfo;
    }

    // A small labelled button over the game, once per activity, that opens the user center.
    public void showFloatView(final Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The tag check makes repeat calls on the same activity do nothing.
        if (content.findViewWithTag(FLOAT_VIEW_TAG) != null) {
            return;
        }
        Button button = new Button(activity);
        button.setTag(FLOAT_VIEW_TAG);
        button.setText("Account");
        button.setOnClickListener(v -> showUserCenter(activity));
        // The gravity in these FrameLayout params places the button at the top-start corner of the
        // content view.
        content.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    // The account and a bind action per platform; a bound platform shows its account name.
    private void showUserCenter(Activity activity) {
        // Null once logged out, which the dialog title handles.
        QGUserHolder account = SdkInstance.getInstance().getAccount();
        // The order matters: the click handler treats index 0 as Facebook and index 1 as Google.
        String[] items = {
                userBindInfo.isBindFacebook() ? "Facebook: " + userBindInfo.getFbAccountName() : "Bind Facebook",
                userBindInfo.isBindGoogle() ? "Google: " + userBindInfo.getGoogleAccountName() : "Bind Google"};
        new AlertDialog.Builder(activity)
                .setTitle(account == null ? "Not signed in" : "Account " + account.getUserData().getUid())
                .setItems(items, (dialog, which) -> {
                    // Tapping a platform that is already bound only closes the dialog.
                    if (which == 0 && !userBindInfo.isBindFacebook()) {
                        bind(FACEBOOK);
                    } else if (which == 1 && !userBindInfo.isBindGoogle()) {
                        bind(GOOGLE);
                    }
                })
                .setOnDismissListener(dialog -> userBindCallback.onexitUserCenter())
                .show();
    }

    // The server signs in to the platform and answers the bound account's name.
    private void bind(final String platform) {
        Map<String, Object> body = new HashMap<>();
        body.put("platform", platform);
        // Any platform other than FACEBOOK lands in the Google branch below.
        request(SdkRequests::bindThird, body, response -> {
            boolean success = succeeded(response);
            if (success) {
                // The name goes into the shared userBindInfo, so a non-empty name makes that
                // platform read as bound from now on.
                String name = response.optJSONObject("data").optString("name");
                if (FACEBOOK.equals(platform)) {
                    userBindInfo.setFbAccountName(name);
                } else {
                    userBindInfo.setGoogleAccountName(name);
                }
            }
            // Called on failure too, with the bind info unchanged.
            userBindCallback.onBindInfoChanged(productCode, success, userBindInfo);
        });
    }

    // Binds the payment service and hears its results; held purchases are verified once it is up.
    public void onCreate(Activity activity) {
        // Created before bindService, because onServiceConnected queries it.
        purchaseClient = new PurchaseClient(activity);
        IntentFilter filter = new IntentFilter(ACTION_PAY_ORDER);
        filter.addAction(ACTION_VERIFY);
        filter.addAction(ACTION_VERIFY_ON_START);
        // Registered before binding, so the receiver is already listening when the service comes
        // up.
        activity.registerReceiver(paymentReceiver, filter);
        activity.bindService(new Intent(activity, QuickGameSdkService.class), paymentConnection, Context.BIND_AUTO_CREATE);
    }

    public void onDestroy(Activity activity) {
        // Must pair with onCreate on the same activity: unregistering a receiver that was never
        // registered throws.
        activity.unregisterReceiver(paymentReceiver);
        activity.unbindService(paymentConnection);
        paymentBinder = null;
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    // Creates the order on the server, then buys it from ONE store; the outcome reaches callback.
    public void pay(Activity activity, QGOrderInfo orderInfo, QGRoleInfo roleInfo, QGPaymentCallback callback) {
        // Saved first, because the receiver reads them when the order broadcast arrives.
        payingOrder = orderInfo;
        paymentCallback = callback;
        // Needs paymentBinder, which exists only after the service has connected following
        // onCreate.
        paymentBinder.createOrder(orderInfo, roleInfo);
    }

    private final ServiceConnection paymentConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            paymentBinder = (PaymentBinder) service;
            // Paid but not consumed: the goods may never have been delivered.
            for (PurchaseData purchaseData : purchaseClient.queryPurchases()) {
                // Each unconsumed purchase is verified under the current uid, which is null when
                // no one is signed in.
                paymentBinder.verifyOnestoreHistory(purchaseData, uid());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            paymentBinder = null;
        }
    };

    private final BroadcastReceiver paymentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null error extra means the step succeeded.
            String error = intent.getStringExtra(QuickGameSdkService.EXTRA_ERROR);
            // Every successful verify, whether in this session or on start, consumes the purchase;
            // an order-created broadcast has no purchase to consume yet.
            if (error == null && !ACTION_PAY_ORDER.equals(intent.getAction())) {
                consume(intent.getStringExtra(QuickGameSdkService.EXTRA_RESULT));
            }
            // Checked after consuming, so on-start verifications and broadcasts that arrive with
            // no pay waiting still release their purchases.
            if (ACTION_VERIFY_ON_START.equals(intent.getAction()) || paymentCallback == null) {
                return;
            }
            QGLog.d(TAG, intent.getAction() + " error: " + error);
            // An error fails the pay, a successful verify completes it, and a successful order
            // creation moves on to the ONE store purchase for the order's goods id.
            if (error != null) {
                finishPay(false, false);
            } else if (ACTION_VERIFY.equals(intent.getAction())) {
                finishPay(true, false);
            } else {
                purchaseClient.launchPurchaseFlow(payingOrder.getGoodsId(), new PurchaseClient.PurchaseFlowListener() {
                    @Override
                    public void onSuccess(PurchaseData purchaseData) {
                        // The pay isn't reported yet; the callback waits for a later broadcast,
                        // since only the receiver calls finishPay.
                        paymentBinder.verifyOnestore(purchaseData, uid());
                    }

                    @Override
                    public void onError(int resultCode) {
                        // A user cancel maps to onPayCancel and any other code to onPayFailed.
                        finishPay(false, resultCode == PurchaseClient.RESULT_USER_CANCELED);
                    }
                });
            }
        }
    };

    // A verified purchase is delivered, so ONE store may let it go.
    private void consume(String result) {
        // toJson turns null or malformed text into an empty object, which has no data and consumes
        // nothing; text such as {"data":{"purchaseId":"p1"}} consumes p1.
        JSONObject data = toJson(result).optJSONObject("data");
        if (data != null) {
            purchaseClient.consume(data.optString("purchaseId"));
        }
    }

    private void finishPay(boolean success, boolean cancelled) {
        QGOrderInfo order = payingOrder;
        QGPaymentCallback callback = paymentCallback;
        // Cleared before calling out, so a new pay started from inside the callback keeps its own
        // order and callback.
        payingOrder = null;
        paymentCallback = null;
        if (success) {
            callback.onPaySuccess(order.getGoodsId(), order.getProductOrderId(), order.getOrderSubject(), order.getExtrasParams());
        } else if (cancelled) {
            callback.onPayCancel(order.getGoodsId(), order.getProductOrderId(), order.getOrderSubject());
        } else {
            callback.onPayFailed(order.getGoodsId(), order.getProductOrderId(), order.getOrderSubject());
        }
    }

    public void logCreateRoleEvent(String uid, String roleName) {
        // A custom event, unlike the standard event names used below.
        Bundle params = new Bundle();
        params.putString("uid", uid);
        params.putString("role_name", roleName);
        eventsLogger.logEvent("create_role", params);
    }

    public void logAchieveLevelEvent(String level) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_LEVEL, level);
        eventsLogger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params);
    }

    public void logCompleteTutorialEvent(boolean success) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_SUCCESS,
                success ? AppEventsConstants.EVENT_PARAM_VALUE_YES : AppEventsConstants.EVENT_PARAM_VALUE_NO);
        eventsLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, params);
    }

    public void logInitiateCheckoutEvent(String contentData, String contentId, String contentType, int numItems,
                                         boolean paymentInfoAvailable, String currency, double totalPrice) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, contentData);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        params.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, numItems);
        // Sent as 1 or 0 rather than a boolean.
        params.putInt(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, paymentInfoAvailable ? 1 : 0);
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        // totalPrice is passed as the event's value to sum.
        eventsLogger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, totalPrice, params);
    }

    public void logFbPurchase(double amount, String currency, Bundle parameters) {
        // Currency.getInstance throws IllegalArgumentException unless the code is an ISO 4217 code
        // such as "USD".
        eventsLogger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currency), parameters);
    }

    // Sends a request off the UI thread; its answer, null when the server can't be reached, comes
    // back on the UI thread.
    private void request(final Function<Map<String, String>, JSONObject> send, final Map<String, Object> body,
                         final Consumer<JSONObject> onAnswer) {
        executor.execute(() -> {
            // RequestBuilder.build also runs on the worker thread, not the caller's.
            final JSONObject response = send.apply(RequestBuilder.build(context, body));
            // Posted so that onAnswer can touch views and game callbacks on the main thread.
            mainHandler.post(() -> onAnswer.accept(response));
        });
    }

    private static boolean succeeded(JSONObject response) {
        // A missing result key counts as failure.
        return response != null && response.optBoolean("result");
    }

    private static JSONObject toJson(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static String uid() {
        QGUserHolder account = SdkInstance.getInstance().getAccount();
        // Null when signed out.
        return account == null ? null : account.getUserData().getUid();
    }
}
