/*
 * Starts the game's SDK layer when the activity is created and watches connectivity through a
 * receiver registered for the activity's lifetime. Each lifecycle, result and input callback goes
 * on to XingChenSDK, mostly after the framework's own handling, and restart relaunches the
 * activity in a fresh task.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;

import com.torrora.android.sdk.config.GameConfig;

import org.cocos2dx.lib.Cocos2dxActivity;

/*
 * 游戏主活动: 初始化SDK, 监听网络变化, 并把生命周期转给XingChenSDK
 */
public class AppActivity extends Cocos2dxActivity {

    /**
     * Public and static so other code reaches the running activity; set on every onCreate, so it
     * points to the newest instance.
     */
    public static AppActivity sContext;

    private static final int GAME_ID = 1;

    private NetWorkStateReceiver netWorkStateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        // GameConfig gets the id before XingChenSDK.init runs, and the notch height is passed only
        // once init is done.
        GameConfig.init(GAME_ID);
        XingChenSDK.init(this);
        XingChenSDK.setNotchScreenHeight(getNotchHeight());

        // 监听网络变化
        netWorkStateReceiver = new NetWorkStateReceiver();
        // Removed again in onDestroy, before the SDK is torn down.
        registerReceiver(netWorkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    // 刘海屏高度: the display cutout's top inset, 0 without one
    private int getNotchHeight() {
        // getCurrentWindowMetrics exists from API 30, so older devices report 0 even when the
        // screen has a cutout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return 0;
        }
        DisplayCutout cutout = getWindowManager().getCurrentWindowMetrics().getWindowInsets().getDisplayCutout();
        // The inset is in pixels, for example the height of a top notch.
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    // 重启游戏
    public void restart() {
        Intent intent = new Intent(this, AppActivity.class);
        // CLEAR_TASK with NEW_TASK wipes the current task, so the new instance starts alone;
        // finish ends this one at once.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        XingChenSDK.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        XingChenSDK.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        XingChenSDK.onRestart();
    }

    @Override
    protected void onDestroy() {
        // The receiver goes first, so no connectivity broadcast reaches it while the SDK shuts
        // down.
        unregisterReceiver(netWorkStateReceiver);
        XingChenSDK.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        XingChenSDK.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        XingChenSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        XingChenSDK.onNewIntent(intent);
    }

    // 返回键交给游戏处理
    @Override
    public void onBackPressed() {
        // super is not called, so the default back handling, which finishes the activity, never
        // runs and the SDK alone decides.
        XingChenSDK.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        XingChenSDK.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        XingChenSDK.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The SDK writes into the same bundle after the activity has saved its own state.
        XingChenSDK.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        XingChenSDK.onRestoreInstanceState(savedInstanceState);
    }
}
