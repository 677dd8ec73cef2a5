/*
 * Adapts BDGameSDK to the IThirdPlatform contract, so that the game's PlatformInterface calls
 * receive login, payment and logout results from that SDK. Construction fixes the app id, key and
 * orientation, either passed in or read from the bundled funcellconfig.xml, and then calls doInit,
 * which posts SDK setup to the UI thread. doLogin and doPay turn SDK result codes into
 * PlatformInterface calls. userID, stored by the login paths, later becomes the order's player id
 * in buildOrderInfo. Lifecycle methods forward resume, pause and destroy to the SDK, and many
 * other interface methods have empty bodies.
 */
package com.lanberix.funcell.sdk.funcell.api;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platformsdk.PayOrderInfo;
import com.lanberix.funcell.common.sdk.api.IThirdPlatform;
import com.dravalix.PlatformInterface;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ThirdSdk implements IThirdPlatform {
    private static final String TAG = "ThirdSdk";

    /**
     * Activity used for asset access, UI-thread posting, every SDK call that needs a context, and
     * finish on exit.
     */
    private Activity mContext;
    /**
     * Filled by the first constructor or by readConfig; doInit copies these three into the SDK
     * setting, so they must be final before doInit's task runs.
     */
    private int mAppId;

    private String mAppKey;
    private BDGameSDKSetting.Orientation mOrientation;
    /**
     * Written only by the login threads in doLogin; it is null until a login has been reported,
     * and afterwards it is sent as the player id with each order.
     */
    private String userID;

    /**
     * The field is static, so the setting applies to every instance. Set it before constructing,
     * because doInit reads it when its UI-thread task runs, and that happens immediately when the
     * constructor itself is on the UI thread.
     */
    public static void setOdSdkSetting(OldSdkSetting odSdkSetting) {
        ThirdSdk.mOdSdkSetting = odSdkSetting;
    }

    private static OldSdkSetting mOdSdkSetting;

    private PlatformInterface.OnHideGmaeLogoCallback onHideGmaeLogoCallback;

    /**
     * Uses the given credentials directly; funcellconfig.xml is not read on this path.
     */
    public ThirdSdk(Activity context, int appid, String appkey,
                    BDGameSDKSetting.Orientation orientation) {
        mContext = context;
        mAppId = appid;
        mAppKey = appkey;
        mOrientation = orientation;
        // Both constructors make this call before doInit, so it precedes any SDK setup.
        PlatformInterface.setDomainHost(12);
        doInit();
    }

    public ThirdSdk(Activity context) {
        mContext = context;
        // readConfig must run before doInit because doInit copies mAppId, mAppKey and mOrientation
        // into the SDK setting; if the file can't be read they keep their defaults of 0, null and
        // null.
        readConfig();
        PlatformInterface.setDomainHost(12);
        doInit();
    }

    public void readConfig() {
        // Try-with-resources closes the asset stream on success and on failure alike; any
        // exception is printed, and fields not yet assigned at that point stay unset.
        try (InputStream file = mContext.getAssets().open("funcellconfig.xml")) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(file);
            Element root = document.getDocumentElement();
            NodeList items = root.getChildNodes();

            for (int i = 0; i < items.getLength(); i++) {
                // Text and comment nodes between elements are skipped before the cast to Element.
                if(items.item(i).getNodeType() == Node.ELEMENT_NODE){
                    Element item = (Element) items.item(i);
                    // Every channel element is applied in turn, so when there are several the last
                    // one wins; elements with other names are ignored.
                    if (item.getNodeName().equals("channel")) {
                        // getAttribute returns an empty string for a missing attribute, so a
                        // missing or non-numeric appId makes parseInt throw, and appKey and
                        // orientation are then never read.
                        mAppId = Integer.parseInt(item.getAttribute("appId"));
                        mAppKey = item.getAttribute("appKey");
                        // Matching is exact and case-sensitive: any value other than PORTRAIT,
                        // including a missing attribute, gives LANDSCAPE.
                        if(item.getAttribute("orientation").equals("PORTRAIT")){
                            mOrientation = BDGameSDKSetting.Orientation.PORTRAIT;
                        }else{
                            mOrientation = BDGameSDKSetting.Orientation.LANDSCAPE;
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.err.println(e);
        }
    }

    @Override
    public void doInit() {
        // Activity.runOnUiThread runs the task immediately when called on the UI thread; otherwise
        // it queues the task.
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The order is initApplication, then the optional legacy id and key, then init
                // with the assembled setting.
                BDGameSDK.initApplication(mContext.getApplication());
                if(mOdSdkSetting != null){
                    Log.i(TAG, "oappid = " + mOdSdkSetting.getOldAppId() + ", oappkey = " + mOdSdkSetting.getOldAppKey());
                    BDGameSDK.oldDKSdkSetting(mOdSdkSetting.getOldAppId(), mOdSdkSetting.getOldAppKey());
                }
                BDGameSDKSetting mBDGameSDKSetting = new BDGameSDKSetting();
                mBDGameSDKSetting.setAppID(mAppId);
                mBDGameSDKSetting.setAppKey(mAppKey);
                mBDGameSDKSetting.setDomain(BDGameSDKSetting.Domain.RELEASE);
                mBDGameSDKSetting.setOrientation(mOrientation);
                // The init result only selects a log message, with code 0 on one branch and every
                // other code on the other; nothing is reported to the game.
                BDGameSDK.init(mContext, mBDGameSDKSetting,
                        new IResponse<Void>() {
                            @Override
                            public void onResponse(int resultCode, String resultDesc,
                                                   Void extraData) {
                                Log.e("ThirdSdk", "百度init , this resultCode is " + resultCode
                                        + " , resultDesc = " + resultDesc + " , extraData = "
                                        + extraData);
                                switch (resultCode) {
                                    case 0: {
                                        Log.e("ThirdSdk", "****\u767e\u5ea6\u521d\u59cb\u5316\u6210\u529f");
                                        break;
                                    }
                                    default:{
                                        Log.e("ThirdSdk", "****\u767e\u5ea6\u521d\u59cb\u5316\u5931\u8d25");
                                        break;
                                    }
                                }
                            }
                        }
                );
                // The listeners and the announcement request are issued right after init is
                // called, not from its callback, so they run whatever init's result turns out to
                // be.
                setSuspendWindowChangeAccountListener();
                setSessionInvalidListener();
                BDGameSDK.getAnnouncementInfo(mContext);
            }
        });
    }

    @Override
    public void doLogin() {
        Log.e("ThirdSdk", "doLogin");
        // If the SDK already holds a session, the login UI is skipped and the existing token and
        // uid are reported directly.
        if (BDGameSDK.isLogined()) {
            // The token and uid are read on a new thread. LoginSuccess receives the token twice
            // and the uid twice, with an empty string between them.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String token = BDGameSDK.getLoginAccessToken();
                    userID = BDGameSDK.getLoginUid();
                    Log.e("ThirdSdk", "baidu uid = " + userID);
                    PlatformInterface.LoginSuccess(token, userID, userID, "",
                            token);
                }
            }).start();
        } else {
            mContext.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Result code 0 shows the floating view and then reports the session the same
                    // way as the already-logged-in path; -20 calls LoginCancelNormal(1); any other
                    // code calls LoginCancelNormal(0).
                    BDGameSDK.login(new IResponse<Void>() {
                        @Override
                        public void onResponse(int resultCode, String resultDesc, Void extraData) {
                            Log.d("ThirdSdk", "this resultCode is " + resultCode
                                    + " , resultDesc = " + resultDesc + " , extraData = "
                                    + extraData);
                            switch (resultCode) {
                                case 0: {
                                    Log.e("ThirdSdk", "百度登录成功");

                                    // The floating view is shown only after a fresh login, not on
                                    // the already-logged-in path.
                                    BDGameSDK.showFloatView(mContext);

                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String token = BDGameSDK.getLoginAccessToken();
                                            userID = BDGameSDK.getLoginUid();
                                            Log.i("ThirdSdk", "baidu uid = " + userID);
                                            PlatformInterface.LoginSuccess(token, userID, userID, "", token);
                                        }
                                    }).start();
                                    return;
                                }
                                case -20: {
                                    Log.e("ThirdSdk", "百度取消登录");
                                    PlatformInterface.LoginCancelNormal(1);
                                    return;
                                }
                                default:{
                                    Log.e("ThirdSdk", "百度登录失败");
                                    PlatformInterface.LoginCancelNormal(0);
                                    return;
                                }

                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void doPay(Bundle bundle) {
        // The order id is copied into a final local so that the asynchronous callback can pass it
        // to PlatformInterface.
        PayOrderInfo payOrderInfo = buildOrderInfo(bundle);
        if (payOrderInfo != null) {
            final String billNo = payOrderInfo.getCooperatorOrderSerial(); //订单号
            Log.e("ThirdSdk", "@@@@支付订单号" + "billNo" + billNo);
            // Code 0 asks PlatformInterface for the order list of this billNo, and -30, -31 and
            // -32 each call doPayCallback with an empty string. Any other code is only logged,
            // with an empty result text, and the game gets no callback.
            BDGameSDK.pay(payOrderInfo, null, new IResponse<PayOrderInfo>() {
                @Override
                public void onResponse(int resultCode, String resultDesc,
                                       PayOrderInfo extraData) {
                    Log.e("ThirdSdk", "@@@@pay ,this resultCode is " + resultCode
                            + " , resultDesc = " + resultDesc + " , extraData = "
                            + extraData);

                    String resultStr = "";
                    switch (resultCode) {
                        case 0: {
                            resultStr = "支付成功:" + resultDesc;
                            PlatformInterface.getOrderListFromSDK(billNo);
                            break;
                        }
                        case -30: {
                            resultStr = "取消支付";
                            PlatformInterface.doPayCallback("");
                            break;
                        }
                        case -31: {
                            resultStr = "支付失败：" + resultDesc;
                            PlatformInterface.doPayCallback("");
                            break;
                        }
                        case -32: {
                            resultStr = "订单已经提交，支付结果未知";
                            PlatformInterface.doPayCallback("");
                            break;
                        }
                    }
                    Log.e("ThirdSdk", "****支付结果是：" + resultStr);
                }
            });
        }
    }

    @Override
    public void doCenter(int type, String mess) {

    }

    @Override
    public void doRegister() {

    }

    @Override
    public void doBBS() {

    }

    @Override
    public void doFeedback() {

    }

    @Override
    public String getPlatFormName() {
        return "duoku";
    }

    @Override
    public int getPlatFormId() {
        return 204;
    }

    @Override
    public String getDownloadUrl() {
        return null;
    }

    @Override
    public void TotalUI(String uiname) {

    }

    @Override
    public void showLogo() {

    }

    @Override
    public void startCopyFiles() {

    }

    @Override
    public void doAntiAddictionQuery(String uid, String accessToken) {
        BDGameSDK.queryLoginUserAuthenticateState(mContext, new IResponse<Integer>(){

            @Override
            public void onResponse(int resultCode, String resultDesc,
                                   Integer extraData) {
                if(resultCode == 0){
                    switch (extraData) {
                        default:
                            break;
                    }
                }
            }});
    }

    @Override
    public void doSdkStatistics() {

    }

    @Override
    public void doSdkNotifyZone() {

    }

    @Override
    public void doLevelChange() {

    }

    @Override
    public void doActivateStaticstics() {

    }

    @Override
    public void doIntoGameStaticstics() {

    }

    @Override
    public void onStart() {


    }

    @Override
    public void onResume() {
        Log.d("ThirdSdk", "百度onResume()");
        // Resume and pause are forwarded to the SDK with the activity, while onStop only logs.
        BDGameSDK.onResume(mContext);
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onStop() {
        Log.d("ThirdSdk", "百度onStop()");

    }

    @Override
    public void onPause() {
        Log.d("ThirdSdk", "百度onPause()");
        BDGameSDK.onPause(mContext);
    }

    @Override
    public void onDestroy() {
        Log.d("ThirdSdk", "百度onDestroy()");
        // The floating view is closed before destroy releases the SDK.
        BDGameSDK.closeFloatView(mContext);
        BDGameSDK.destroy();
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void doSdkOther(int type, String mess) {

    }

    /**
     * Registered by doInit. Code 0 from an account switch logs the game out through
     * PlatformToGameLogoutNormal; other codes are logged and ignored.
     */
    private void setSuspendWindowChangeAccountListener() {
        BDGameSDK.setSuspendWindowChangeAccountListener(new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc,
                                   Void extraData) {
                Log.d("ThirdSdk", "change account ,this resultCode is " + resultCode
                        + " , resultDesc = " + resultDesc + " , extraData = "
                        + extraData);
                switch (resultCode) {
                    case 0:
                        PlatformInterface.PlatformToGameLogoutNormal();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    private void setSessionInvalidListener() {
        // Every session invalidation is logged with the same text, but only result code 0 logs the
        // game out.
        BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc,
                                   Void extraData) {

                String resultStr = "会话失效，开发者需要重新登录或者重启游戏";
                Log.d("ThirdSdk", resultStr);
                if (resultCode == 0) {
                    PlatformInterface.PlatformToGameLogoutNormal();
                }
            }
        });
    }

    /**
     * Bundle getters return 0 for a missing MONEY or PAY_ITEM_NUM and null for missing strings, so
     * an incomplete bundle still yields an order object. PAY_ITEM_STRING and PAY_ITEM_NUM are only
     * logged; neither goes into the order.
     */
    private PayOrderInfo buildOrderInfo(Bundle bundle) {

        String itemID;
        float moneyAmount;
        String order;
        String itemName;
        int itemNum;

        moneyAmount = bundle.getFloat("MONEY");
        order = bundle.getString("ORDER_STRING");
        itemID = bundle.getString("PAY_ITEM_STRING");
        itemName = bundle.getString("PAY_ITEM_NAME");
        itemNum = bundle.getInt("PAY_ITEM_NUM");

        Log.e(TAG, "moneyAmount = " + moneyAmount + " , itemID = "
                + itemID + " , order = " + order + " , itemName = "
                + itemName + " , itemNum = " + itemNum + " , " + PlatformInterface.getClientId());

        PayOrderInfo payOrderInfo = new PayOrderInfo();

        // The price is computed in float: 6.99f * 100 comes out just below 699, so Math.round
        // keeps 699 where a plain int cast would give 698. Math.round(float) clamps results beyond
        // the int range to Integer.MAX_VALUE.
        payOrderInfo.setCooperatorOrderSerial(order);
        payOrderInfo.setProductName(itemName);
        // Rounded to whole cents, so 6.99 yuan becomes 699 cents.
        payOrderInfo.setTotalPriceCent(Math.round(moneyAmount * 100)); // 以分为单位
        payOrderInfo.setRatio(1);
        // Holds whatever the last login in this instance stored, or null if none has completed
        // yet; ExtInfo carries the client id.
        payOrderInfo.setCpUid(userID);
        payOrderInfo.setExtInfo(PlatformInterface.getClientId());

        return payOrderInfo;
    }
    public void setOnHideGmaeLogoCallback(PlatformInterface.OnHideGmaeLogoCallback onHideGmaeLogoCallback) {
        this.onHideGmaeLogoCallback = onHideGmaeLogoCallback;
    }

    @Override
    public int exitGame() {
        // The exit dialog is shown on the UI thread, and the activity finishes only when the SDK
        // calls onGameExit.
        mContext.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                BDGameSDK.gameExit(mContext, new OnGameExitListener(){
                    @Override
                    public void onGameExit() {
                        mContext.finish();
                    }
                });
            }
        });
        // Returns 1 immediately, before the user has answered the exit dialog.
        return 1;
    }

    @Override
    public void GameToPlatformLogout() {
        // Logs out of the SDK first, then notifies the game through the same call that the
        // account-switch and session listeners use.
        BDGameSDK.logout();
        PlatformInterface.PlatformToGameLogoutNormal();
    }

    @Override
    public void doFacebookShare(String title, String subtitle,
                                String description, String imageurl, String contenturl) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

    }

    /**
     * Supplies the legacy app id and key that doInit passes to oldDKSdkSetting whenever an
     * instance has been set.
     */
    public interface OldSdkSetting{
        String getOldAppId();
        String getOldAppKey();
    }
}
