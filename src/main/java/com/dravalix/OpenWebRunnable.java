/*
 * Adds a JavaScript-enabled WebView that shows a URL inside a pixel rectangle on
 * PlatformInterface.sFrameLayout, and records the added view in sPublicView. It creates and
 * attaches views, so it has to run on the UI thread. The pre-Honeycomb path also casts sContext to
 * Activity to read the screen height.
 */
package com.dravalix;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

class OpenWebRunnable implements Runnable{

	private final int openWeb_x, openWeb_width, openWeb_y, openWeb_height;
	private final String openWeb_url;
	
	OpenWebRunnable(int openWeb_x , int openWeb_width, int openWeb_y ,
			int openWeb_height, String openWeb_url){
		this.openWeb_x = openWeb_x;
		this.openWeb_width = openWeb_width;
		this.openWeb_y = openWeb_y;
		this.openWeb_height = openWeb_height;
		this.openWeb_url = openWeb_url;
	}
	
	@Override
	public void run() {
		WebView webView = new WebView(PlatformInterface.sContext);
		// Hidden while it is built and attached, then made visible just before loading.
		webView.setVisibility(View.GONE);
		webView.setWebViewClient(new WebViewClient() {
	        @Override
	        public void onPageFinished(WebView view, String url) {
	            super.onPageFinished(view, url);
	        }
	    });
		WebSettings webSettings = webView.getSettings();
		webSettings.setRenderPriority(RenderPriority.HIGH);
		webSettings.setJavaScriptEnabled(true);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// Older devices: wrap the web view in a bottom-right aligned container
			RelativeLayout rl =	new RelativeLayout(PlatformInterface.sContext);
			// The outer container spans from the left edge to the view's far corner, e.g. x=100,
			// width=300 gives a width of 400, and the full height, so the bottom margin below
			// places the view at y.
			FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(
                    openWeb_x + openWeb_width, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
			android.widget.RelativeLayout.LayoutParams rlpw = new RelativeLayout.LayoutParams(
                    openWeb_width, openWeb_height);
			rlpw.alignWithParent = true;
            rlpw.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rlpw.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rl.setBackgroundColor(Color.TRANSPARENT);
            Display display = (((Activity) PlatformInterface.sContext).getWindowManager()).getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // For example, a 1080-pixel-tall screen with height 400 and y 100 gives a margin of
            // 580, which puts the view's top edge at 100.
            rlpw.bottomMargin = metrics.heightPixels - openWeb_height - openWeb_y;
            rl.addView(webView , rlpw);
            PlatformInterface.sFrameLayout.addView(rl , rlp);
            // On this path sPublicView holds the container, not the web view, so removing
            // sPublicView removes both.
            PlatformInterface.sPublicView = rl;
		} else {
			PlatformInterface.sPublicView = webView;
            android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
                    openWeb_width, openWeb_height);
            // Newer versions place the view directly by its top-left margins within the frame
            // layout.
            params.leftMargin = openWeb_x;
            params.topMargin = openWeb_y;
            PlatformInterface.sFrameLayout.addView(PlatformInterface.sPublicView , params);
		}
		webView.setVisibility(View.VISIBLE);
		webView.loadUrl(openWeb_url);
	}

	
	
}
