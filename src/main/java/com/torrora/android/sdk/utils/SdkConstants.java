/*
 * Compile-time settings: where the SDK server lives, and the product and channel identifiers.
 */
package com.torrora.android.sdk.utils;

public class SdkConstants {

    public static class Server {
        // The SDK server; the README's stand-in listens here when started without a port.
        public static final String BASE_URL = "http://localhost:8080";
        /**
         * API_URL adds no prefix to BASE_URL, so both name the same address.
         */
        public static final String API_URL = BASE_URL;
    }

    public static class App {
        public static final String PRODUCT_KEY = "YOUR_QUICKGAME_PRODUCT_KEY";
        public static final String PRODUCT_CODE = "YOUR_QUICKGAME_PRODUCT_CODE";
        public static final String CALLBACK_KEY = "YOUR_QUICKGAME_CALLBACK_KEY";
        public static final String CHANNEL_CODE = "YOUR_QUICKGAME_CHANNEL_CODE";
    }
}
