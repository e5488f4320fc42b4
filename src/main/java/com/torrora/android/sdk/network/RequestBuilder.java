/*
 * Assembles the form for each server call: the common fields first, then the request's own values.
 * Each value is turned to text and left out when null, so ApiClient never meets a null value.
 */
package com.torrora.android.sdk.network;

import android.content.Context;
import android.provider.Settings;

import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.bean.SdkSettings;
import com.torrora.android.sdk.service.SdkInstance;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a request's body into the form the server takes: its values as text (nulls left out),
 * with the product, the channel, the device and, once signed in, the account's uid and token.
 */
public class RequestBuilder {

    public static Map<String, String> build(Context context, Map<String, Object> body) {
        Map<String, String> data = new HashMap<>();
        put(data, "productCode", SdkSettings.getProductCode());
        put(data, "channelCode", SdkSettings.getChannelCode());
        put(data, "deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        // Any stored holder counts, whatever its state code, and its user data must then not be
        // null.
        if (SdkInstance.getInstance().getAccount() != null) {
            QGUserData userData = SdkInstance.getInstance().getAccount().getUserData();
            put(data, "uid", userData.getUid());
            put(data, "token", userData.getToken());
        }
        // The body goes in last, so a body key such as "uid" replaces the common value of the same
        // name.
        for (Map.Entry<String, Object> entry : body.entrySet()) {
            put(data, entry.getKey(), entry.getValue());
        }
        return data;
    }

    private static void put(Map<String, String> data, String key, Object value) {
        if (value != null) {
            // An int 499 becomes "499" and a Boolean true becomes "true".
            data.put(key, String.valueOf(value));
        }
    }
}
