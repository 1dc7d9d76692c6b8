/*
 * Shows one web page under the shared title bar; startActivity packs the "url" and "title" extras
 * that onCreate reads back.
 */
package cn.ixviren.app.activity.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.ixviren.app.base.BaseActivity;

/**
 * 网页显示界面：标题栏下显示一个网页
 */
public class WebViewActivity extends BaseActivity {

	/**
	 * Entry point that puts both extras under the keys onCreate expects.
	 */
	public static void startActivity(Context context, String url, String title) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar(getIntent().getStringExtra("title"));
		WebView webView = new WebView(this);
		// 页面内的链接仍在本界面打开
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
