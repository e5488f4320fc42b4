/*
 * Runs payment server calls for the bound service on its background executor and reports each
 * outcome as a broadcast. Each public method first checks that SdkInstance has an account with
 * user data. It then builds a parameter map, turns it into a string map with RequestBuilder, and
 * sends it through PaymentRequests. On success it calls service.broadcastResult with the raw JSON;
 * otherwise it calls broadcastErrorMessage. Every path, exceptions included, ends in a broadcast
 * on that method's own action.
 */
package com.torrora.android.sdk.payment;

import android.os.Binder;
import android.text.TextUtils;
import android.util.Log;

import com.onestore.iap.api.PurchaseData;
import com.torrora.android.sdk.R;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.network.RequestBuilder;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.service.SdkInstance;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentBinder extends Binder {

    /**
     * The service supplies the async runner, the string resources and the broadcast calls, and is
     * also handed to RequestBuilder.
     */
    private QuickGameSdkService service;

    public PaymentBinder(QuickGameSdkService service) {
        this.service = service;
    }

    public void createOrder(final QGOrderInfo orderInfo,
                                   final QGRoleInfo roleInfo) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The account check runs on the worker thread right before the request, so a
                // logout between the call and the run is still caught.
                if (SdkInstance.getInstance().getAccount() == null
                        || SdkInstance.getInstance().getAccount().getUserData() == null) {
                    broadcastErrorMessage("com.torrora.android.sdk.PAY_ORDER", null);
                    return;
                }

                try {
                    QGUserData userData = SdkInstance.getInstance().getAccount().getUserData();
                    Log.d("QGPaymentBinder", "userData.getUid() = " + userData.getUid());
                    // The role fields come from roleInfo; a null roleInfo throws inside the try
                    // and ends as the generic error.
                    HashMap<String, Object> bodyMap = new HashMap<>();
                    bodyMap.put("uid", userData.getUid());
                    Log.d("QGPaymentBinder", "payType" + orderInfo.getPayType());
                    bodyMap.put("payType", orderInfo.getPayType());
                    bodyMap.put("orderSubject", orderInfo.getOrderSubject());
                    bodyMap.put("productOrderNo", orderInfo.getProductOrderId());
                    bodyMap.put("extrasParams", orderInfo.getExtrasParams());
                    bodyMap.put("serverName", roleInfo.getServerName());
                    bodyMap.put("roleName", roleInfo.getRoleName());
                    bodyMap.put("roleLevel", roleInfo.getRoleLevel());
                    bodyMap.put("goodsId", orderInfo.getGoodsId());
                    bodyMap.put("callbackUrl", orderInfo.getCallbackURL());
                    // Any exception from here to the broadcast, including network or JSON errors,
                    // lands in the catch below.
                    Map<String, String> data = RequestBuilder.build(service, bodyMap);
                    // Do network task
                    JSONObject orderPay = PaymentRequests.createOrder(data);
                    Log.d("QGPaymentBinder", "orderPay=" + orderPay.toString());

                    if (orderPay.has("result")) {
                        Log.d("QGPaymentBinder", "" + orderPay.getBoolean("result"));
                    }

                    // A missing "result" key or a false value takes the error branch. A value that
                    // getBoolean cannot read as a boolean throws and ends in the catch.
                    if (orderPay.has("result") && orderPay.getBoolean("result")) {
                        Log.d("QGPaymentBinder", "create order success");
                        if (orderPay.has("data")) {
                            JSONObject object = orderPay.getJSONObject("data");
                            if (object.has("orderNo")) {
                                Log.d("QGPaymentBinder", "orderNo==" + object.getString("orderNo"));
                                // The server order number is written into the caller's orderInfo
                                // before the broadcast is sent.
                                orderInfo.setQkOrderNo(object.getString("orderNo"));
                            }
                        }
                        // Receivers get the whole response, not just the order number.
                        service.broadcastResult("com.torrora.android.sdk.PAY_ORDER", orderPay.toString());
                    } else {
                        Log.e("QGPaymentBinder", "create order fail");
                        broadcastErrorMessage("com.torrora.android.sdk.PAY_ORDER", orderPay);
                    }
                } catch (Exception e) {
                    Log.d("QGPaymentBinder", "create order exception, " + e.getMessage());
                    // Passing null makes broadcastErrorMessage use the generic connection message.
                    broadcastErrorMessage("com.torrora.android.sdk.PAY_ORDER", null);
                }
            }
        };
        // This returns at once; the outcome arrives only as a broadcast.
        service.runAsync(runnable);
    }

    /**
     * Verifies a ONE store purchase and reports on VERIFY_ONESTORE, the no-account case included.
     */
    public void verifyOnestore(final PurchaseData purchaseData, final String userId) {
        Log.d("QGPaymentBinder", "verifyOnestore");
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                if (SdkInstance.getInstance().getAccount() == null
                        || SdkInstance.getInstance().getAccount().getUserData() == null) {
                    broadcastErrorMessage("com.torrora.android.sdk.VERIFY_ONESTORE", null);
                    return;
                }

                try {
                    // The server checks the purchase by these three values; goodsId carries the
                    // store's product id.
                    HashMap<String, Object> mapParam = new HashMap<>();
                    mapParam.put("purchaseId", purchaseData.getPurchaseId());
                    mapParam.put("packageName", purchaseData.getPackageName());
                    mapParam.put("goodsId", purchaseData.getProductId());
                    Log.d("QGPaymentBinder", "mapParam===" + mapParam.toString());
                    Log.d("QGPaymentBinder", "purchaseData == " + purchaseData.getPurchaseData());
                    Map<String, String> param = RequestBuilder.build(service, mapParam);
                    JSONObject response = PaymentRequests.verifyOnestore(param);
                    // A response without "result" counts as a failure. It is still passed on so
                    // its error message can be shown.
                    if (response.has("result")) {
                        if (response.getBoolean("result")) {
                            // True
                            service.broadcastResult("com.torrora.android.sdk.VERIFY_ONESTORE", response.toString());
                        } else {
                            // Fail
                            broadcastErrorMessage("com.torrora.android.sdk.VERIFY_ONESTORE", response);
                        }
                    } else {
                        broadcastErrorMessage("com.torrora.android.sdk.VERIFY_ONESTORE", response);
                    }
                } catch (Exception e) {
                    broadcastErrorMessage("com.torrora.android.sdk.VERIFY_ONESTORE", null);
                }
            }
        };
        service.runAsync(runnable);
    }

    /**
     * Same request as verifyOnestore but reported on VERIFY_ONESTORE_ON_START, so receivers can
     * tell the two apart.
     */
    public void verifyOnestoreHistory(final PurchaseData purchaseData, final String userId) {
        Log.d("QGPaymentBinder", "verifyOnestoreHistoryOrder");
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                if (SdkInstance.getInstance().getAccount() == null
                        || SdkInstance.getInstance().getAccount().getUserData() == null) {
                    broadcastErrorMessage("com.torrora.android.sdk.VERIFY_ONESTORE_ON_START", null);
                    return;
                }

                try {
                    HashMap<String, Object> mapParam = new HashMap<>();
                    mapParam.put("purchaseId", purchaseData.getPurchaseId());
                    mapParam.put("packageName", purchaseData.getPackageName());
                    mapParam.put("goodsId", purchaseData.getProductId());
                    Log.d("QGPaymentBinder", "mapParam===" + mapParam.toString());
                    Log.d("QGPaymentBinder", "purchaseData == " + purchaseData.getPurchaseData());
                    Map<String, String> param = RequestBuilder.build(service, mapParam);
                    JSONObject response = PaymentRequests.verifyOnestore(param);
                    if (response.has("result")) {
                        if (response.getBoolean("result")) {
                            // True
                            service.broadcastResult("com.torrora.android.sdk.VERIFY_ONESTORE_ON_START", response.toString());
                        } else {
                            // Fail
                            broadcastErrorMessage("com.torrora.android.sdk.VERIFY_ONESTORE_ON_START", response);
                        }
                    } else {
                        broadcastErrorMessage("com.torrora.android.sdk.VERIFY_ONESTORE_ON_START", response);
                    }
                } catch (Exception e) {
                    broadcastErrorMessage("com.torrora.android.sdk.VERIFY_ONESTORE_ON_START", null);
                }
            }
        };
        service.runAsync(runnable);
    }

    /**
     * Uses error.message from the response when it can. Otherwise it falls back to
     * qg_err_connect_service. The "id" is only logged and may be missing.
     */
    private void broadcastErrorMessage(String intentAction, JSONObject errResp) {
        Log.d("QGPaymentBinder", "broadcastErrorMessage &&error:" + errResp);

        String message = null;
        // For example, {"result":false,"error":{"message":"Order expired"}} broadcasts "Order
        // expired", while {"error":"x"} makes getJSONObject throw, so the generic message is used.
        if (errResp != null && errResp.has("error")) {
            try {
                JSONObject errorData = errResp.getJSONObject("error");
                message = errorData.getString("message");
                String id = errorData.optString("id");
                Log.d("QGPaymentBinder", "errorData message" + message);
                Log.d("QGPaymentBinder", "errorData id" + id);
            } catch (JSONException e) {
                message = service.getString(R.string.qg_err_connect_service);
            }
        }
        // This check covers a null response, a response without "error", and an empty message
        // string.
        if (TextUtils.isEmpty(message)) {
            message = service.getString(R.string.qg_err_connect_service);
        }
        service.broadcastError(intentAction, message);
    }
}
