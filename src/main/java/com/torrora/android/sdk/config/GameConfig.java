/*
 * Keeps the game id in a static field. init also copies the server URLs and app keys from
 * SdkConstants into SdkSettings, so other SDK code reads them from there.
 */
package com.torrora.android.sdk.config;

import com.torrora.android.sdk.bean.SdkSettings;
import com.torrora.android.sdk.utils.SdkConstants;

public class GameConfig {

    private static int gameId;

    /**
     * Call this before any code reads SdkSettings; a repeat call only replaces the game id and
     * writes the same constants again.
     */
    public static void init(int gameId) {
        setGameId(gameId);
        SdkSettings.setApiUrl(SdkConstants.Server.API_URL);
        SdkSettings.setBaseUrl(SdkConstants.Server.BASE_URL);
        SdkSettings.setProductKey(SdkConstants.App.PRODUCT_KEY);
        SdkSettings.setProductCode(SdkConstants.App.PRODUCT_CODE);
        SdkSettings.setCallbackKey(SdkConstants.App.CALLBACK_KEY);
        SdkSettings.setChannelCode(SdkConstants.App.CHANNEL_CODE);
    }

    public static int getGameId() {
        return gameId;
    }

    public static void setGameId(int gameId) {
        GameConfig.gameId = gameId;
    }

}
