/*
 * Address-management plugin called from the web page: it stores the caller's webview and callback
 * id, resolves a detailed address id over HTTP and reports every outcome as a numbered Message on
 * this instance's handler rather than returning it. setCountry does its request loop on the
 * calling thread, while getCountry, getArea, cusInfor and postinfor each start a task on a new
 * thread. Results build up in addressInfo across calls. The callback target sits in static fields,
 * so the most recent call from any instance decides where later results go.
 */
package com.calsano.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import io.dcloud.DHInterface.IWebview;
import io.dcloud.DHInterface.StandardFeature;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import com.calsano.net.tools.AddressInfo;
import com.calsano.net.tools.AppState;
import com.calsano.net.tools.HttpClientUtil;
import com.calsano.net.tools.JsonUtil;

/**
 * 主要存放涉及到地址管理的接口
 * 
 */
public class Sandaijiyiji extends StandardFeature {
	/**
	 * Every result code from this class (4001, 4002, 4007, 4008) is posted here through
	 * postUniqueMessage.
	 */
	private final Handler handler = new FeatureMessageHandler(this);
	/**
	 * Filled only if a cookie exists when the object is built, so a cookie set later never reaches
	 * it; setCountry builds its own header map instead.
	 */
	Map requestHeaders = new HashMap();
	/**
	 * Static, so shared by all instances; each setCountry or queryData call replaces the target of
	 * earlier calls that are still running.
	 */
	static IWebview currentWebview;
	static String currentCallbackId;
	/**
	 * Shared record filled in steps: belongGroupId by parseBelongGroupId, then village and address
	 * fields by setCountry.
	 */
	AddressInfo addressInfo = new AddressInfo();
	
	public Sandaijiyiji()
	{
		if (AppState.COOKIE != null)
		{
			requestHeaders.put("Cookie", AppState.COOKIE);
			requestHeaders.put("Referer",
					"http://crm.cableservice.example/rtidcrm-clientweb-hht/npage/orah/open/s2191/initS2191.do");
			requestHeaders
					.put("User-Agent", "Mozilla/5.0 (Windows NT 5.1; rv:33.0) Gecko/20100101 Firefox/33.0");
			requestHeaders.put("Content-Type",
					"application/x-www-form-urlencoded");
			requestHeaders.put("Cache-Control", "no-cache");
		}
	}

	/** 添加消息队列 防止重复记录 */
	final void postUniqueMessage(Message msg) {
		if (handler.hasMessages(msg.what)) {
			handler.removeMessages(msg.what);
		}
		handler.sendMessage(msg);
	}
	
	/**
	 * 从页面中解析出belongGroupId
	 * 
	 * @param feature
	 * @param html
	 */
	static void parseBelongGroupId(Sandaijiyiji feature, String html) {
		// A null html is skipped and no message is posted at all.
		if (html != "" && html != null) {
			try {
				// If the page has no element with id belongGroupId, the null element throws inside
				// the try and 4002 is posted instead of 4001.
				Element belongGroup = Jsoup.parse(html).getElementById("belongGroupId");
				feature.addressInfo.belongGroupId = belongGroup.val();
				Message msg = new Message();
				msg.what = 4001;
				msg.obj = "获取用户信息失败";
				feature.postUniqueMessage(msg);
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = 4002;
				msg.obj = "获取用户信息失败";
				feature.postUniqueMessage(msg);
			}
		}
	}

	/**
	 * 获取乡镇的数据列表
	 * 
	 * @param iWebview
	 * @param jsonArray
	 */
	public void getCountry(IWebview iWebview, JSONArray jsonArray) {
		// Returns at once; the task runs on its own thread and reports back through this instance.
		new Thread(new CountryTask(this, iWebview, jsonArray)).start();
	}
	
	public void getArea(IWebview iWebview, JSONArray jsonArray) {
		new Thread(new AreaTask(this, iWebview, jsonArray)).start();
	}
	
