/*
 * Handles the server's reply to an order request. An empty reply, or one that is not JSON, closes
 * the progress dialog and shows a submit-failure alert. A non-blank error_code refreshes the token
 * and, if that works, starts the payment again through doSdkPay with the stored arguments.
 * Otherwise a required f_orderid and optional platform fields are gathered, along with role data
 * and platform config, into a Bundle passed to sDoPlatform.doPay. The constructor fields exist to
 * rebuild that retry call and to fill the bundle.
 */
package com.dravalix;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanberix.funcell.common.sdk.api.HttpUtils;
import com.lanberix.funcell.common.sdk.api.Utils;
import com.lanberix.funcell.common.sdk.api.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class PayOrderCallback implements HttpUtils.FuncellResponseCallback{
	private final float moneyAmount;
	private final short lsID;
	private final String itemID;
	private final String itemName;
	private final int itemCount;
	private final String multPay;
	private final String PayType;
	private final String extData;
	PayOrderCallback(float moneyAmount , short lsID , String itemID , String itemName , 
			int itemCount , String multPay , final String PayType , final String extData){
		this.moneyAmount = moneyAmount;
		this.lsID = lsID;
		this.itemID = itemID;
		this.itemName = itemName;
		this.itemCount = itemCount;
		this.multPay = multPay;
		this.PayType = PayType;
		this.extData = extData;
	}

	@Override
	public void onResponse(String response) {
		// Covers both a null and an empty reply.
		if(TextUtils.isEmpty(response)){
			Utils.dimssProgress(PlatformInterface.sContext);
			// These two config hosts get a fixed Chinese message instead of the localized resource
			if(PlatformInterface.DOMAIN_HOST.equals("http://region-a.example/config/") || 
					PlatformInterface.DOMAIN_HOST.equals("https://region-b.example/config/")){
				Utils.alert("提交参数失败了， 请重新提交处理哦！", PlatformInterface.sContext);
			}else{
				Utils.alert(PlatformInterface.sContext.getResources().getString(RUtils.string(PlatformInterface.sContext, "funcell_submitfail")), PlatformInterface.sContext);
			}
		}else{
			String err_code = null;
			JSONTokener jsonParser = new JSONTokener(response);
			JSONObject json = null;
			try {
				json = (JSONObject) jsonParser.nextValue();
				Log.e("PlatformInterface", "person = " + json);
				// A missing error_code throws JSONException after json is set, so the handler
				// falls through and the body is treated as a successful order.
				err_code = json.getString("error_code");
				if(err_code != null && err_code.trim().length() > 0){
					Log.e("platform", "需要重新刷新ＴＯＫＥＮ来处理支付开始");
					// The progress dialog stays open here; the retried pay call or onFail handles
					// it.
					PlatformInterface.newrefresh_token_request(new PlatformInterface.RefreshTokenCallback() {
						
						@Override
						public void onSuccess() {
							// doSdkPay takes its arguments in a different order from this
							// constructor: pay type first, then item id, name, count, amount,
							// lsID, ext data and mult pay.
							PlatformInterface.doSdkPay(PayType, itemID , itemName, itemCount, moneyAmount, lsID, extData, multPay);
						}
						
						@Override
						public void onFail() {
							Utils.dimssProgress(PlatformInterface.sContext);
							if(PlatformInterface.DOMAIN_HOST.equals("http://region-a.example/config/") || 
									PlatformInterface.DOMAIN_HOST.equals("https://region-b.example/config/")){
								Utils.alert("获取订单号失败，请联系客服！",	PlatformInterface.sContext);
							}else{
								Utils.alert(PlatformInterface.sContext.getResources().getString(RUtils.string(PlatformInterface.sContext, "funcell_getorderfail")), PlatformInterface.sContext);
							}
						}
					});
					Log.e("PlatformInterface", "获取订单号失败" + err_code);
					return;
				}
			} catch (JSONException e) {
				// Only a parse failure (json still null) aborts here; a missing error_code
				// leaves json set and processing continues.
				if(json == null){
					e.printStackTrace();
					Log.e("PlatformInterface", "读取订单号信息出错了＝＝＝＝＝＝");
					Utils.dimssProgress(PlatformInterface.sContext);
					if(PlatformInterface.DOMAIN_HOST.equals("http://region-a.example/config/") || 
							PlatformInterface.DOMAIN_HOST.equals("https://region-b.example/config/")){
						Utils.alert("提交参数失败了， 请重新提交处理哦！", PlatformInterface.sContext);
					}else{
						Utils.alert(PlatformInterface.sContext.getResources().getString(RUtils.string(PlatformInterface.sContext, "funcell_submitfail")), PlatformInterface.sContext);
					}
					return;
				}
			}
			String pOrder = null, pSign = null, pSubmitTime = null;
			String transNo = null;
			String accesskey = null;
			String order = null;
			try {
				// Without f_orderid no payment can start, so a missing one aborts with the same
				// alert as a failed parse.
				order = json.getString("f_orderid");
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("PlatformInterface", "读取订单号信息出错了＝＝orderid error＝＝＝＝");
				Utils.dimssProgress(PlatformInterface.sContext);
				if(PlatformInterface.DOMAIN_HOST.equals("http://region-a.example/config/") || 
						PlatformInterface.DOMAIN_HOST.equals("https://region-b.example/config/")){
					Utils.alert("提交参数失败了， 请重新提交处理哦！", PlatformInterface.sContext);
				}else{
					Utils.alert(PlatformInterface.sContext.getResources().getString(RUtils.string(PlatformInterface.sContext, "funcell_submitfail")), PlatformInterface.sContext);
				}
				return;
			}
			// Each optional group has its own try so one missing group leaves the others readable.
			// Within a group, a missing first key also leaves the second null, so no
			// platform_order means pSign stays null even if it was sent.
			try {
				pOrder = json.getString("platform_order");
				pSign = json.getString("platform_sign");
			} catch (Exception e1) {}
			try {
				transNo = json.getString("platform_orderNumber");
				accesskey = json.getString("platform_accessKey");
			} catch (Exception e1) {}
			try {
				pSubmitTime = json.getString("platform_submit_time");
			} catch (Exception e1) {}
			// Refreshed just before the platform pay call.
			PlatformInterface.currentTime = PlatformInterface.getCurrentTime();
			Log.e("PlatformInterface", "moneyAmount = " + moneyAmount + " , pOrder = " + pOrder
					+ " , pSign = " + pSign + " , userName = " + PlatformInterface.GetRoleName()
					+ " , roleId = " + PlatformInterface.GetRoleID());
			// Read once so the log line and the bundle carry the same role id.
			String roleId = PlatformInterface.GetRoleID();
			Bundle bundle = new Bundle();
			bundle.putString("USER_NAME", PlatformInterface.GetRoleName());
			bundle.putFloat("MONEY", moneyAmount);
			bundle.putShort("LS_ID", lsID);
			bundle.putString("GS_ID", PlatformInterface.getGsId());
			bundle.putString("ROLE_ID", roleId);
			bundle.putString("ORDER_STRING", order);
			bundle.putString("PAY_ITEM_STRING", itemID);
			bundle.putString("PAY_ITEM_NAME", itemName);
			bundle.putInt("PAY_ITEM_NUM", itemCount);
			bundle.putString("PAY_PLATFORM_ORDER", pOrder);
			bundle.putString("PAY_PLATFORM_SIGN", pSign);

			bundle.putString("PAY_PLATFORM_SUBMIT_TIME", pSubmitTime);
			// These config values are copied as they are and may be null.
			bundle.putString("STRING_EXT_DATA", PlatformInterface.m_platformConfig.chan_ext_data);
			bundle.putString("PAY_CALLBACK_URL", PlatformInterface.m_platformConfig.func_pay_callback);
			bundle.putString("PAY_PLATFORM_UID", PlatformInterface.m_platformConfig.func_platform_uid);
			bundle.putString("ACCESS_TOKEN", PlatformInterface.m_platformConfig.func_access_token);

			bundle.putString("PAY_PLATFORM_MULT_PAY_KEY", multPay);
			
			bundle.putString("platform_orderNumber", transNo);
			bundle.putString("platform_accessKey", accesskey);

			// The dialog is closed before control passes to the platform pay flow.
			Utils.dimssProgress(PlatformInterface.sContext);
			PlatformInterface.sDoPlatform.doPay(bundle);
		}
	}

	@Override
	public void onErrorResponse(String error) {
		// Only logs and closes the progress dialog; no alert is shown.
		Log.e("PlatformInterface", "pay get order error is " + error);
		Utils.dimssProgress(PlatformInterface.sContext);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
	}
	
}
