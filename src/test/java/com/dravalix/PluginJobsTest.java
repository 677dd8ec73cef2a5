/*
 * Drives the plug-in under Robolectric through ExampleActivity, against a local PayServer at the
 * configured pay URL and a stub BDGameSDK. Outcomes are checked in ShadowLog, where the SDK stub,
 * HttpUtils, PayServer and the engine's messages all leave lines, and in the shown dialogs. Each
 * test acts as a game would and then waits with idleUntil, because HTTP answers come on worker
 * threads and are delivered through the main looper, which only runs when idled. The helpers at
 * the end count log lines and alerts by text.
 */
package com.dravalix;

import static com.dravalix.example.ExampleStart.engineMessages;
import static com.dravalix.example.ExampleStart.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.baidu.gamesdk.BDGameSDK;
import com.dravalix.example.ExampleActivity;
import com.dravalix.payserver.PayServer;
import com.lanberix.funcell.common.sdk.api.HttpUtils;
import com.lanberix.funcell.common.sdk.api.volley.NoConnectionError;
import com.lanberix.funcell.common.sdk.api.volley.ServerError;
import com.lanberix.funcell.common.sdk.api.volley.VolleyError;
import com.lanberix.funcell.sdk.funcell.api.ThirdSdk;

import java.math.BigInteger;
import java.net.ServerSocket;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Each job of the plug-in, as a game runs it through Funcell123PluginInterface.init. */
@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest {
    private ActivityController<ExampleActivity> controller;
    private ExampleActivity activity;

    @Before
    public void startPlugin() throws Exception {
        // The stub's login outlives a test, so it is cleared before each one.
        BDGameSDK.logout();
        // Set before the Activity is built, because init hands these to the SDK, as the first test
        // checks.
        ThirdSdk.setOdSdkSetting(new ThirdSdk.OldSdkSetting() {
            public String getOldAppId() {
                return "old-id";
            }

            public String getOldAppKey() {
                return "old-key";
            }
        });
        controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        activity = controller.get();
        // Started after setup, since the pay URL is only known once init has read the config.
        PayServer.start(PlatformInterface.m_platformConfig.func_pay_url);
    }

    @Test
    public void initHandsConfigToSdkAndStartsEnabledModules() {
        assertTrue(logged("BDGameSDK", "oldDKSdkSetting old-id old-key"));
        assertTrue(logged("BDGameSDK", "init appId=10086 appKey=dev-app-key domain=RELEASE orientation=LANDSCAPE"));
        assertTrue(logged("ThirdStats", "init"));
        assertTrue(logged("ThirdVoice", "init"));
        assertFalse(logged("ThirdCrash", "init"));
        assertFalse(logged("ThirdPush", "init"));
        // PlatformInit's frame layout must sit directly in the Activity's content view.
        assertSame(activity.findViewById(android.R.id.content), PlatformInterface.sFrameLayout.getParent());
    }

    @Test
    public void lifecycleReachesSdkAndEnabledModules() {
        // The controller runs the Activity's real callbacks, which forward to the plug-in and on
        // to the SDK.
        controller.pause().stop().destroy();
        for (String call : new String[] {"onResume", "onPause", "closeFloatView", "destroy"}) {
            assertTrue(call, logged("BDGameSDK", call));
        }
        assertTrue(logged("ThirdStats", "onResume"));
        assertTrue(logged("ThirdStats", "onPause"));
        assertTrue(logged("ThirdVoice", "onDestroy"));
    }

    @Test
    public void loginSendsSessionOrCancelToEngine() throws Exception {
        JSONObject login = new JSONObject(login());
        assertEquals(BDGameSDK.getLoginUid(), login.getString("uid"));
        assertEquals(BDGameSDK.getLoginAccessToken(), login.getString("token"));
        assertTrue(logged("BDGameSDK", "showFloatView"));

        // A second login while logged in still sends LoginSuccess but must not call the SDK's
        // login again.
        Funcell123PluginInterface.thirdSdk.doLogin();
        idleUntil(() -> engineMessages("LoginSuccess").size() == 2);
        assertEquals(1, count("BDGameSDK", "login "));

        BDGameSDK.logout();
        // After logout the test expects result -20 to give cancel code 1 and -1 to give 0, in that
        // order.
        BDGameSDK.setNextLoginResult(-20);
        Funcell123PluginInterface.thirdSdk.doLogin();
        BDGameSDK.setNextLoginResult(-1);
        Funcell123PluginInterface.thirdSdk.doLogin();
        assertEquals(List.of("1", "0"), engineMessages("LoginCancelNormal"));
    }

    @Test
    public void logoutFromGameOrSdkReachesEngine() throws Exception {
        login();
        Funcell123PluginInterface.thirdSdk.GameToPlatformLogout();
        assertFalse(BDGameSDK.isLogined());
        BDGameSDK.fireChangeAccount(0);
        BDGameSDK.fireSessionInvalid(0);
        BDGameSDK.fireSessionInvalid(1);
        // Of the four logout events, three must reach the engine, and the access token must end
        // cleared.
        assertEquals(3, engineMessages("PlatformToGameLogoutNormal").size());
        assertEquals(null, PlatformInterface.m_platformConfig.func_access_token);
    }

    @Test
    public void payCreatesOrderAndHandsItToSdk() throws Exception {
        String uid = new JSONObject(login()).getString("uid");
        String orderId = payAndGetOrder();
        // The order the SDK got is the f_orderid from the charge answer that HttpUtils logged.
        assertTrue(logged("HttpUtils", "\"f_orderid\":\"" + orderId + "\""));
        // 6.99 appears as 699 cents; the stub answers this pay with -31, after which the engine
        // gets an empty pay result.
        assertTrue(logged("BDGameSDK", "pay order=" + orderId + " product=60 Gems cents=699 ratio=1 cpUid=" + uid
                + " ext=dev-client -> -31"));
        idleUntil(() -> engineMessages("doPayCallback").size() == 1);
        assertEquals("", engineMessages("doPayCallback").get(0));
    }

    @Test
    public void payErrorPaths() throws Exception {
        PlatformInterface.doSdkStatistics("role-1", "Hero", "s12");
        // With an empty access token the test expects the first charge to fail and be retried
        // after one refresh with refresh-1, hence one refresh_token and two charge requests.
        PlatformInterface.LoginSuccess("", "u1", "u1", "", "refresh-1");
        PlatformInterface.doSdkPay("cash", "gem", "60 Gems", 1, 6.99f, (short) 1, "", "");
        idleUntil(() -> logged("BDGameSDK", "pay order="));
        assertEquals(1, count("PayServer", "refresh_token"));
        assertEquals(2, count("PayServer", "charge"));

        // With no refresh token the refresh also fails, and the get-order alert must show.
        PlatformInterface.LoginSuccess("", "u1", "u1", "", "");
        PlatformInterface.doSdkPay("cash", "gem", "60 Gems", 1, 6.99f, (short) 1, "", "");
        idleUntil(() -> alerted(activity.getString(RUtils.string(activity, "funcell_getorderfail"))));

        PayOrderCallback callback = new PayOrderCallback(6.99f, (short) 1, "gem", "60 Gems", 1, "", "cash", "");
        // An empty answer and one with a blank error_code each give the submit alert, so two are
        // counted.
        callback.onResponse("");
        callback.onResponse("{\"error_code\":\"\"}");
        assertEquals(2, alerts(activity.getString(RUtils.string(activity, "funcell_submitfail"))));

        // With the role cleared, pay must show the statistics alert.
        PlatformInterface.doSdkStatistics(null, null, null);
        PlatformInterface.doSdkPay("cash", "gem", "60 Gems", 1, 6.99f, (short) 1, "", "");
        idleUntil(() -> alerted("统计接口未调用完全，请参照文档接入统计接口，否则渠道审核会通不过！"));
    }

    @Test
    public void paidOrderIsPolledUntilSettled() throws Exception {
        login();
        // Pay result 0 from the stub is what starts the polling of the order.
        BDGameSDK.setNextPayResult(0);
        String orderId = payAndGetOrder();
        // Polling has begun once the order's future is in yybPayResultMap.
        idleUntil(() -> PlatformInterface.yybPayResultMap.containsKey(orderId));
        PayServer.markPaid(orderId);
        idleUntil(() -> engineMessages("doPayCallback").size() == 1);
        JSONObject answer = new JSONObject(engineMessages("doPayCallback").get(0));
        assertEquals(orderId, answer.getString("orderid"));
        assertEquals("", answer.getString("error_code"));
        // The settled answer reached the engine once and removed its future.
        assertFalse(PlatformInterface.yybPayResultMap.containsKey(orderId));

        // A null dataMap must make BillQueryRunnable order anew: the test waits for a different
        // BillNo to be polled, with item gem and server s12 taken from s12_gem.
        PlatformInterface.getSingleExecutorService().execute(new BillQueryRunnable("role-1", "s12_gem", null, false));
        idleUntil(() -> PlatformInterface.BillNo != null && !orderId.equals(PlatformInterface.BillNo)
                && PlatformInterface.yybPayResultMap.containsKey(PlatformInterface.BillNo));
        // The server logs a map, so each pair ends with a comma or the closing brace; checking
        // both keeps item=gem2 from matching, whatever the key order.
        assertTrue(logged("PayServer", "item=gem,") || logged("PayServer", "item=gem}"));
        assertTrue(logged("PayServer", "server_id=s12,") || logged("PayServer", "server_id=s12}"));
    }

    @Test
    public void paySignIsMd5OfSortedParamsAndKey() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        // The null value counts as empty, so the expected text has c= followed directly by the
        // key.
        params.put("c", null);
        byte[] md5 = MessageDigest.getInstance("MD5").digest("a=1&b=2&c=key".getBytes("UTF-8"));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), PlatformInterface.getYYBPaySign(params, "key"));
    }

    @Test
    public void openWebShowsPageAtRectangle() {
        PlatformInterface.openWeb(10, 300, 20, 200, "https://www.example.com/notice");
        WebView web = (WebView) PlatformInterface.sPublicView;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) web.getLayoutParams();
        assertSame(PlatformInterface.sFrameLayout, web.getParent());
        // openWeb's order x, width, y, height reads back as left margin, width, top margin,
        // height.
        assertEquals(List.of(10, 300, 20, 200), List.of(params.leftMargin, params.width, params.topMargin, params.height));
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("https://www.example.com/notice", shadowOf(web).getLastLoadedUrl());

        // Below API 11 the page sits in a container; it must still show at the rectangle.
        int sdk = Build.VERSION.SDK_INT;
        // Restored in finally so a failure cannot leave later tests on the fake level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 10);
        try {
            PlatformInterface.openWeb(10, 300, 20, 200, "https://www.example.com/notice");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Idling lets queued main-thread work finish before positions are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's WebView keeps no frame, so the page's slot is read as its RelativeLayout placed it.
        View container = PlatformInterface.sPublicView;
        ViewGroup.LayoutParams slot = ((ViewGroup) container).getChildAt(0).getLayoutParams();
        Rect page = new Rect(ReflectionHelpers.getField(slot, "mLeft"), ReflectionHelpers.getField(slot, "mTop"),
                ReflectionHelpers.getField(slot, "mRight"), ReflectionHelpers.getField(slot, "mBottom"));
        // The slot is relative to the container, so adding its offset must give 10, 20 to 310,
        // 220: x plus width is 310 and y plus height is 220.
        page.offset(container.getLeft(), container.getTop());
        assertEquals(new Rect(10, 20, 310, 220), page);
        assertTrue(new Rect(container.getLeft(), container.getTop(), container.getRight(), container.getBottom()).contains(page));
    }

    @Test
    public void exitFinishesActivityOnceSdkConfirms() {
        // exitGame returns 1 once the SDK confirms, and the Activity is then finishing.
        assertEquals(1, Funcell123PluginInterface.thirdSdk.exitGame());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void httpFailuresReachBothErrorCallbacks() throws Exception {
        // Port 0 picks a free port; after the socket closes nothing listens there, so connecting
        // is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        List<Object> errors = new ArrayList<>();
        HttpUtils.FuncellResponseCallback callback = new HttpUtils.FuncellResponseCallback() {
            public void onResponse(String response) {
                errors.add(response);
            }

            public void onErrorResponse(VolleyError error) {
                errors.add(error);
            }

            public void onErrorResponse(String error) {
                errors.add(error);
            }
        };
        HttpUtils http = HttpUtils.getInstance(activity);
        // An unknown path gives a 404: first the ServerError, then its message.
        http.post("t1", PlatformInterface.m_platformConfig.func_pay_url + "unknown", new HashMap<>(), callback);
        idleUntil(() -> errors.size() == 2);
        assertEquals(404, ((ServerError) errors.get(0)).networkResponse.statusCode);
        assertEquals("HTTP 404", errors.get(1));

        http.post("t2", "http://127.0.0.1:" + closedPort + "/", new HashMap<>(), callback);
        idleUntil(() -> errors.size() == 4);
        assertTrue(errors.get(2) instanceof NoConnectionError);
        // The message of a connection error is only checked to be present.
        assertNotNull(errors.get(3));
    }

    /**
     * Returns the first LoginSuccess JSON the engine got, with token, uid, name, ext and
     * refresh_token.
     */
    private static String login() throws InterruptedException {
        Funcell123PluginInterface.thirdSdk.doLogin();
        idleUntil(() -> !engineMessages("LoginSuccess").isEmpty());
        return engineMessages("LoginSuccess").get(0);
    }

    /** Pays for one item as a game with a role, and gives the order id the SDK's pay got. */
    private static String payAndGetOrder() throws InterruptedException {
        // The role comes first because pay sends the stored role and server id.
        PlatformInterface.doSdkStatistics("role-1", "Hero", "s3");
        PlatformInterface.doSdkPay("cash", "pack60", "60 Gems", 1, 6.99f, (short) 1, "", "");
        idleUntil(() -> logged("BDGameSDK", "pay order="));
        // Takes the first pay line in the log; \S+ stops at the space before product=.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BDGameSDK")) {
            Matcher order = Pattern.compile("pay order=(\\S+)").matcher(item.msg);
            if (order.find()) {
                return order.group(1);
            }
        }
        return null;
    }

    private static boolean logged(String tag, String text) {
        return count(tag, text) > 0;
    }

    /**
     * Substring match over every line logged under the tag so far.
     */
    private static int count(String tag, String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                count++;
            }
        }
        return count;
    }

    private static boolean alerted(String message) {
        return alerts(message) > 0;
    }

    private static int alerts(String message) {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a missing message into the text null, so such a dialog is
            // compared as that text.
            if (dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                count++;
            }
        }
        return count;
    }
}
