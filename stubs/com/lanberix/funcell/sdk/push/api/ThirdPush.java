// Stand-in for the optional push module, which is not part of this project: it logs the calls
// it gets under the tag "ThirdPush".
package com.lanberix.funcell.sdk.push.api;

import android.content.Context;
import android.util.Log;

public class ThirdPush {
    private static final ThirdPush sInstance = new ThirdPush();

    public static ThirdPush Instance() {
        return sInstance;
    }

    public void init(Context context) {
        Log.i("ThirdPush", "init");
    }
}
