/*
 * Drives a bind through the float view against a local SDK server. It checks the bind message the
 * script receives, that a later login sees the bound name, and that a bind fails once the server
 * is gone.
 */
package com.torrora.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Script;
import org.cocos2dx.javascript.XingChenSDK;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class BindTest {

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
    public void bindFromFloatViewReachesScript() throws Exception {
        String uid = new JSONObject(Script.initAndLogin()).getString("uid");
        // The float view is found by its tag on the content root.
        View floatView = activity.findViewById(android.R.id.content).findViewWithTag("qg_float_view");

        floatView.performClick();
        // The first dialog item binds Facebook, as the asserts below show.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        JSONObject changed = new JSONObject(Script.await(7));
        assertTrue(changed.getBoolean("success"));
        assertTrue(changed.getBoolean("is_bind_facebook"));
        assertFalse(changed.getBoolean("is_bind_google"));

        // The bind stays with the account: a returning device sees it.
        ShadowLog.clear();
        XingChenSDK.login();
        Script.await(3);
        XingChenSDK.getUserBindInfo();
        JSONObject bindInfo = new JSONObject(Script.await(8));
        // The server names a bound Facebook user after the uid, and an unbound Google name comes
        // back empty.
        assertEquals("facebook user " + uid, bindInfo.getString("facebook_name"));
        assertEquals("", bindInfo.getString("google_name"));

        // No answer from the server: the bind fails.
        server.stop();
        ShadowLog.clear();
        floatView.performClick();
        // The second item binds Google.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        changed = new JSONObject(Script.await(7));
        assertFalse(changed.getBoolean("success"));
        assertFalse(changed.getBoolean("is_bind_google"));
    }
}
