// Stand-in for Baidu's game SDK, which is not served by any registry: only what ThirdSdk calls.
package com.baidu.gamesdk;

/** The settings init is given. */
public class BDGameSDKSetting {
    public enum Domain { RELEASE }

    public enum Orientation { PORTRAIT, LANDSCAPE }

    int appId;
    String appKey;
    Domain domain;
    Orientation orientation;

    public void setAppID(int appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setDomain(Domain domain) {
        this.domain = domain;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }
}
