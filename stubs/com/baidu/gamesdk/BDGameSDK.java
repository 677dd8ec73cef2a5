// Stand-in for Baidu's game SDK (a sign-in and billing service, not served by any registry): only
// what ThirdSdk calls. It logs each call under the tag "BDGameSDK"; login makes a new uid and token,
// pay answers unpaid (-31), and only a test's own call makes them answer another code.
package com.baidu.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.baidu.platformsdk.PayOrderInfo;

import java.util.UUID;

public class BDGameSDK {
    private static final String TAG = "BDGameSDK";

    private static int sLogins;
    private static String sUid;
    private static String sToken;
    private static Integer sNextLoginCode;
    private static Integer sNextPayCode;
    private static IResponse<Void> sChangeAccountListener;
    private static IResponse<Void> sSessionInvalidListener;

    /** Test only: the next login answers this code instead of 0. */
    public static void setNextLoginResult(int code) {
        sNextLoginCode = code;
    }

    /** Test only: the next pay answers this code instead of -31 (unpaid). */
    public static void setNextPayResult(int code) {
        sNextPayCode = code;
    }

    /** Test only: the floating window's account switch answers with this code. */
    public static void fireChangeAccount(int code) {
        sChangeAccountListener.onResponse(code, "change account", null);
    }

    /** Test only: the session-invalid listener answers with this code. */
    public static void fireSessionInvalid(int code) {
        sSessionInvalidListener.onResponse(code, "session invalid", null);
    }

    public static void initApplication(Application application) {
        Log.i(TAG, "initApplication");
    }

    public static void oldDKSdkSetting(String oldAppId, String oldAppKey) {
        Log.i(TAG, "oldDKSdkSetting " + oldAppId + " " + oldAppKey);
    }

    public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> response) {
        Log.i(TAG, "init appId=" + setting.appId + " appKey=" + setting.appKey + " domain=" + setting.domain
                + " orientation=" + setting.orientation);
        boolean set = setting.appId != 0 && setting.appKey != null && setting.appKey.length() > 0;
        response.onResponse(set ? 0 : -10, set ? "init success" : "app id or key missing", null);
    }

    public static void getAnnouncementInfo(Activity activity) {
        Log.i(TAG, "getAnnouncementInfo");
    }

    public static void setSuspendWindowChangeAccountListener(IResponse<Void> listener) {
        Log.i(TAG, "setSuspendWindowChangeAccountListener");
        sChangeAccountListener = listener;
    }

    public static void setSessionInvalidListener(IResponse<Void> listener) {
        Log.i(TAG, "setSessionInvalidListener");
        sSessionInvalidListener = listener;
    }

    public static boolean isLogined() {
        Log.i(TAG, "isLogined " + (sToken != null));
        return sToken != null;
    }

    public static String getLoginUid() {
        Log.i(TAG, "getLoginUid " + sUid);
        return sUid;
    }

    public static String getLoginAccessToken() {
        Log.i(TAG, "getLoginAccessToken");
        return sToken;
    }

    /**
     * Answers at once without showing any sign-in screen, unlike Baidu's SDK, whose login opens
     * its own account dialog; here a success simply makes up a uid of "bd" plus a counter and a
     * random token.
     */
    public static void login(IResponse<Void> response) {
        int code = sNextLoginCode == null ? 0 : sNextLoginCode;
        sNextLoginCode = null;
        if (code == 0) {
            sUid = "bd" + (++sLogins);
            sToken = UUID.randomUUID().toString();
        }
        Log.i(TAG, "login " + code + " uid=" + sUid);
        response.onResponse(code, code == 0 ? "login success" : "login failed", null);
    }

    public static void logout() {
        Log.i(TAG, "logout uid=" + sUid);
        sUid = null;
        sToken = null;
    }

    public static void showFloatView(Activity activity) {
        Log.i(TAG, "showFloatView");
    }

    public static void closeFloatView(Activity activity) {
        Log.i(TAG, "closeFloatView");
    }

    /**
     * Answers at once without any payment screen, unlike Baidu's SDK, which opens its own payment
     * page for the player; unless a test set a code, the answer is -31.
     */
    public static void pay(PayOrderInfo order, String notifyUrl, IResponse<PayOrderInfo> response) {
        int code = sNextPayCode == null ? -31 : sNextPayCode;
        sNextPayCode = null;
        Log.i(TAG, "pay " + order + " -> " + code);
        response.onResponse(code, code == 0 ? "paid" : "unpaid", order);
    }

    public static void queryLoginUserAuthenticateState(Activity activity, IResponse<Integer> response) {
        boolean logined = sToken != null;
        Log.i(TAG, "queryLoginUserAuthenticateState " + logined);
        response.onResponse(logined ? 0 : -1, logined ? "queried" : "not logged in", logined ? 1 : null);
    }

    /**
     * Calls onGameExit straight away, whereas Baidu's SDK first shows its exit dialog and calls
     * back only when the player confirms leaving.
     */
    public static void gameExit(Activity activity, OnGameExitListener listener) {
        Log.i(TAG, "gameExit");
        listener.onGameExit();
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void destroy() {
        Log.i(TAG, "destroy");
    }
}
