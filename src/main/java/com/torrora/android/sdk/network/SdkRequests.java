/*
 * Names the server endpoints: each method sends its form to one fixed path through the shared
 * ApiClient and hands back the parsed reply unchanged.
 */
package com.torrora.android.sdk.network;

import java.util.Map;

import org.json.JSONObject;

/**
 * The maps are passed straight on, and a null value makes the reply null; a map from
 * RequestBuilder.build holds none.
 */
public class SdkRequests {
    /**
     * Each returns the raw JSON response, null when the server can't be reached.
     */
    public static JSONObject init(Map<String, String> data) {
        return ApiClient.getInstance().request("/v1/system/init", data);
    }

    public static JSONObject freeLogin(Map<String, String> data) {
        return ApiClient.getInstance().request("/v1/auth/freeLogin", data);
    }

    public static JSONObject submitRoleInfo(Map<String, String> data) {
        return ApiClient.getInstance().request("/v1/user/submitRoleInfo", data);
    }

    public static JSONObject bindUser(Map<String, String> data) {
        return ApiClient.getInstance().request("/v1/user/bindUser", data);
    }

    public static JSONObject bindThird(Map<String, String> data) {
        return ApiClient.getInstance().request("/v1/user/bindThird", data);
    }
}
