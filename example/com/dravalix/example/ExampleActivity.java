/*
 * Hosts the game's screen: once the Activity is created it starts the plug-in, naming the engine
 * object that gets results, and from then on it passes each of its lifecycle callbacks, back
 * presses, activity results, configuration changes, saved state and new intents on to
 * Funcell123PluginInterface. Each override runs the framework's own handling first and forwards
 * afterwards, so the plug-in sees the Activity already in its new state.
 */
package com.dravalix.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dravalix.Funcell123PluginInterface;

/**
 * The engine's part: starts the plug-in in onCreate and forwards the Activity lifecycle to it.
 */
public class ExampleActivity extends Activity {
    /**
     * Name of the engine object handed to init; results reach the engine as messages to it, and
     * the tests pick them out of the log by this name followed by a space.
     */
    public static final String RECEIVER = "GameManager";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A game runs full screen, with no title bar.
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        super.onCreate(savedInstanceState);
        // init comes after super.onCreate, so the plug-in is handed an Activity that is already
        // created.
        Funcell123PluginInterface.init(this, RECEIVER);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Funcell123PluginInterface.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Funcell123PluginInterface.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Funcell123PluginInterface.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Funcell123PluginInterface.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Funcell123PluginInterface.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Funcell123PluginInterface.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Funcell123PluginInterface.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Funcell123PluginInterface.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Funcell123PluginInterface.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Funcell123PluginInterface.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Funcell123PluginInterface.onNewIntent(intent);
    }
}
