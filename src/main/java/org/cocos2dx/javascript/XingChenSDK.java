/*
 * Bridges the JavaScript game and the QuickGame SDK through static methods. init must receive the
 * activity first. initSdk then parses a JSON object whose fields name the JS event for each
 * notification, and registers SDK callbacks on the UI thread. SDK results, login data, bind info
 * and network changes reach JS through callJS, which evaluates jsb.__CALLGAME on the GL thread.
 * Login, logout, role reports and payments post their SDK calls to the UI thread; payComplete
 * reports purchases to AppsFlyer, and lifecycle hooks forward activity events to the SDK.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.appsflyer.AppsFlyerLib;
import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.bean.QGUserBindInfo;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.model.QGUserHolder;
import com.torrora.android.sdk.utils.log.QGLog;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * SDK对接
 */

public class XingChenSDK {
    // quickgame SDK管理类
    private static QuickGameManager sdkInstance = QuickGameManager.getInstance();
    // 游戏主体活动
    private static Cocos2dxActivity mainActive;
    // sdk 事件
    private static SDKEvts sdkEvts;
    // 刘海屏高度
    private static int notchScreenHeight = 0;

    // 日志前缀
    private static String TAG = "BLACK8_SDK_INFO";

    // 是不是已经初始化了SDK
    private static boolean isInitSdk = false;

    /**
     * Set true only in the SDK's init callback; NetWorkStateReceiver reads it to decide whether a
     * reconnect restarts the game.
     */
    public static boolean isInitSdk() {
        return isInitSdk;
    }

    // 初始化变量
    public static void init(Cocos2dxActivity mainAct) {
        // Must run first: the methods that check mainActive do nothing while it is null.
        mainActive = mainAct;
    }

