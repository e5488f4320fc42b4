/*
 * Listens for connectivity broadcasts and classifies the current connection as none, Wi-Fi or
 * mobile data. Before API 21 it looks up each type; from API 21 on it scans all networks. Each
 * broadcast shows a toast when offline and posts the state to XingChenSDK on the GL thread. While
 * the SDK is not yet initialised it also keeps the previous state, and a move from offline to
 * online restarts the game through AppActivity.
 */
package org.cocos2dx.javascript;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

public class NetWorkStateReceiver extends BroadcastReceiver {
    /**
     * Result of the latest broadcast: 0 means no connection, 1 Wi-Fi, 2 mobile data.
     */
    private int _networkState = 0;
    /**
     * Starts at 1, so the first broadcast never counts as a move from offline to online; it is
     * updated only while the SDK is not initialised.
     */
    private int _oldNetworkState = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reset on each broadcast, so a connection that is neither Wi-Fi nor mobile leaves the
        // state at 0.
        _networkState = 0;

        // 获得ConnectivityManager对象
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // 检测API是不是小于21
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            // 获取WIFI连接的信息
            NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // 获取移动数据连接的信息
            NetworkInfo dataNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
                _networkState = 1;
            } else if (dataNetworkInfo != null && dataNetworkInfo.isConnected()) {
                _networkState = 2;
            }
        } else {
            // The loop stops at the first connected Wi-Fi or mobile network in list order, so a
            // connected mobile network listed before Wi-Fi yields 2.
            Network[] networks = connectivityManager.getAllNetworks();
            // 通过循环将网络信息逐个取出来
            for (Network network : networks) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                if (networkInfo != null && networkInfo.isConnected()) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        _networkState = 1;
                        break;
                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        _networkState = 2;
                        break;
                    }
                }
            }
        }

        Log.d("TRIBES-NET", "networkState: " + _networkState + " oldNetworkState: " + _oldNetworkState);

        if (_networkState == 0) {
            Toast.makeText(context, "无网络连接,请确认wifi或者移动数据网络连接是否正确！", Toast.LENGTH_LONG).show();
        }

        // The cast requires a receiver registered from AppActivity; any other context throws
        // ClassCastException.
        final AppActivity main = (AppActivity) context;
        main.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                XingChenSDK.setNetworkState(_networkState);
            }
        });

        if (XingChenSDK.isInitSdk() == false) {
            // Example: old 0 and new 1 means the connection came back before SDK init, so the game
            // restarts.
            if (_oldNetworkState == 0 && _networkState > 0) {
                main.restart();
                Log.d("TRIBES-NET", "sdk未初始化,重启游戏");
            }
            _oldNetworkState = _networkState;
        }
    }
}
