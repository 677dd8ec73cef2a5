/*
 * Sets up a group of SDK modules for an Android activity and passes its lifecycle events on to
 * them, all through static methods. init stores the activity, sets the engine name, creates the
 * ThirdSdk and hands it, with a new FrameLayout, to PlatformInterface. It then reads an asset XML
 * file whose elements switch optional modules on, and initialises each enabled module. Each
 * lifecycle method forwards to thirdSdk once it exists, and to ThirdStats or ThirdVoice only when
 * their flags are set. All state is static, so init must run before any other call.
 */
package com.dravalix;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.funcell.voicesdk.ThirdVoice;
import com.lanberix.funcell.sdk.crash.api.ThirdCrash;
import com.lanberix.funcell.sdk.funcell.api.ThirdSdk;
import com.lanberix.funcell.sdk.push.api.ThirdPush;
import com.lanberix.funcell.sdk.takingdata.api.ThirdStats;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Funcell123PluginInterface {

    /**
     * Stays null until init runs, so every forwarding method below does nothing for thirdSdk if it
     * is called before init.
     */
    public static ThirdSdk thirdSdk = null;
    /**
     * All four flags start false and only readConfig sets them, so a module whose element is
     * absent from the file stays off.
     */
    private static boolean isPackTalkingdata = false;
    private static boolean isPackCrash = false;
    private static boolean isPackPush = false;
    private static boolean isPackMedia = false;
    /**
     * Set in init; if readConfig runs before this is set, the getAssets call fails inside its try
     * and only an error is printed.
     */
    private static Activity mContext = null;

    public static void init(Activity activity, String EngineName) {
        mContext = activity;
        PlatformInterface.setEngineName(EngineName);
        thirdSdk = new ThirdSdk(activity);
        PlatformInterface.PlatformInit(activity,thirdSdk, new FrameLayout(activity));
        // Must come before the checks below, because every flag is still false until the config
        // has been parsed.
        readConfig();
        if (isPackTalkingdata) {
            ThirdStats.init(activity);
        }
        if(isPackCrash){
            ThirdCrash.Instance().init(mContext);
        }
        if(isPackPush){
            ThirdPush.Instance().init(mContext);
        }
        if(isPackMedia){
            ThirdVoice.init(mContext);
        }
    }
    
    public static void readConfig(){
        // The stream opens in the try header, so a missing asset is caught below and all flags
        // keep their current values.
        try (InputStream file = mContext.getAssets().open("funcellconfig.xml")) {  
            DocumentBuilderFactory factory = DocumentBuilderFactory  
                    .newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();  
            Document document = builder.parse(file);  
            Element root = document.getDocumentElement();  
            NodeList items = root.getChildNodes();  
            // Only direct children of the root are checked, so nested elements are ignored; if an
            // element name appears twice, the later one wins.
            for (int i = 0; i < items.getLength(); i++) {
                 if (items.item(i).getNodeType() == Node.ELEMENT_NODE) {  
                     Element item = (Element) items.item(i);
                     if (item.getNodeName().equals("talkingdata")) {
                         // Only the exact value "enable" turns a module on. For example,
                         // <talkingdata status="enable"/> sets true, while "Enable" or a missing
                         // attribute sets false.
                         isPackTalkingdata = (item.getAttribute("status").equals("enable"));  
                     }
                     else if(item.getNodeName().equals("crash")){
                         isPackCrash = (item.getAttribute("status").equals("enable"));
                     }
                     else if(item.getNodeName().equals("push")){
                         isPackPush = (item.getAttribute("status").equals("enable"));
                     }
                     else if(item.getNodeName().equals("media")){
                         isPackMedia = (item.getAttribute("status").equals("enable"));
                     }
                 }  
            }
        } catch (Exception e) {
            // Any failure, whether file or parse, is only printed and init carries on with
            // whatever flags are already set.
            System.err.println(e);  
        }  
    }

    public static void onStart() {
        if (thirdSdk != null) {
            thirdSdk.onStart();
        }
    }

    public static void onRestart() {
        if (thirdSdk != null) {
            thirdSdk.onRestart();
        }
    }

    public static void onResume() {
        if (thirdSdk != null) {
            thirdSdk.onResume();
        }
        // ThirdStats gets resume and pause only when its module is enabled, matching its
        // conditional init.
        if (isPackTalkingdata) {
            ThirdStats.onResume();
        }
    }

    public static void onPause() {
        if (thirdSdk != null) {
            thirdSdk.onPause();
        }
        if (isPackTalkingdata) {
            ThirdStats.onPause();
        }
    }

    public static void onStop() {
        if (thirdSdk != null) {
            thirdSdk.onStop();
        }
    }

    public static void onBackPressed() {
        if (thirdSdk != null) {
            thirdSdk.onBackPressed();
        }
    }

    public static void onDestroy() {
        if (thirdSdk != null) {
            thirdSdk.onDestroy();
        }
        // The voice module is the only optional one released here; the crash and push modules get
        // no lifecycle calls from this class.
        if(isPackMedia){
            ThirdVoice.onDestroy();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (thirdSdk != null) {
            // All three arguments are passed on unchanged, so request codes are matched inside
            // ThirdSdk, not here.
            thirdSdk.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        if (thirdSdk != null) {
            thirdSdk.onConfigurationChanged(newConfig);
        }
    }

    public static void onSaveInstanceState(Bundle outState) {
        if (thirdSdk != null) {
            thirdSdk.onSaveInstanceState(outState);
        }
    }

    public static void onNewIntent(Intent intent) {
        if (thirdSdk != null) {
            thirdSdk.onNewIntent(intent);
        }
    }

}
