/*
 * Holds the JS event identifiers that XingChenSDK.initSdk fills by field name from its JSON
 * argument; each is inserted unquoted into a jsb.__CALLGAME call, and an empty string makes callJS
 * send nothing.
 */
package org.cocos2dx.javascript;

public class SDKEvts {
    // 初始化成功
    public String initSucceed = "";
    // 初始化失败
    public String initFailed = "";
    // 登录成功
    public String loginSucceed = "";
    // 登录失败
    public String loginFailed = "";
    // 登出/切换账号
    public String logoutSucceed = "";

    // 登出/切换账号失败
    public String logoutFailed = "";

    // 通知用户信息
    public String getPlayerInfoSucceed = "";

    // 登陆返回
    public String loginRespSuccess = "";

    // 设置刘海屏高度
    public String setNotchScreenHeight = "";
    // 绑定信息改变
    public String bindInfoChanged = "";
    // 获取绑定信息
    public String userBingInfo = "";

    // 网络状态变化
    public String networkChange = "";
}
