package com.fennonor.mycardtoon.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows the web page in the "website" extra under the "title" extra; with no website it shows the
 * user agreement.
 */
public class MorePolicyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_policy_activity);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		WebView webView = (WebView) findViewById(R.id.policy_webview);
		// Links open inside this screen rather than in a browser; the shop's pages run scripts.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		String website = getIntent().getStringExtra("website");
		// An empty website is treated like a missing one.
		if (website != null && website.length() > 0) {
			txtTitle.setText(getIntent().getStringExtra("title"));
			webView.loadUrl(website);
		} else {
			txtTitle.setText(R.string.policy_title);
			// The agreement is given as text/plain, so it shows as raw text and any markup in it
			// is not rendered.
			webView.loadDataWithBaseURL(null, getResources().getString(R.string.policy_text),
					"text/plain", "utf-8", null);
		}
	}

	@Override
	void reloadData() {
	}

	@Override
	void backClicked() {
		// Nothing here can be pending, so back always leaves.
		isBackAllowed = true;
	}
}