    // 初始化App
    public static void initSdk(final String jsonStr) {
        if (mainActive == null) {
            return;
        }

        // The notch height sent below is whatever setNotchScreenHeight stored before this call, or
        // 0 if it was never called.
        Log.d(TAG, jsonStr);
        // 解析JSON
        com.alibaba.fastjson.JSONObject jObj = JSON.parseObject(jsonStr);
        // 回调
        sdkEvts = JSON.toJavaObject(jObj, SDKEvts.class);

        // 防止重复初始化
        if (isInitSdk) {
            // On a repeat call the new event map replaces the old one and initSucceed fires at
            // once, without initialising the SDK again.
            callJS(sdkEvts.initSucceed, "");
            return;
        } else {
            // 通知JS刘海屏高度
            callJS(sdkEvts.setNotchScreenHeight, String.valueOf(notchScreenHeight));
        }

        // 切换msg到UI主线程
        mainActive.runOnUiThread(new Runnable() {
            // Inside one UI-thread task the SDK callbacks are registered first, then the bind
            // callback, then onCreate is forwarded.
            @Override
            public void run() {
                // SDK初始化
                sdkInstance.init(mainActive, "YOUR_QUICKGAME_PRODUCT_CODE", new QuickGameManager.SDKCallback() {
                    // 登录回调
                    @Override
                    public void onLoginFinished(final QGUserData userData, QGUserHolder userHolder) {
                        // 登录类型 成功返回值 == 1
                        if (userHolder.getStateCode() == QGUserHolder.STATE_SUCCESS) {
                            // 显示悬浮窗口
                            sdkInstance.showFloatView(mainActive);

                            // 构造JSON数据
                            try {
                                // Login payload for JS holds uid, token, login type, guest flag
                                // and package name; if building it throws, no event is sent.
                                JSONObject sendData = new JSONObject();
                                sendData.put("uid", userData.getUid());
                                // 获取用户认证令牌
                                sendData.put("token", userData.getToken());
                                // 获取用户的登录类型
                                sendData.put("login_type", userData.getOpenType());
                                // 判断用户是否是游客登录
                                sendData.put("is_guest", userData.isGuest());
                                sendData.put("bundle_id", mainActive.getPackageName());

                                String result = sendData.toString();
                                Log.d(TAG, "登陆返回成功");
                                // 成功，把参数交给JS
                                callJS(sdkEvts.loginSucceed, result);
                            } catch (Exception e) {

                            }

                            // 登录失败
                        } else {
                            Log.d(TAG, "登陆返回失败");
                            // 失败，把参数交给JS
                            callJS(sdkEvts.loginFailed, "");
                        }
                    }

                    // 初始化回调
                    @Override
                    public void onInitFinished(boolean success) {
                        if (success) {
                            // isInitSdk changes only here, so after a failed init a later initSdk
                            // call tries again.
                            isInitSdk = true;
                            // 设置 SDK 为调试模式
                            QGLog.setDebugMod(true);
                            // 显示悬浮窗口
                            sdkInstance.showFloatView(mainActive);

                            // 成功，把参数交给JS
                            callJS(sdkEvts.initSucceed, "");
                        } else {
                            // 失败，把参数交给JS
                            callJS(sdkEvts.initFailed, "");
                        }
                    }

                    // 登出/切换账号回调
                    @Override
                    public void onLogout() {
                        Log.d(TAG, "游戏登出");

                        // 通知JS游戏登出
                        callJS(sdkEvts.logoutSucceed, "");
                    }

                    // GooglePlay 续订/退订/過期回調
                    @Override
                    public void onGooglePlaySub(String productId, String orderId, boolean isAckedParm, boolean isResubParm) {
                    }
                });

                // 用户绑定回调
                sdkInstance.setUserBindCallback(new QuickGameManager.QGUserBindCallback() {
                    @Override
                    public void onBindInfoChanged(String productId, boolean success, QGUserBindInfo userBindInfo) {
                        // A JSONException only prints its stack trace; fields added before it are
                        // still sent.
                        JSONObject sendData = new JSONObject();
                        try {
                            sendData.put("success", success);
                            sendData.put("is_bind_facebook", userBindInfo.isBindFacebook());
                            sendData.put("is_bind_google", userBindInfo.isBindGoogle());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String result = sendData.toString();
                        // 成功，把参数交给JS
                        callJS(sdkEvts.bindInfoChanged, result);
                    }

                    @Override
                    public void onexitUserCenter() {
                    }
                });

                sdkInstance.onCreate(mainActive);
            }
        });
    }

    // 设置GL
    public static void setGLSurfaceView(GLSurfaceView xGLSurfaceView) {
    }

    // 登陆
    public static void login() {
        if (mainActive == null) {
            return;
        }
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The result arrives through onLoginFinished, registered in initSdk.
                sdkInstance.freeLogin(mainActive);
            }
        });
    }

    // 上报状态
    // 1更新角色信息，2创角，3等级提升，4完成新手引导
    public static void uploadUserData(int nType, String jsonStr) throws JSONException {
        if (mainActive == null) {
            return;
        }
        Log.d(TAG, "nType：" + nType);
        Log.d(TAG, "上报角色信息：" + jsonStr);

        // Every key is read with getString, so a missing one throws JSONException before any SDK
        // call is made.
        JSONObject jsonObject = new JSONObject(jsonStr);
        // 用户openId
        final String uid = jsonObject.getString("open_id");
        // 设置的角色信息(结构：QGRoleInfo)
        final QGRoleInfo roleInfo = new QGRoleInfo();
        roleInfo.setServerId(jsonObject.getString("server_id"));
        roleInfo.setServerName(jsonObject.getString("server_name"));
        roleInfo.setRoleId(jsonObject.getString("role_id"));
        roleInfo.setRoleName(jsonObject.getString("role_name"));
        roleInfo.setRoleLevel(jsonObject.getString("role_level"));
        roleInfo.setVipLevel(jsonObject.getString("role_vip_level"));
        roleInfo.setRolePartyName(jsonObject.getString("role_party_name"));
        roleInfo.setRoleBalance(jsonObject.getString("golds"));

        // Types outside 1 to 4 skip these events, but the role info is still submitted below.
        switch (nType) {
            case 1: {
                // 更新角色信息
                sdkInstance.updateRoleInfo(false, roleInfo);
                break;
            }
            case 2: {
                // 记录角色创建
                sdkInstance.logCreateRoleEvent(uid, roleInfo.getRoleName());
                // 更新角色信息（新建角色）
                sdkInstance.updateRoleInfo(true, roleInfo);
                break;
            }
            case 3: {
                // 记录达到当前等级
                sdkInstance.logAchieveLevelEvent(roleInfo.getRoleLevel());
                // 达到新的等级时，通过该接口上传角色信息
                sdkInstance.updateRoleInfo(false, roleInfo);
                break;
            }
            case 4: {
                // 记录完成游戏新手
                sdkInstance.logCompleteTutorialEvent(true);
                // 设置完成新手引导
                sdkInstance.completeTutorial(true);
                break;
            }
        }

        // 切换上报到UI主线程
        mainActive.runOnUiThread(new Runnable() {
            // Submission runs on the UI thread, while the switch's calls above run on the caller's
            // thread.
            @Override
            public void run() {
                // 提交角色信息
                sdkInstance.submitRoleInfo(uid, roleInfo);
            }
        });
    }

    // 切换账号
    public static void logout() {
        if (mainActive == null) {
            return;
        }
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdkInstance.logout(mainActive);
            }
        });
    }

    // 充值
    public static void pay(final String jsonStr) throws JSONException {
        if (mainActive == null) {
            return;
        }
        Log.d(TAG, "充值：" + jsonStr);
        // Any missing key throws before the payment starts. The amount is converted from cents, so
        // 499 becomes 4.99.
        JSONObject jsonObject = new JSONObject(jsonStr);
        // 订单号
        final String orderId = jsonObject.getString("order_id");
        // 金额，由分换算为元
        final double amount = jsonObject.getDouble("amount") / 100.0;
        // 商品ID
        final String itemId = jsonObject.getString("product_id");
        // 商品名
        final String itemName = jsonObject.getString("item_name");
        // 商品描述
        final String itemDesc = jsonObject.getString("item_desc");
        // Callback回調基礎URL
        final String notifyUrl = jsonObject.getString("recharge_callback_url");

        final String roleId = jsonObject.getString("role_id");
        final String roleLevel = jsonObject.getString("role_level");
        final String roleName = jsonObject.getString("role_name");
        // 服务器名称
        final String serverName = jsonObject.getString("server_name");
        
        // VIP等级
        final String vipLevel = jsonObject.getString("role_vip_level");

        // 充值信息(结构：QGOrderInfo)
        final QGOrderInfo orderInfo = new QGOrderInfo();
        // 订单信息
        orderInfo.setProductOrderId(orderId);
        // 金额
        orderInfo.setAmount(amount);
        // 原始货币
        orderInfo.setSuggestCurrency("USD");

        orderInfo.setGoodsId(itemId);
        orderInfo.setOrderSubject(itemName);
        orderInfo.setExtrasParams(itemDesc);
        // Callback回調基礎URL
        orderInfo.setCallbackURL(notifyUrl);

        // 设置的角色信息(结构：QGRoleInfo)
        final QGRoleInfo roleInfo = new QGRoleInfo();
        roleInfo.setRoleId(roleId);
        roleInfo.setRoleLevel(roleLevel);
        roleInfo.setRoleName(roleName);
        roleInfo.setServerName(serverName);
        // 设置VIP等级
        roleInfo.setVipLevel(vipLevel);

        // Logged on the caller's thread before the payment screen opens, with quantity 1 and the
        // same USD amount.
        sdkInstance.logInitiateCheckoutEvent(itemDesc, itemId, itemName,1,true,"USD",amount);

        // 切换充值到UI主线程
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only success is acted on here: it logs a purchase with the converted amount,
                // while failure and cancel do nothing.
                sdkInstance.pay(mainActive, orderInfo, roleInfo, new QuickGameManager.QGPaymentCallback() {
                    // 支付成功
                    @Override
                    public void onPaySuccess(String goodsId, String orderId, String itemName, String productDesc) {
                        // 记录Facebook购买事件
                        sdkInstance.logFbPurchase(amount, "USD", null);
                    }

                    // 支付失败的回调
                    @Override
                    public void onPayFailed(String goodsId, String orderId, String itemName) {

                    }

                    // 支付取消的回調
                    @Override
                    public void onPayCancel(String goodsId, String orderId, String itemName) {

                    }
                });
            }
        });
    }

    // 发货成功
    public static void payComplete(String jsonStr) throws JSONException {
        if (mainActive == null) {
            return;
        }
        Log.d(TAG, "发货成功：" + jsonStr);
        JSONObject jsonObject = new JSONObject(jsonStr);
        // ext为8或30时不上报
        int ext = jsonObject.getInt("ext");
        // Example: ext 8 or 30 skips the report; otherwise a pay_amount of 1999 is reported as
        // revenue of 19.99 USD.
        if (ext != 8 && ext != 30) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_order_id", jsonObject.getString("order_id"));
            eventValue.put("af_revenue", jsonObject.getDouble("pay_amount") / 100.0);
            // The item id is sent as the content type and the item name as the content id.
            eventValue.put("af_content_type", jsonObject.getString("item_id"));
            eventValue.put("af_content_id", jsonObject.getString("item_name"));
            eventValue.put("af_currency", "USD");
            AppsFlyerLib.getInstance().logEvent(mainActive, "af_purchase", eventValue);
        }

    }

    // 进入用户中心
    public static void enterUserCenter() {
    }

    // 获取玩家绑定信息
    public static void getUserBindInfo() {
        // 获取绑定信息
        QGUserBindInfo userBindInfo = sdkInstance.getUserBindInfo();
        // Names stay empty for accounts that are not bound, so JS always receives both keys.
        String googleName = "";
        String facebookName = "";
        // 判断是否绑定了google账号
        if (userBindInfo.isBindGoogle()) {
            // 获取已绑定的google账号
            googleName = userBindInfo.getGoogleAccountName();
        }
        // 判断是否绑定了facebook账号
        if (userBindInfo.isBindFacebook()) {
            // 获取已绑定的facebook账号
            facebookName = userBindInfo.getFbAccountName();
        }
        JSONObject sendData = new JSONObject();
        try {
            sendData.put("google_name", googleName);
            sendData.put("facebook_name", facebookName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String result = sendData.toString();
        callJS(sdkEvts.userBingInfo, result);
    }

    // 绑定用户
    public static void bindUser(int nUid) {
        if (mainActive == null) {
            return;
        }
        String uid = nUid + "";
        Log.d(TAG, "绑定账号：" + uid);
        // Called on the caller's thread, unlike login and logout.
        sdkInstance.bindUser(uid);
    }

    // 退出应用
    public static void exit() {
        if (mainActive == null) {
            return;
        }
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    // 活动结束
    public static void onDestroy() {
        if (mainActive == null) {
            return;
        }
        sdkInstance.onDestroy(mainActive);
    }

    // 接收其他活动返回的结果
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mainActive == null) {
            return;
        }
        sdkInstance.onActivityResult(requestCode, resultCode, data);
    }

    // 收到新的Intent
    public static void onNewIntent(Intent intent) {
        if (mainActive == null) {
            return;
        }
    }

    // 活动重新启动
    public static void onRestart() {
        if (mainActive == null) {
            return;
        }

    }

    // 结束活动
    public static void onStop() {
        if (mainActive == null) {
            return;
        }
        sdkInstance.onStop(mainActive);


    }

    // 点击返回按键
    public static void onBackPressed() {
        // 切换事件到UI主线程
        XingChenSDK.exit();
    }

    // 修改androidmanifest.xml文件的configChanges属性，点击切换横竖屏则会发生事件回调
    public static void onConfigurationChanged(Configuration newConfig) {
        if (mainActive == null) {
            return;
        }
    }

    // 设置活动首选项值: 通常从onSaveInstanceState(Bundle)方法内部调用此方法
    public static void onSaveInstanceState(Bundle outState) {
        if (mainActive == null) {
            return;
        }
    }

    // 活动即将可见
    public static void onStart() {
        if (mainActive == null) {
            return;
        }
        sdkInstance.onStart(mainActive);

        // Every start is treated as the window gaining focus.
        XingChenSDK.onWindowFocusChanged(true);
    }

    // 当前窗口焦点改变
    public static void onWindowFocusChanged(boolean hasFocus) {
        if (mainActive == null) {
            return;
        }
    }

    // 请求权限的回调
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mainActive == null) {
            return;
        }
        sdkInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // 恢复活动:通常从onRestoreInstanceState(Bundle)方法内部调用此方法
    public static void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    // 设置刘海屏高度
    public static void setNotchScreenHeight(int height) {
        // Must be set before initSdk, which reads it once when it first sends the notch height to
        // JS.
        notchScreenHeight = height;
    }

    // 设置断网状态
    public static void setNetworkState(int networkState) {
        // Before initSdk there is no event map, so network changes are dropped;
        // NetWorkStateReceiver calls this on the GL thread.
        if (sdkEvts == null) {
            return;
        }
        if (sdkEvts.networkChange != null) {
            // 把参数交给JS
            callJS(sdkEvts.networkChange, String.valueOf(networkState));
        }
    }

    // 调用javascript
    // evt 事件名
    // param 传入的参数
    private static void callJS(final String evt, final String param) {
        // Calls are dropped before init, or when the event is empty, the SDKEvts default, which
        // turns that notification off.
        if (mainActive == null) {
            return;
        }
        // Backslashes are doubled before quotes are escaped, because the other order would double
        // each backslash just added for a quote. Example: it's becomes it\'s.
        if ("".equals(evt)) {
            return;
        }
        // 转义参数，使其能安全放入单引号字符串
        final String safeParam = param == null ? null : param.replace("\\", "\\\\").replace("'", "\\'");
        // 切换msg到GL主线程
        mainActive.runOnGLThread(new Runnable() {
            // evt goes in without quotes, so it must already be a JS expression such as a number;
            // a null param is formatted as the text null inside the quotes.
            @Override
            public void run() {
                // jsb.__CALLGAME 为约定函数，接收事件名和数据
                Cocos2dxJavascriptJavaBridge.evalString(String.format("jsb.__CALLGAME(%s, '%s')", evt, safeParam));
            }
        });
    }

}
