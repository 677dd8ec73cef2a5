// Stand-in for Baidu's game SDK, which is not served by any registry: only what ThirdSdk calls.
package com.baidu.gamesdk;

/** Told when the player confirms leaving the game. */
public interface OnGameExitListener {
    void onGameExit();
}
