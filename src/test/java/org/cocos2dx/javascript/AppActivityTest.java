/*
 * Starts AppActivity against a local SDK server and checks its startup: the static context, the
 * registered connectivity receiver, and how the receiver reacts to network changes before and
 * after the SDK is initialised.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    private SdkServer server;
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new SdkServer(0);
        activity = Script.start(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startSetsUpSdkAndNetworkWatch() {
        assertSame(activity, AppActivity.sContext);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof NetWorkStateReceiver));

        // Before init: lost, then back on Wi-Fi, restarts the game.
        network(-1);
        assertEquals("无网络连接,请确认wifi或者移动数据网络连接是否正确！", ShadowToast.getTextOfLatestToast());
        // Before init, a returning network restarts the game: a new AppActivity is started and
        // this one finishes.
        network(ConnectivityManager.TYPE_WIFI);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Init answers under code 6 with "0"; the message under code 1 is awaited too before
        // network changes are tested.
        XingChenSDK.initSdk(Script.EVENTS);
        assertEquals("0", Script.await(6));
        Script.await(1);
        // After init each change goes to the script under code 9: "2" for mobile, "0" for none,
        // "1" for Wi-Fi.
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals("2", Script.await(9));
        ShadowLog.clear();
        network(-1);
        assertEquals("0", Script.await(9));
        ShadowLog.clear();
        network(ConnectivityManager.TYPE_WIFI);
        assertEquals("1", Script.await(9));
        // A network change after init restarts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // Leaves one connected network of the type (none for -1) and broadcasts the change.
    private void network(int type) {
        ShadowConnectivityManager connectivity = shadowOf(activity.getSystemService(ConnectivityManager.class));
        // clearAllNetworks leaves no network, so type -1 means offline.
        connectivity.clearAllNetworks();
        if (type >= 0) {
            // One connected network with id 1 of the given type, and no subtype.
            connectivity.addNetwork(ShadowNetwork.newInstance(1), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        }
        // As Android does, and Robolectric does not, the receiver gets the context that registered it.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof NetWorkStateReceiver) {
                wrapper.broadcastReceiver.onReceive(activity, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
        // Runs the work the receiver posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
