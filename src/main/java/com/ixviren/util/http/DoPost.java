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

/**
 * POST 请求，采用utils包装类型
 * 
 *
 */
public class DoPost {
	
	

	// 定义接口，获得信息
	private PostResultJsonListener mListener;

	/**
	 * 得到Json串 的接口（用于获取客户端返回的services的值）
	 * 
	 */
	public interface PostResultJsonListener {
		public void getJson(String json);
	}
	
	/**
	 * 使用XUtils包装类发送post请求
	 * @param con
	 * @param SERVICES_URL  url
	 * @param MyParams   参数，new RequestParams()
	 * @param listener
	 */
	public void RequestPost(Context con,String SERVICES_URL,RequestParams MyParams,final PostResultJsonListener listener) {

		// The callback reads the listener parameter, not this field, so each call's result goes to
		// its own listener even when a later call on the same instance sets the field again.
		mListener = listener;

		AlertUtil.init(con);
		final LoadingDialog dialog = new LoadingDialog(con);
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0); // 当前请求的缓存时间,单位毫秒
		http.configDefaultHttpCacheExpiry(0);
		http.configRequestThreadPoolSize(10); // 设置10个线程获取数据
		http.configResponseTextCharset("utf-8");
		
		// Asynchronous; the method returns at once and the result arrives through the callback.
		http.send(HttpRequest.HttpMethod.POST, SERVICES_URL, MyParams, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				dialog.popupDialog("正在提交");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.hideDialog();
				// The listener is not called on failure; only the no-network alert shows.
				AlertUtil.alertNoNetwork();
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				
				dialog.hideDialog();
				listener.getJson(result.result);
			}

		});
		
	}

}
