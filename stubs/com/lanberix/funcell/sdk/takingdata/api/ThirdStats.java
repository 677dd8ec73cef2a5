// Stand-in for the optional statistics module, which is not part of this project: it logs the
// calls it gets under the tag "ThirdStats".
package com.lanberix.funcell.sdk.takingdata.api;

import android.content.Context;
import android.util.Log;

public class ThirdStats {
    public static void init(Context context) {
        Log.i("ThirdStats", "init");
    }

    public static void onResume() {
        Log.i("ThirdStats", "onResume");
    }

    public static void onPause() {
        Log.i("ThirdStats", "onPause");
    }
}
