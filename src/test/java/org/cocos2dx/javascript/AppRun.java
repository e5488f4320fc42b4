/*
 * Runs the app once against a local SDK server and prints the bridge log, so the messages the
 * script gets can be read by hand.
 */
package org.cocos2dx.javascript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import sdkserver.SdkServer;

/**
 * The README's start command: brings up the SDK server stand-in, starts AppActivity, makes the
 * script's opening calls as the engine's bridge makes them and prints what the script receives.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        SdkServer server = new SdkServer(0);
        Script.start(server);
        Script.initAndLogin();
        // Lines under the bridge tag are what the script received, printed in order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            System.out.println(item.msg);
        }
        // Stopped last, after the output is printed.
        server.stop();
    }
}
