// Stand-in for the push SDK (cn.jpush.android), which no registry serves (see the class comment).
package cn.jpush.android.storage;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/** Stand-in for the push SDK's RequestTask (no registry serves it): posts HttpHelper.requestAsync's JSON. */
final class RequestTask implements Runnable {
	private final String url;
	private final String json;
	private final Callback callback;

	RequestTask(String url, String json, Callback callback) {
		this.url = url;
		this.json = json;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new StringEntity(json, "UTF-8"));
			HttpResponse response = new DefaultHttpClient().execute(post);
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			callback.onResult(response.getStatusLine().getStatusCode() == 200, body);
		} catch (Exception e) {
			callback.onResult(false, "");
		}
	}
}