	/**
	 * 设置乡镇信息，获取详细地址id
	 * 
	 * @param iWebview
	 * @param jsonArray
	 * @throws JSONException
	 */
	public void setCountry(IWebview iWebview, JSONArray jsonArray)
			throws JSONException {
		// Unlike getCountry, this runs on the caller's thread and can block for up to ten HTTP
		// requests.
		currentWebview = iWebview;
		currentCallbackId = jsonArray.getString(0);
		//这里拼装请求参数
		JSONObject setCountryData = jsonArray.optJSONObject(1);
		addressInfo.villageName = setCountryData.getString("villageName"); 
		addressInfo.villageCode = setCountryData.getString("villageCode"); 
		addressInfo.addressName = setCountryData.getString("houseName");
		
		Map body=new HashMap();
		Map options = new HashMap();
		Map headers= new HashMap();
		options.put("timeout", "5000");
		options.put("urlEncodedFormat", "UTF-8");
		options.put("redirects", "false");
		// These options go unchanged to HttpClientUtil.request, which interprets them.
		options.put("ignoreTransformParam", "parent_address_id,address_name");
		body.put("address_name", addressInfo.addressName);
		body.put("parent_address_id", addressInfo.villageCode);
		
		
		// The Referer is built from AppState.customerInfo, so a customer lookup must have run
		// before this call.
		if(AppState.COOKIE != null)
		{
			headers.put("Cookie", AppState.COOKIE);
			headers.put("Referer", "http://crm.cableservice.example/rtcrm-clientweb/npage/cust/custHome/initCustHome.do?custId="
            		+AppState.customerInfo.custId+"&phoneNo="
            		+AppState.customerInfo.phoneNo+"&terminalNo="
            		+AppState.customerInfo.terminalNo);
			headers.put("User-Agent","Mozilla/5.0 (Windows NT 5.1; rv:33.0) Gecko/20100101 Firefox/33.0");
			headers.put("Content-Type", "application/x-www-form-urlencoded");
		}
		Log.d("Sandaijiyiji", "body:address_name="+(String)body.get("address_name")+",parent_address_id="+(String)body.get("parent_address_id"));
		try {
			int nRetry = 0;//最多请求10次
			// Only a null response or an empty body leads to another try; any non-empty body ends
			// the method on the first pass, whether it succeeds or not.
			for (; nRetry < 10; nRetry++) {
				JSONArray r=HttpClientUtil.request(false,"http://crm.cableservice.example/rtcrm-clientweb/npage/orah/open/f2191/addDetailAddress.do",headers,body,options); 
		     	if(r!=null){
		     		    Log.d("Sandaijiyiji",r.getString(2));
			    		Log.d("Sandaijiyiji",r.getString(2));
			    		// Element 2 of the response array is the body text that is parsed as JSON.
			    		String data = r.getString(2);
			    		if(!"".equals(data)&&data!=null){
			    			  JSONObject jo=JsonUtil.parseObject(data);
			    			  if(jo!=null){
			    					// On success the server's out_address_name replaces the
			    					// houseName stored above, and 4008 is posted.
			    					if(jo.getBoolean("success")==true){
			    						JSONObject map = jo.getJSONObject("resultMap");   
			    						addressInfo.addressId= map.getString("out_address_id");
			    						addressInfo.addressName= map.getString("out_address_name");
			    						Message msg = new Message();
			    						msg.what = 4008;
			    						msg.obj = "获取详细地址id成功";
			    						postUniqueMessage(msg);
			    						return; //成功	    					
			    					}else{
			    						String  errMsg = jo.getString("errMsg");
			    						Message msg = new Message();
			    						msg.what = 4007;
			    						msg.obj = errMsg;
			    						postUniqueMessage(msg);
			    						return;
			    					}
			    			  }else{
			    				  	Message msg = new Message();
				    				msg.what = 4007;
				    				msg.obj = "获取详细地址id失败，协议错误";
				    				postUniqueMessage(msg);
				    				return;
			    			  }
			    		}    		     		    				 
		     	}									 
		    }
			
			// Reached only after ten attempts in a row came back null or empty.
			if(nRetry>=10){
				 Log.e("Sandaijiyiji", "获取详细地址id失败");
				//失败说明查询不到信息
     				Message msg = new Message();
     				msg.what = 4007;
    				msg.obj = "获取详细地址id失败";
    				postUniqueMessage(msg);
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Sandaijiyiji", "获取详细地址id失败，请检查网络稍候再试");
				Message msg = new Message();
				msg.what = 4007;
				msg.obj = "获取详细地址id失败";
				postUniqueMessage(msg);
		}
		
		
	}
	
	

	/**
	 * 查询数据，已有用户信息时获取用户信息
	 * 
	 * @param iWebview
	 * @param jsonArray
	 * @throws JSONException
	 */
	public void queryData(IWebview iWebview, JSONArray jsonArray) throws JSONException {
		// The callback target is recorded even when no lookup follows.
		currentWebview = iWebview;
		currentCallbackId = jsonArray.getString(0);
		

		// 检查是否已经做过了用户信息查询
		if (AppState.customerInfo.custId != null)
		{
			cusInfor();
		}

	}
	
	
	
	

	/****
	 * 
	 * 获取用户信息
	 * 
	 */
	public void cusInfor() {
		// Returns at once; the task runs on its own thread.
		new Thread(new CusInforTask(this)).start();
	}

	/**
	 * 后台提交信息
	 */
	public void postinfor() {
		// Returns at once; the task runs on its own thread.
		new Thread(new PostInforTask(this)).start();
	}

}
