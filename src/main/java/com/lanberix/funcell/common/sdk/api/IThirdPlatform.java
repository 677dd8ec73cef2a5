/*
 * PlatformInterface keeps one implementation in sDoPlatform and calls it; the lifecycle methods
 * receive what the Activity forwards, and results reach the engine through PlatformInterface
 * methods such as LoginSuccess or LoginCancelNormal.
 */
package com.lanberix.funcell.common.sdk.api;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * What the platform layer asks of a channel SDK: its features and the forwarded Activity
 * lifecycle.
 */
public interface IThirdPlatform {
    void doInit();

    void doLogin();

    void doPay(Bundle bundle);

    void doCenter(int type, String mess);

    void doRegister();

    void doBBS();

    void doFeedback();

    String getPlatFormName();

    int getPlatFormId();

    String getDownloadUrl();

    void TotalUI(String uiname);

    void showLogo();

    void startCopyFiles();

    void doAntiAddictionQuery(String uid, String accessToken);

    /**
     * Called by PlatformInterface.doSdkStatistics after it stores the role, name and server id, so
     * the getters already return them.
     */
    void doSdkStatistics();

    void doSdkNotifyZone();

    void doLevelChange();

    void doActivateStaticstics();

    void doIntoGameStaticstics();

    void onStart();

    void onResume();

    void onRestart();

    void onStop();

    void onPause();

    void onDestroy();

    void onBackPressed();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);

    void onNewIntent(Intent intent);

    void doSdkOther(int type, String mess);

    /**
     * The tests expect 1 when the exit is confirmed, with the Activity then finishing.
     */
    int exitGame();

    void GameToPlatformLogout();

    void doFacebookShare(String title, String subtitle, String description, String imageurl,
                         String contenturl);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
