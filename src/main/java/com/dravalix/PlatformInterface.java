/*
 * Holds the plug-in's shared static state and links the game, the channel SDK in sDoPlatform and
 * the pay server at func_pay_url. PlatformInit has to run first, since later calls rely on
 * sContext and the config it loads. A payment is a POST to charge answered in PayOrderCallback;
 * paid orders are then polled until settled by BillQueryRunnable or YYBPayTaskRunnable on one
 * shared scheduled thread, with yybPayResultMap keeping each poll's future. Results reach the
 * engine through UnitySendMessage, named after the method that sends them.
 */
package com.dravalix;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanberix.funcell.common.sdk.api.HttpUtils;
import com.lanberix.funcell.common.sdk.api.IThirdPlatform;
import com.lanberix.funcell.common.sdk.api.Utils;
import com.lanberix.funcell.common.sdk.api.volley.VolleyError;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The platform layer between the game and the channel SDK: keeps the session and the role, talks
 * to the pay server and sends every result to the engine as a message named after the method.
 */
public class PlatformInterface {

	public static Context sContext;
	public static IThirdPlatform sDoPlatform;
	public static FrameLayout sFrameLayout;
	public static View sPublicView;
	/**
	 * One instance for the process: readConfig fills the server settings, and login and logout set
	 * the tokens.
	 */
	public static PlatformConfig m_platformConfig = new PlatformConfig();
	/**
	 * Stays empty unless funcellconfig.xml has a domain element whose id matches sDomainHostId.
	 */
	public static String DOMAIN_HOST = "";
	public static String server_id;
	/**
	 * The order being paid; this class only reads it, in YYBPayTask and in each YYBPayTaskRunnable
	 * when it is built.
	 */
	public static String BillNo;
	public static long currentTime;
	/** Bill number to the future of the task that polls its result. */
	public static Map<String, ScheduledFuture<?>> yybPayResultMap = new ConcurrentHashMap<String, ScheduledFuture<?>>();

	private static String sEngineName;
	/**
	 * Defaults to 0 and is read only by readConfig, so setDomainHost has to come before
	 * PlatformInit.
	 */
	private static int sDomainHostId;
	private static String sRoleId;
	private static String sRoleName;
	private static String sGsId;
	private static ScheduledExecutorService sExecutorService;

	/** Settings read from funcellconfig.xml, and the tokens of the current session. */
	public static class PlatformConfig {
		/**
		 * Base URL: endpoint names such as charge, refresh_token and query are appended to it
		 * directly, so it has to end with a slash.
		 */
		public String func_pay_url;
		public String func_access_token;
		public String func_refresh_token;
		public String func_ClientID;
		public String chan_ext_data;
		public String func_pay_callback;
		public String func_platform_uid;
	}

	/**
	 * For one newrefresh_token_request exactly one of these runs, on the main thread.
	 */
	public interface RefreshTokenCallback {
		void onSuccess();

		void onFail();
	}

	public interface OnHideGmaeLogoCallback {
	}

	/** Names the engine object that receives every result. */
	public static void setEngineName(String name) {
		sEngineName = name;
	}

	/** Chooses which domain element of funcellconfig.xml gives DOMAIN_HOST at PlatformInit. */
	public static void setDomainHost(int id) {
		sDomainHostId = id;
	}

