package com.fennonor.app.wcf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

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

	/** Reply handlers in flight; loopj itself holds them only weakly. */
	private static final Set<Object> PENDING = Collections.synchronizedSet(new HashSet<Object>());

	protected Context context;
	protected AsyncHttpClient client;
	protected Gson gson = new Gson();
	protected boolean isInterrupt = false;

	public BaseService(Context context) {
		this.context = context;
		// Each service gets its own client.
		this.client = newClient();
	}

	/** The pending reply no longer reaches the listener. */
	public void cancel() {
		// With no reply pending, the next reply to arrive is the one dropped.
		isInterrupt = true;
	}

	/** A client that honours the BACKEND setting. */
	public static AsyncHttpClient newClient() {
		return new AsyncHttpClient() {
			@Override
			protected RequestHandle sendRequest(DefaultHttpClient httpClient,
					HttpContext httpContext, HttpUriRequest request,
					String contentType, ResponseHandlerInterface handler,
					Context ctx) {
				// The property is read on every request, so a change takes effect from the next
				// one.
				String base = System.getProperty(BACKEND);
				// Only HttpRequestBase lets the URI be replaced; other request types keep their
				// own URL.
				if (base != null && base.length() > 0
						&& request instanceof HttpRequestBase) {
					URI uri = request.getURI();
					String query = uri.getRawQuery();
					((HttpRequestBase) request).setURI(URI.create(base
							+ uri.getRawPath()
							+ (query == null ? "" : "?" + query)));
				}
				// loopj's main-thread responder holds the reply handler weakly: keep it until the
				// main looper has handled its messages, or a collection drops the reply.
				final ResponseHandlerInterface real = handler;
				// Added before sending, so the handler is strongly held for the whole request.
				PENDING.add(real);
				ResponseHandlerInterface keeper = (ResponseHandlerInterface) Proxy.newProxyInstance(
						ResponseHandlerInterface.class.getClassLoader(),
						new Class[] { ResponseHandlerInterface.class }, new InvocationHandler() {
							public Object invoke(Object o, Method m, Object[] a) throws Throwable {
								try {
									return m.invoke(real, a);
								} catch (InvocationTargetException e) {
									// Unwraps the handler's exception so callers see it as if no
									// proxy stood between them.
									throw e.getCause();
								} finally {
									// Release is posted to the main looper, so it runs after the
									// reply messages already queued there. A handler that never
									// gets sendFinishMessage stays held.
									if (m.getName().equals("sendFinishMessage")) {
										new Handler(Looper.getMainLooper()).post(new Runnable() {
											public void run() {
												PENDING.remove(real);
											}
										});
									}
								}
							}
						});
				return super.sendRequest(httpClient, httpContext, request,
						contentType, keeper, ctx);
			}
		};
	}
}
