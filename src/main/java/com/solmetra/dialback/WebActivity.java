/*
 * Loads the page whose address is the string resource screen_flow_deposit_url into a WebView, with
 * page analytics when DialBackApplication.UMENG is set.
 */
package com.solmetra.dialback;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;

/**
 * 流量充值网页
 */
public class WebActivity extends FragmentActivity {
	private WebView webView;
	private final String umengPageName = "WebActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// Without a WebViewClient, following a link would hand the address to another app; with
		// it, pages stay in this WebView.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getString(R.string.screen_flow_deposit_url));
	}

	@Override
	public void onResume() {
		super.onResume();
		if (DialBackApplication.UMENG) {
			MobclickAgent.onPageStart(umengPageName);
			MobclickAgent.onResume(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (DialBackApplication.UMENG) {
			MobclickAgent.onPageEnd(umengPageName);
			MobclickAgent.onPause(this);
		}
	}

	public void onBackClick() {
		finish();
	}
}
