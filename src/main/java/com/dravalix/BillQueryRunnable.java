/*
 * Gets or tracks a pay order for a role and server: with no order id it requests a new one from
 * the pay server, and with an order id it schedules repeated checks of that order's pay result. It
 * writes static state on PlatformInterface (server_id, BillNo) that the response callback and the
 * scheduled task then use, so run() sets these before it starts either one. On a successful charge
 * response, BillNo becomes the server's f_orderid and YYBPayTask is called. Otherwise a
 * YYBPayTaskRunnable runs on the shared single executor, and its future is stored in
 * yybPayResultMap under the bill number, so a later SDK call for the same bill skips scheduling.
 */
package com.dravalix;

import android.util.Base64;
import android.util.Log;

import com.lanberix.funcell.common.sdk.api.HttpUtils;
import com.lanberix.funcell.common.sdk.api.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.HashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class BillQueryRunnable implements Runnable{

	private final String roleId;
	private final String serverId;
	private final HashMap dataMap;
	private final boolean isFromSDK;
	
	BillQueryRunnable(String roleId , String serverId , HashMap dataMap , boolean isFromSdk){
		this.roleId = roleId;
		this.serverId = serverId;
		this.dataMap = dataMap;
		this.isFromSDK = isFromSdk;
	}
	@Override
	public void run() {
		String category = "cash" ;
		String item = "default";
		String amount = "1";
		String ext_data = "";
		final String character_id;
		// Reset first so a server id left by an earlier run is never sent when serverId is null.
		PlatformInterface.server_id = "";
		character_id = roleId == null ? "" : roleId;
		// serverId has the form "<server>_<item>"
		if(serverId != null){
			// For example "12_gold" gives server "12" and item "gold", while "12" alone keeps item
			// "default". Any segments after the second are ignored.
			String[] split = serverId.split("_");
			PlatformInterface.server_id = split[0];
			if (split.length > 1) {
				item = split[1];
			}
		}
		// The order id alone picks the branch: a null dataMap, a missing orderid or a blank one
		// means a new order must be requested.
		PlatformInterface.BillNo = dataMap == null ? null : (String)dataMap.get("orderid");
		if(PlatformInterface.BillNo == null || PlatformInterface.BillNo.trim().length() == 0){
			String url = PlatformInterface.m_platformConfig.func_pay_url + "charge";
			// A blank ext_data is posted as an empty string and a non-blank one as Base64 text.
			if(ext_data != null){
				if(ext_data.trim().length() == 0){
					ext_data = "";
				}else{
					ext_data = Base64.encodeToString(ext_data.getBytes(), Base64.DEFAULT);
				}
			}
			HashMap<String, String> postData = new HashMap<String, String>();
			postData.put("category", category);
			postData.put("access_token", PlatformInterface.m_platformConfig.func_access_token+"");
			postData.put("item", item);
			postData.put("amount", amount);
			postData.put("server_id", PlatformInterface.server_id);
			postData.put("character_id", character_id);
			postData.put("ext_data", ext_data);
			
			Log.e("PlatformInterface", "url = " + url);
			HttpUtils.getInstance(PlatformInterface.sContext).post(String.valueOf(System.currentTimeMillis()), url,
					postData , new HttpUtils.FuncellResponseCallback() {
				
				@Override
				public void onResponse(String response) {
					if(response == null){
						Log.i("PlatformInterface", "获取订单失败");
					}else{
						String err_code = null;
						JSONTokener jsonParser = new JSONTokener(response);
						JSONObject json = null;
						try {
							json = (JSONObject) jsonParser.nextValue();
							Log.i("PlatformInterface", "person = " + json);
							// getString throws when error_code is absent, and because json is
							// already set, the catch below falls through to reading f_orderid. A
							// non-blank code ends the callback with only a log entry.
							err_code = json.getString("error_code");
							if(err_code != null && err_code.trim().length() > 0){
								Log.e("PlatformInterface", "获取订单号失败" + err_code);
								return;
							}
						} catch (JSONException e) {
							// Only a failed parse, where json is still null, stops here.
							if(json == null){
								e.printStackTrace();
								Log.e("PlatformInterface", "读取订单号地址信息出错了＝＝＝＝＝＝");
								return;
							}
						}
						try {
							// BillNo is overwritten with the server-issued id before YYBPayTask
							// runs with the same server and character ids.
							PlatformInterface.BillNo = json.getString("f_orderid");
							PlatformInterface.YYBPayTask(isFromSDK , PlatformInterface.server_id , character_id);
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("PlatformInterface", "读取订单号地址信息出错了＝＝");
							return;
						}
					}
				}
				
				@Override
				public void onErrorResponse(String error) {
					Log.i("PlatformInterface", "unfinished error is " + error);
				}

				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
		}else{
			final ScheduledExecutorService yybPayExService = PlatformInterface.getSingleExecutorService();
			// Only SDK calls are deduplicated. A non-SDK call always schedules a new task and
			// replaces any map entry for the bill.
			if(!PlatformInterface.yybPayResultMap.isEmpty() && isFromSDK
					&& PlatformInterface.yybPayResultMap.containsKey(PlatformInterface.BillNo)){
				Log.i("PlatformInterface", "yyb future is exist...");
			}else{
				// Results coming from the SDK are polled quickly, others every 30 seconds
				long yybPayInitialDelay = 0 , yybPayRunDelay = 30;
				// scheduleWithFixedDelay counts each delay from the end of the previous run: SDK
				// results start after 3 s and repeat 1 s apart, others start at once and repeat 30
				// s apart.
				if(isFromSDK){
					yybPayInitialDelay = 3;
					yybPayRunDelay = 1;
				}
				HashMap<String, String> mDataMap = new HashMap<String, String>();
				mDataMap.put("access_token", PlatformInterface.m_platformConfig.func_access_token);
				mDataMap.put("client_id", PlatformInterface.m_platformConfig.func_ClientID);
				if(isFromSDK){
					mDataMap.put("orderid", (String)dataMap.get("orderid"));
					mDataMap.put("credential_type", (String)dataMap.get("credential_type"));
					// String.valueOf turns a missing result_code into the text "null", where the
					// other fields stay null.
					mDataMap.put("result_code", String.valueOf((String)dataMap.get("result_code")));
					mDataMap.put("result_msg", (String)dataMap.get("result_msg"));
					mDataMap.put("pay_channel", (String)dataMap.get("pay_channel"));
					mDataMap.put("pay_state", (String)dataMap.get("pay_state"));
					mDataMap.put("provide_state", (String)dataMap.get("provide_state"));
					mDataMap.put("save_num", (String)dataMap.get("save_num"));
					mDataMap.put("extend_info", (String)dataMap.get("extend_info"));
					mDataMap.put("openid", (String)dataMap.get("openid"));
					mDataMap.put("openkey", (String)dataMap.get("openkey"));
					mDataMap.put("pay_token", (String)dataMap.get("pay_token"));
					mDataMap.put("pf", (String)dataMap.get("pf"));
					mDataMap.put("pfkey", (String)dataMap.get("pfkey"));
					mDataMap.put("zoneid", (String)dataMap.get("zoneid"));
					// The sign is added last so getYYBPaySign sees every entry put above, along
					// with the sign supplied in dataMap.
					mDataMap.put("sign", PlatformInterface.getYYBPaySign(mDataMap ,(String)dataMap.get("sign")));
				}
				Log.i("PlatformInterface", "m_platformConfig.func_access_token is set = " + (PlatformInterface.m_platformConfig.func_access_token != null));
				ScheduledFuture<?> yybPayFuture = yybPayExService.scheduleWithFixedDelay(
						new PlatformInterface.YYBPayTaskRunnable(PlatformInterface.m_platformConfig.func_access_token , mDataMap , isFromSDK, PlatformInterface.server_id , character_id), 
						yybPayInitialDelay, yybPayRunDelay, TimeUnit.SECONDS);
				// Keyed by BillNo so the check above can find this future on the next SDK call.
				PlatformInterface.yybPayResultMap.put(PlatformInterface.BillNo, yybPayFuture);
				Log.i("PlatformInterface", "yyb future is add successed...");
			}
		}
	}

	
}
