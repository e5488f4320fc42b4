/*
 * Process-wide settings held in static fields only, with no instances. Every value stays null
 * until its setter runs, and each setter replaces the value for every caller in the process.
 */
package com.torrora.android.sdk.bean;

/**
 * The SDK's settings, filled by GameConfig.init. The API URL is where every request goes.
 */
public class SdkSettings {

    /**
     * Read by getApiUrl; nothing here checks that it was set before use.
     */
    private static String apiUrl;
    private static String baseUrl;
    private static String productKey;
    private static String productCode;
    private static String callbackKey;
    private static String channelCode;

    public static String getApiUrl() {
        return apiUrl;
    }

    public static void setApiUrl(String apiUrl) {
        SdkSettings.apiUrl = apiUrl;
    }

    public static void setBaseUrl(String baseUrl) {
        SdkSettings.baseUrl = baseUrl;
    }

    public static void setProductKey(String productKey) {
        SdkSettings.productKey = productKey;
    }

    public static String getProductCode() {
        return productCode;
    }

    public static void setProductCode(String productCode) {
        SdkSettings.productCode = productCode;
    }

    public static void setCallbackKey(String callbackKey) {
        SdkSettings.callbackKey = callbackKey;
    }

    public static String getChannelCode() {
        return channelCode;
    }

    public static void setChannelCode(String channelCode) {
        SdkSettings.channelCode = channelCode;
    }
}