	/**
	 * Lays the frame layout over the whole content area, where openWeb's page is placed, and reads
	 * the config last.
	 */
	public static void PlatformInit(Activity activity, IThirdPlatform platform, FrameLayout frameLayout) {
		sContext = activity;
		sDoPlatform = platform;
		sFrameLayout = frameLayout;
		activity.addContentView(frameLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		readConfig();
	}

	/**
	 * Looks only at direct children of the root; a later platform element overwrites an earlier
	 * one and a missing attribute reads as empty. Any failure, a missing asset included, is
	 * printed and leaves the fields as they were.
	 */
	private static void readConfig() {
		try (InputStream file = sContext.getAssets().open("funcellconfig.xml")) {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
			NodeList items = root.getChildNodes();
			for (int i = 0; i < items.getLength(); i++) {
				if (items.item(i).getNodeType() == Node.ELEMENT_NODE) {
					Element item = (Element) items.item(i);
					if (item.getNodeName().equals("platform")) {
						m_platformConfig.func_ClientID = item.getAttribute("clientId");
						m_platformConfig.func_pay_url = item.getAttribute("payUrl");
						m_platformConfig.func_pay_callback = item.getAttribute("payCallback");
						m_platformConfig.chan_ext_data = item.getAttribute("extData");
					} else if (item.getNodeName().equals("domain")
							&& item.getAttribute("id").equals(String.valueOf(sDomainHostId))) {
						DOMAIN_HOST = item.getAttribute("host");
					}
				}
			}
		} catch (Exception e) {
			System.err.println(e);
		}
	}

	/**
	 * The tokens are stored before the engine is told, so pay or refresh calls made in response
	 * already see them. A null argument drops its key from the JSON.
	 */
	public static void LoginSuccess(String token, String uid, String name, String ext, String refreshToken) {
		m_platformConfig.func_access_token = token;
		m_platformConfig.func_platform_uid = uid;
		m_platformConfig.func_refresh_token = refreshToken;
		JSONObject message = new JSONObject();
		try {
			message.put("token", token).put("uid", uid).put("name", name).put("ext", ext)
					.put("refresh_token", refreshToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendToEngine("LoginSuccess", message.toString());
	}

	public static void LoginCancelNormal(int code) {
		sendToEngine("LoginCancelNormal", String.valueOf(code));
	}

	public static void PlatformToGameLogoutNormal() {
		// Only the access token is cleared; the uid and refresh token stay.
		m_platformConfig.func_access_token = null;
		sendToEngine("PlatformToGameLogoutNormal", "");
	}

	public static void doPayCallback(String result) {
		sendToEngine("doPayCallback", result);
	}

	private static void sendToEngine(String method, String message) {
		UnityPlayer.UnitySendMessage(sEngineName, method, message);
	}

	/** The game reports its role here; pay needs it, and the channel SDK is told. */
	public static void doSdkStatistics(String roleId, String roleName, String gsId) {
		sRoleId = roleId;
		sRoleName = roleName;
		sGsId = gsId;
		sDoPlatform.doSdkStatistics();
	}

	public static String GetRoleID() {
		return sRoleId;
	}

	public static String GetRoleName() {
		return sRoleName;
	}

	public static String getGsId() {
		return sGsId;
	}

	public static String getClientId() {
		return m_platformConfig.func_ClientID;
	}

	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/** Creates an order at the pay server; PayOrderCallback hands it to the channel SDK. */
	public static void doSdkPay(String PayType, String itemID, String itemName, int itemCount,
			float moneyAmount, short lsID, String extData, String multPay) {
		// With no role reported the statistics alert is posted, and the order is still requested
		// below.
		if (TextUtils.isEmpty(sRoleId)) {
			runOnUiThread(new StatisticsErrorRunnable());
		}
		// Dialogs go through the UI thread because doSdkPay can be called from another thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Utils.showProgress(sContext);
			}
		});
		// HttpUtils sends a null token or role as an empty value; the amount is String.valueOf of
		// the float, so 6.99f goes as 6.99.
		HashMap<String, String> postData = new HashMap<String, String>();
		postData.put("category", PayType);
		postData.put("access_token", m_platformConfig.func_access_token);
		postData.put("item", itemID);
		postData.put("amount", String.valueOf(moneyAmount));
		postData.put("server_id", getGsId());
		postData.put("character_id", GetRoleID());
		postData.put("ext_data", extData);
		// The remaining pay arguments skip the server and ride in the callback to the channel SDK.
		HttpUtils.getInstance(sContext).post(String.valueOf(System.currentTimeMillis()),
				m_platformConfig.func_pay_url + "charge", postData,
				new PayOrderCallback(moneyAmount, lsID, itemID, itemName, itemCount, multPay, PayType, extData));
	}

