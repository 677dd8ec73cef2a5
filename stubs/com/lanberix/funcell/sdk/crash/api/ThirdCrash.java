// Stand-in for the optional crash-report module, which is not part of this project: it logs the calls
// it gets under the tag "ThirdCrash".
package com.lanberix.funcell.sdk.crash.api;

import android.content.Context;
import android.util.Log;

public class ThirdCrash {
    private static final ThirdCrash sInstance = new ThirdCrash();

    public static ThirdCrash Instance() {
        return sInstance;
    }

    public void init(Context context) {
        Log.i("ThirdCrash", "init");
    }
}
