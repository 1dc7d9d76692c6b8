package com.ixviren.util.http;

import android.content.Context;

import cn.ixviren.app.dialog.LoadingDialog;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixviren.util.AlertUtil;
import com.ixviren.util.CheckUtil;
import com.ixviren.util.cache.JsonCache;

/**
 * 发送get请求
 *  utils形式
 * 
 */
public class DoGet {
	// 定义接口，获得信息
	private GetResultJsonListener mListener;

	/**
	 * 得到Json串 的接口（用于获取客户端返回的services的值）
	 * 
	 * 
	 */
	public interface GetResultJsonListener {
		/**
		 * Receives the raw response body as text, with no parsing or checks.
		 */
		public void getJson(String json);

		/**
		 * xutilsGet calls this instead of getJson when the request fails, after the no-network
		 * alert; it does nothing unless overridden.
		 */
		public default void onFailure() {
		}
	}
	
	/**
	 * 直接使用XUtils工具获取数据
	 * @param con 上下文
	 * @param url  URL
	 * @param params  请求的参数
	 * @param getResultJsonListener 返回的Json串
	 */
	public void  xutilsGet(Context con,String url,RequestParams params, GetResultJsonListener getResultJsonListener)
	{
		mListener = getResultJsonListener;
		AlertUtil.init(con);
		final LoadingDialog dialog = new LoadingDialog(con);
		HttpUtils http = new HttpUtils();
		// Expiry 0 keeps HttpUtils from caching responses, so every call goes to the network.
		http.configCurrentHttpCacheExpiry(0); // 当前请求的缓存时间,单位毫秒
		http.configDefaultHttpCacheExpiry(0);
		http.configRequestThreadPoolSize(10); // 设置10个线程获取数据
		http.configResponseTextCharset("utf-8");
		// Asynchronous: the method returns before any callback runs.
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				dialog.popupLoading();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure the listener gets no json; callers get the no-network alert and onFailure.
				dialog.hideDialog();
				AlertUtil.alertNoNetwork();
				mListener.onFailure();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.hideDialog();
				mListener.getJson(responseInfo.result);
			}
		});		
		
	}
	
	/**
	 * 获取Json数据，显示dialog（没有做缓存）
	 * @param con
	 * @param url
	 * @param params
	 * @param getResultListener getJson中返回json给需要用的
	 */
	public void getJson(Context con,String url,RequestParams params,GetResultJsonListener getResultListener) {

		mListener = getResultListener;
		final LoadingDialog dialog = new LoadingDialog(con);
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0); // 当前请求的缓存时间,单位毫秒
		http.configDefaultHttpCacheExpiry(0);
		http.configRequestThreadPoolSize(10); // 设置10个线程获取数据
		http.configResponseTextCharset("utf-8");
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				dialog.popupLoading();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.hideDialog();
				AlertUtil.alertNoNetwork();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.hideDialog();
				mListener.getJson(responseInfo.result);
			}
		});
	}
	
	
	/**
	 * 获取个人主页战况的Json串，显示dialog（采用缓存机制）
	 * @param con
	 * @param serviceUrl
	 * @param mUserId
	 * @param mFwdId
	 * @param params
	 * @param getResultListener  getJson中返回json给需要用的
	 */
	public void getPersonProgressJson(Context con,String serviceUrl,String mUserId,String mFwdId, RequestParams params,
			 GetResultJsonListener getResultListener) {
		
		// Callbacks read this field when they fire, so on a shared instance the latest call's
		// listener gets the result.
		mListener = getResultListener;
		final JsonCache cache = JsonCache.get(con);
		final LoadingDialog dialog = new LoadingDialog(con);
		// 先从缓存中取数据
		// The answer holds that user's marks, so the cache is keyed by mUserId and mFwdId.
		final String key = mUserId + "_" + mFwdId;
		String jsonGet = cache.getAsString(key);
		if(!CheckUtil.isEmpty(jsonGet))			// 不为空
		{
			// A cache hit answers synchronously, with no dialog and no request.
			mListener.getJson(jsonGet);
		}else{
			// 为空，请求网络
			HttpUtils http = new HttpUtils();
			http.configCurrentHttpCacheExpiry(0); // 当前请求的缓存时间,单位毫秒
			http.configDefaultHttpCacheExpiry(0);
			http.configRequestThreadPoolSize(10); // 设置10个线程获取数据
			http.configResponseTextCharset("utf-8");
			// Both ids must parse as ints, or parseInt throws before any request is sent.
			String url = String.format("http://203.0.113.10:8080/forwardCenter//getForwardInfo/%d/%d",
					Integer.parseInt(mUserId), Integer.parseInt(mFwdId));
			http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					dialog.popupLoading();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					dialog.hideDialog();
					AlertUtil.alertNoNetwork();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					dialog.hideDialog();
					
					// Stored before the listener runs, so later calls with these ids are served from
					// the cache.
					cache.put(key, responseInfo.result); // 存入缓存
					mListener.getJson(responseInfo.result); // 获取数据
				}
			});
		}
	}


}
