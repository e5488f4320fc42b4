/*
 * Maps each payment call to its fixed server path and sends the given parameter map through the
 * shared ApiClient, returning the response JSON as received.
 */
package com.torrora.android.sdk.payment;

import java.util.Map;

import com.torrora.android.sdk.network.ApiClient;

import org.json.JSONObject;

public class PaymentRequests {
    public static JSONObject createOrder(Map<String, String> data) {
        return ApiClient.getInstance().request("/v1/auth/createOrder", data);
    }

    public static JSONObject verifyOnestore(Map<String, String> data) {
        return ApiClient.getInstance().request("/v1/user/postOnestoreVerify", data);
    }
}
