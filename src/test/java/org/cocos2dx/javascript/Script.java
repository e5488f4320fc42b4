package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import com.torrora.android.sdk.bean.SdkSettings;
import com.torrora.android.sdk.service.QuickGameSdkService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import sdkserver.SdkServer;

/**
 * The script's side of the tests: starts the app as the engine does and reads what the script
 * receives through the engine stand-in's log.
 */
public class Script {

    public static final String EVENTS = "{\"initSucceed\":1,\"initFailed\":2,\"loginSucceed\":3,\"loginFailed\":4,"
            + "\"logoutSucceed\":5,\"setNotchScreenHeight\":6,\"bindInfoChanged\":7,\"userBingInfo\":8,\"networkChange\":9}";

    // Builds AppActivity pointed at the server, with the payment service bound as the system would.
    public static AppActivity start(SdkServer server) {
        QuickGameSdkService service = Robolectric.setupService(QuickGameSdkService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), QuickGameSdkService.class), service.onBind(null));
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        SdkSettings.setApiUrl(server.url());
        return activity;
    }

    // Waits for the script to receive evt, and returns its parameter.
    public static String await(int evt) {
        String prefix = "jsb.__CALLGAME(" + evt + ", '";
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
                if (item.msg.startsWith(prefix)) {
                    return item.msg.substring(prefix.length(), item.msg.length() - 2);
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the script got no event " + evt + ": " + ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge"));
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static String initAndLogin() {
        XingChenSDK.initSdk(EVENTS);
        await(1);
        XingChenSDK.login();
        return await(3);
    }
}
