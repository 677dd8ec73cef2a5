// Stand-in for the game engine that loads the plug-in: it logs each message the plug-in sends it
// under the tag "UnityPlayer", as "<receiver> <method> <message>".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    /**
     * Unity calls the named method on the named GameObject; this stub only logs the message.
     */
    public static void UnitySendMessage(String receiver, String method, String message) {
        Log.i("UnityPlayer", receiver + " " + method + " " + message);
    }
}
