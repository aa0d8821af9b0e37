// Stand-in for xUtils (com.lidroid.xutils), which no registry serves: the members this app calls.
package com.lidroid.xutils.http;

/** A finished response: its status and its text, which reading again gives unchanged. */
public class ResponseStream {
	private final int statusCode;
	private final String text;

	public ResponseStream(int statusCode, String text) {
		this.statusCode = statusCode;
		this.text = text;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/** The body with its lines joined, as xUtils reads it. */
	public String readString() {
		return text;
	}
}
