/*
 * Tests XingChenSDK's script-facing calls end to end against a local SdkServer: each test starts a
 * new server and app through Script.start and stops the server afterwards. The first test runs
 * init and login with the server down, then with a new server, then role uploads, game-user
 * binding, bind info and logout, checking both the events the script gets and the server's
 * in-memory account. The second test checks analytics: Facebook app events through their debug log
 * and AppsFlyer events through a shadow. Tests run in name order because the first must find the
 * SDK not yet initialised.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.torrora.android.sdk.bean.SdkSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import sdkserver.SdkServer;

// The first test needs the SDK not yet initialised, so the order is fixed.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
@Config(shadows = XingChenSdkTest.ShadowAppsFlyer.class, instrumentedPackages = "com.appsflyer")
public class XingChenSdkTest {

    /**
     * One role record; the level-up upload changes only role_level from "7" to "8".
     */
    private static final String ROLE = "{\"open_id\":\"g1\",\"server_id\":\"s1\",\"server_name\":\"S1\",\"role_id\":\"r1\","
            + "\"role_name\":\"Hero\",\"role_level\":\"7\",\"role_vip_level\":\"0\",\"role_party_name\":\"\",\"golds\":\"5\"}";

    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; url() reports the one chosen.
        server = new SdkServer(0);
        Script.start(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void a_initLoginRolesBindsAndLogout() throws Exception {
        // With no server, init sends event 6 with "0" and then initFailed (2), and login then
        // gives loginFailed (4).
        server.stop();
        XingChenSDK.initSdk(Script.EVENTS);
        assertEquals("0", Script.await(6));
        Script.await(2);
        XingChenSDK.login();
        Script.await(4);
        // The new server listens on a new port, so the API URL must be set again.
        server = new SdkServer(0);
        SdkSettings.setApiUrl(server.url());
        // Cleared so await sees only this init's events, since it returns the first match.
        ShadowLog.clear();
        XingChenSDK.initSdk(Script.EVENTS);
        Script.await(1);
        ShadowLog.clear();
        XingChenSDK.initSdk(Script.EVENTS);
        Script.await(1);
        // A second init must not send event 6 again.
        assertTrue(ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").stream().noneMatch(item -> item.msg.contains("(6,")));

        XingChenSDK.login();
        JSONObject login = new JSONObject(Script.await(3));
        // The uid in the login event names a server account, whose token must be the one the
        // script received.
        SdkServer.Account account = server.accounts.get(login.getString("uid"));
        assertEquals(account.token, login.getString("token"));
        // The server reports a guest while the account has no third-party binds.
        assertTrue(login.getBoolean("is_guest"));
        assertEquals("com.black8.game.tafang", login.getString("bundle_id"));
        ShadowLog.clear();
        // A repeated login must map the same device to the same uid.
        XingChenSDK.login();
        assertEquals(account.uid, new JSONObject(Script.await(3)).getString("uid"));

        XingChenSDK.uploadUserData(2, ROLE);
        // Upload type 2 stores role r1 with isCreateRole "true"; until waits because the upload
        // finishes on another thread.
        assertEquals("true", Script.until(() -> account.roles.containsKey("r1") ? account.roles.get("r1").get("isCreateRole") : null));
        XingChenSDK.uploadUserData(4, ROLE.replace("\"7\"", "\"8\""));
        // Waits for the level-8 upload to land before reading tutorialCompleted, which type 4
        // sets.
        assertEquals("true", Script.until(() -> "8".equals(account.roles.get("r1").get("roleLevel")) ? account.roles.get("r1").get("tutorialCompleted") : null));
        // A role without its other fields fails with JSONException during the call, so r2 never
        // reaches the server, as checked below.
        assertThrows(JSONException.class, () -> XingChenSDK.uploadUserData(1, "{\"open_id\":\"g1\",\"role_id\":\"r2\"}"));

        XingChenSDK.bindUser(1024);
        // until returns gameUid once the bind request has set it.
        Script.until(() -> account.gameUid);
        assertEquals("1024", account.gameUid);
        assertFalse(account.roles.containsKey("r2"));

        XingChenSDK.getUserBindInfo();
        JSONObject bindInfo = new JSONObject(Script.await(8));
        // With no third-party binds both names are empty strings.
        assertEquals("", bindInfo.getString("google_name"));
        assertEquals("", bindInfo.getString("facebook_name"));

        XingChenSDK.logout();
        assertEquals("", Script.await(5));
    }

    @Test
    public void b_roleAndPurchaseEventsAreLogged() throws Exception {
        // Debug mode with APP_EVENTS logging writes each app event to the log, where ShadowLog can
        // read it.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        XingChenSDK.initSdk(Script.EVENTS);
        Script.await(1);
        XingChenSDK.uploadUserData(3, ROLE);
        // Checked without waiting, so the level event is logged during uploadUserData; fb_level
        // comes from role_level "7".
        assertTrue(ShadowLog.getLogsForTag("FacebookSDK.AppEvents").stream().anyMatch(item ->
                item.msg.contains("\"_eventName\":\"fb_mobile_level_achieved\"") && item.msg.contains("\"fb_level\":\"7\"")));

        XingChenSDK.payComplete("{\"ext\":8,\"order_id\":\"o1\",\"pay_amount\":999,\"item_id\":\"i1\",\"item_name\":\"Gems\"}");
        // A payment with ext 8 sends no AppsFlyer event; one with ext 1 does.
        assertTrue(ShadowAppsFlyer.events.isEmpty());
        XingChenSDK.payComplete("{\"ext\":1,\"order_id\":\"o2\",\"pay_amount\":999,\"item_id\":\"i1\",\"item_name\":\"Gems\"}");
        assertEquals(1, ShadowAppsFlyer.events.size());
        assertEquals("af_purchase", ShadowAppsFlyer.names.get(0));
        // pay_amount 999 arrives as revenue 9.99, that is 999 / 100, and must be a Double for
        // assertEquals to pass.
        assertEquals(9.99, ShadowAppsFlyer.events.get(0).get("af_revenue"));
        assertEquals("o2", ShadowAppsFlyer.events.get(0).get("af_order_id"));
    }

    // Records the events handed to AppsFlyer, which sends none here without a dev key.
    @Implements(className = "com.appsflyer.internal.AFa1eSDK")
    public static class ShadowAppsFlyer {
        /**
         * Parallel lists: index i of names and of events describe the same logEvent call.
         */
        static final List<String> names = new ArrayList<>();
        static final List<Map<String, Object>> events = new ArrayList<>();

        /**
         * Replaces logEvent on the instrumented class, which the Config's instrumentedPackages
         * makes shadowable, so events are recorded instead of handled by AppsFlyer.
         */
        @Implementation
        public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
            names.add(eventName);
            events.add(eventValues);
        }
    }
}
