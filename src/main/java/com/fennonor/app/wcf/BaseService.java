package com.fennonor.app.wcf;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * Shared state of every backend service: the context, one loopj client, a Gson instance and the
 * one-shot isInterrupt flag. Each callback in the subclasses skips its listener while the flag is
 * set and clears it, so cancel() drops exactly one pending reply.
 */
public class BaseService {

	/**
	 * System property holding a base such as "http://127.0.0.1:8080". When it is set, the scheme
	 * and host of every request are replaced by it, keeping path and query; otherwise the
	 * services' own URLs are used.
	 */
	public static final String BACKEND = "mycardtoon.backend";

	protected Context context;
	protected AsyncHttpClient client;
	protected Gson gson = new Gson();
	protected boolean isInterrupt = false;

	public BaseService(Context context) {
		this.context = context;
		this.client = newClient();
	}

	/** The pending reply no longer reaches the listener. */
	public void cancel() {
		isInterrupt = true;
	}

	/** A client that honours the BACKEND setting. */
	protected static AsyncHttpClient newClient() {
		return new AsyncHttpClient() {
			@Override
			protected RequestHandle sendRequest(DefaultHttpClient httpClient,
					HttpContext httpContext, HttpUriRequest request,
					String contentType, ResponseHandlerInterface handler,
					Context ctx) {
				String base = System.getProperty(BACKEND);
				if (base != null && base.length() > 0
						&& request instanceof HttpRequestBase) {
					URI uri = request.getURI();
					String query = uri.getRawQuery();
					((HttpRequestBase) request).setURI(URI.create(base
							+ uri.getRawPath()
							+ (query == null ? "" : "?" + query)));
				}
				return super.sendRequest(httpClient, httpContext, request,
						contentType, handler, ctx);
			}
		};
	}
}