	/**
	 * onSuccess runs only for a JSON answer with a non-empty access_token, which then replaces the
	 * stored one; anything else, or an HTTP or connection failure, ends in onFail.
	 */
	public static void newrefresh_token_request(final RefreshTokenCallback callback) {
		HashMap<String, String> postData = new HashMap<String, String>();
		postData.put("client_id", m_platformConfig.func_ClientID);
		postData.put("refresh_token", m_platformConfig.func_refresh_token);
		HttpUtils.getInstance(sContext).post(String.valueOf(System.currentTimeMillis()),
				m_platformConfig.func_pay_url + "refresh_token", postData, new HttpUtils.FuncellResponseCallback() {

			@Override
			public void onResponse(String response) {
				try {
					String token = new JSONObject(response).optString("access_token");
					if (token.length() > 0) {
						m_platformConfig.func_access_token = token;
						callback.onSuccess();
						return;
					}
				} catch (JSONException e) {
					Log.e("PlatformInterface", "refresh token answer is not JSON: " + response);
				}
				callback.onFail();
			}

			@Override
			public void onErrorResponse(String error) {
				// HttpUtils calls both error overloads for one failure; only this one reports it,
				// so onFail runs once.
				callback.onFail();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	/** The channel SDK reports a paid bill: its result is polled from the pay server. */
	public static void getOrderListFromSDK(String billNo) {
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("orderid", billNo);
		// The role and server id are taken now, and the query is queued on the one polling thread
		// with isFromSDK true.
		getSingleExecutorService().execute(new BillQueryRunnable(GetRoleID(), getGsId(), dataMap, true));
	}

	/** Starts polling for the order that was just created as BillNo. */
	static void YYBPayTask(boolean isFromSDK, String serverId, String characterId) {
		HashMap<String, String> dataMap = new HashMap<String, String>();
		// BillNo is read when the task is made, so a later order cannot change which bill it
		// queries.
		dataMap.put("orderid", BillNo);
		getSingleExecutorService().execute(new BillQueryRunnable(characterId, serverId, dataMap, isFromSDK));
	}

	static synchronized ScheduledExecutorService getSingleExecutorService() {
		if (sExecutorService == null) {
			sExecutorService = Executors.newSingleThreadScheduledExecutor();
		}
		return sExecutorService;
	}

	/** MD5 hex of the params sorted by name as name=value joined by &, followed by the key. */
	static String getYYBPaySign(HashMap<String, String> params, String key) {
		StringBuilder text = new StringBuilder();
		// TreeMap orders by key whatever the map's order. Example: {b=2, a=1, c=null} with key
		// "key" gives a=1&b=2&c=key, as null counts as empty and the key follows with no
		// separator.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (text.length() > 0) {
				text.append('&');
			}
			text.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
		}
		text.append(key == null ? "" : key);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
			// Signum 1 keeps a digest with its top bit set positive, and %032x puts back leading
			// zeros so the result is always 32 hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Asks the pay server for the result of the bill that was current when it was made; a settled
	 * order stops the polling and goes to the engine.
	 */
	static class YYBPayTaskRunnable implements Runnable {
		/**
		 * Captured when the runnable is built, so every run keeps querying the same bill after
		 * BillNo moves on.
		 */
		private final String billNo = BillNo;
		private final HashMap<String, String> params;

		YYBPayTaskRunnable(String token, HashMap<String, String> params, boolean isFromSDK,
				String serverId, String characterId) {
			this.params = new HashMap<String, String>(params);
			this.params.put("orderid", billNo);
		}

		@Override
		public void run() {
			HttpUtils.getInstance(sContext).post(String.valueOf(System.currentTimeMillis()),
					m_platformConfig.func_pay_url + "query", params, new HttpUtils.FuncellResponseCallback() {

				@Override
				public void onResponse(String response) {
					try {
						// A non-blank error_code or a non-JSON answer counts as not settled: the
						// future is left in the map, untouched.
						if (new JSONObject(response).optString("error_code").trim().length() > 0) {
							return;
						}
					} catch (JSONException e) {
						return;
					}
					// Removing before cancelling lets the result reach the engine at most once,
					// since a later answer for the same bill finds no future; cancel(false) lets a
					// run under way finish.
					ScheduledFuture<?> future = yybPayResultMap.remove(billNo);
					if (future != null) {
						future.cancel(false);
						doPayCallback(response);
					}
				}

				@Override
				public void onErrorResponse(String error) {
					Log.i("PlatformInterface", "query of " + billNo + " failed: " + error);
				}

				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
		}
	}

	/** Shows a web page at the given rectangle over the game. */
	public static void openWeb(int x, int width, int y, int height, String url) {
		runOnUiThread(new OpenWebRunnable(x, width, y, height, url));
	}

	/**
	 * Needs PlatformInit to have run; when already on the UI thread, Activity.runOnUiThread runs
	 * the task at once.
	 */
	private static void runOnUiThread(Runnable runnable) {
		((Activity) sContext).runOnUiThread(runnable);
	}
}
