/*
 * Checks the two ways MorePolicyActivity fills its title and web view. With no extras it shows
 * policy_title and loads policy_text as inline data. With "title" and "website" extras it shows
 * the given title and loads the site by URL. Robolectric's WebView shadow records the last data or
 * URL loaded, and the assertions compare against that.
 */
package com.fennonor.mycardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MorePolicyActivityTest {

	@Test
	public void withoutExtrasShowsTheUserAgreement() {
		// As MoreActivity and AccountRegBeginActivity start it.
		MorePolicyActivity activity = Robolectric.buildActivity(MorePolicyActivity.class).setup().get();
		assertEquals(activity.getString(R.string.policy_title),
				((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
		WebView web = (WebView) activity.findViewById(R.id.policy_webview);
		// getLastLoadDataWithBaseURL only records loadDataWithBaseURL calls, so this passes only
		// if the text is loaded as inline data and not fetched by URL.
		assertEquals(activity.getString(R.string.policy_text),
				shadowOf(web).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void websiteExtraIsLoadedUnderItsTitle() {
		// As MoreContactActivity starts it for the microblog.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MorePolicyActivity.class);
		intent.putExtra("title", "Microblog");
		intent.putExtra("website", "http://microblog.example/cardapp");
		// setup() runs create through resume, so the extras must be on the intent before the
		// activity is built.
		MorePolicyActivity activity = Robolectric.buildActivity(MorePolicyActivity.class, intent).setup().get();
		assertEquals("Microblog", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
		// getLastLoadedUrl records loadUrl calls, so the website extra has to be loaded by URL
		// rather than as data.
		assertEquals("http://microblog.example/cardapp",
				shadowOf((WebView) activity.findViewById(R.id.policy_webview)).getLastLoadedUrl());
	}
}
