/*
 * Lets tests act as the game script: start boots the real AppActivity with a fixed Android ID, a
 * bindable payment service and the local server's URL. The bridge stub logs every string meant for
 * the script under the tag Cocos2dxJavascriptJavaBridge, so await finds an event by scanning that
 * log. until pumps the main looper, where runOnGLThread posts its tasks, and polls until a value
 * appears or 15 seconds pass. initAndLogin chains init and login for tests that need a signed-in
 * user.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.provider.Settings;

import com.torrora.android.sdk.bean.SdkSettings;
import com.torrora.android.sdk.service.QuickGameSdkService;

import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import sdkserver.SdkServer;

/**
 * The script's side of the tests: starts the app as the engine does and reads what the script
 * receives through the engine stand-in's log.
 */
public class Script {

    /**
     * Passed to initSdk; tests wait by these numbers, so initSucceed is awaited as 1 and
     * loginSucceed as 3.
     */
    public static final String EVENTS = "{\"initSucceed\":1,\"initFailed\":2,\"loginSucceed\":3,\"loginFailed\":4,"
            + "\"logoutSucceed\":5,\"setNotchScreenHeight\":6,\"bindInfoChanged\":7,\"userBingInfo\":8,\"networkChange\":9}";

    // Builds AppActivity pointed at the server, on a device with an id and the payment service
    // bound, as the system would.
    public static AppActivity start(SdkServer server) {
        // Written before the activity is built, so code reading ANDROID_ID at startup sees a fixed
        // value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        QuickGameSdkService service = Robolectric.setupService(QuickGameSdkService.class);
        // Robolectric does not run bound services by itself; registering the binder makes
        // bindService for this component connect to this instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), QuickGameSdkService.class), service.onBind(null));
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Set once the activity exists, so later SDK requests go to this server's port.
        SdkSettings.setApiUrl(server.url());
        return activity;
    }

    // Waits for the script to receive evt, and returns its parameter.
    public static String await(int evt) {
        // For evt 3 the prefix is "jsb.__CALLGAME(3, '"; the space after the comma must match the
        // message exactly.
        String prefix = "jsb.__CALLGAME(" + evt + ", '";
        return until(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
                if (item.msg.startsWith(prefix)) {
                    // Drops the prefix and the closing "')"; the first matching entry wins, so
                    // tests clear the log before waiting for a repeated event.
                    return item.msg.substring(prefix.length(), item.msg.length() - 2);
                }
            }
            return null;
        });
    }

    // Runs the UI thread until value gives something other than null, and returns that.
    public static <T> T until(Supplier<T> value) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs queued main-looper tasks before each check; server replies come on other
            // threads, hence the sleep between checks.
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            if (result != null) {
                return result;
            }
            if (System.currentTimeMillis() > end) {
                // The message lists every bridge log so far, to show what did arrive.
                throw new AssertionError("waited in vain; the script got " + ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge"));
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
