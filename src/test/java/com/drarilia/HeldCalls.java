package com.drarilia;

import com.loopj.android.http.AsyncHttpClient;
import com.yj.http.HttpCacheUtil;

import org.apache.http.client.methods.HttpUriRequest;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Holds the app's API calls made while it is open: each waits unsent until the test sends it, so
 * answers can come after the screen is gone or in another order than the calls were made. Closing
 * gives the app its own thread pool back (calls still waiting are never sent).
 */
public class HeldCalls extends AbstractExecutorService implements AutoCloseable {

	/** A waiting call, with the request it will send. */
	private static class Call extends FutureTask<Object> {
		final HttpUriRequest request;

		Call(Runnable asyncRequest) {
			super(asyncRequest, null);
			request = ReflectionHelpers.getField(asyncRequest, "request");
		}
	}

	private final AsyncHttpClient client = ReflectionHelpers.getStaticField(HttpCacheUtil.class, "client");
	private final ExecutorService own = client.getThreadPool();
	private final List<Call> held = new ArrayList<Call>();

	public HeldCalls() {
		client.setThreadPool(this);
	}

	/** Sends the waiting calls to the API path (such as "/api/user/view_by_uid"), oldest first. */
	public void send(String path) {
		List<Call> going = new ArrayList<Call>();
		synchronized (this) {
			for (Iterator<Call> i = held.iterator(); i.hasNext();) {
				Call call = i.next();
				if (call.request.getURI().getPath().endsWith(path)) {
					going.add(call);
					i.remove();
				}
			}
		}
		for (Call call : going)
			own.execute(call);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected <T> RunnableFuture<T> newTaskFor(Runnable asyncRequest, T value) {
		return (RunnableFuture<T>) new Call(asyncRequest);
	}

	@Override
	public synchronized void execute(Runnable call) {
		held.add((Call) call);
	}

	@Override
	public void close() {
		client.setThreadPool(own);
	}

	@Override
	public void shutdown() {
	}

	@Override
	public List<Runnable> shutdownNow() {
		return Collections.emptyList();
	}

	@Override
	public boolean isShutdown() {
		return false;
	}

	@Override
	public boolean isTerminated() {
		return false;
	}

	@Override
	public boolean awaitTermination(long timeout, TimeUnit unit) {
		return false;
	}
}
