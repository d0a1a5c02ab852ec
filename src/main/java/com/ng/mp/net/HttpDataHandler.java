/*
 * Base of the network callbacks. It carries the context the request runs for and a lenient JSON
 * mapper that subclasses use to turn answers into models. It also declares the finish and failure
 * hooks that each handler supplies.
 */
package com.ng.mp.net;

import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public abstract class HttpDataHandler {
	private Context context;
	protected ObjectMapper mapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public HttpDataHandler(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public abstract void onFinish();

	public abstract void onFailure(String content, Throwable error);
}
