/*
 * Takes the title and url extras once in onCreate and loads the address into a WebView.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows the page of the "url" extra under the "title" extra. Links open in the same view.
 */
public class WebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		WebView web = (WebView) findViewById(R.id.web);
		// Enables JavaScript so that scripted pages run.
		web.getSettings().setJavaScriptEnabled(true);
		// Without a client, a WebView passes followed links to another app; this plain client
		// keeps them loading here.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("url"));
	}
}
