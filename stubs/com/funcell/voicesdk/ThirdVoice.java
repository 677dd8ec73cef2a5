// Stand-in for the optional voice module, which is not part of this project: it logs the calls it
// gets under the tag "ThirdVoice".
package com.funcell.voicesdk;

import android.content.Context;
import android.util.Log;

public class ThirdVoice {
    public static void init(Context context) {
        Log.i("ThirdVoice", "init");
    }

    public static void onDestroy() {
        Log.i("ThirdVoice", "onDestroy");
    }
}
