// Stand-in for xUtils (com.lidroid.xutils), which no registry serves: the members this app calls.
package com.lidroid.xutils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * Real HTTP through HttpURLConnection. {@code send} works on a background
 * thread and calls its callback back later on the main looper; {@code sendSync}
 * blocks. Body parameters of a GET travel in its query string.
 */
public class HttpUtils {
	/**
	 * Each send runs on an unbounded daemon pool and reads the whole body into memory before any
	 * callback; unlike xUtils, onLoading is never called, so no upload or download progress is
	 * reported.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "xutils-http");
			t.setDaemon(true);
			return t;
		}
	});

	private int connTimeout = 15000;
	private int soTimeout = 15000;

	public HttpUtils() {
	}

	public HttpUtils(int connTimeout) {
		this.connTimeout = connTimeout;
	}

	/**
	 * The expiry is ignored and nothing is cached: unlike xUtils, which may answer a repeated GET
	 * from its cache within that time, every call here goes to the network.
	 */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		return this;
	}

	public HttpUtils configSoTimeout(int timeout) {
		this.soTimeout = timeout;
		return this;
	}

	public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * Unlike xUtils, which returns an HttpHandler that can cancel the request, this gives nothing
	 * back, so a started request cannot be cancelled.
	 */
	public <T> void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final ResponseStream response = sendSync(method, url, params);
					main.post(new Runnable() {
						@SuppressWarnings("unchecked")
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<T>((T) response.readString(), response.getStatusCode()));
						}
					});
				} catch (final HttpException e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		});
	}

	public ResponseStream sendSync(HttpMethod method, String url) throws HttpException {
		return sendSync(method, url, null);
	}

	public ResponseStream sendSync(HttpMethod method, String url, RequestParams params) throws HttpException {
		try {
			StringBuilder query = new StringBuilder();
			if (params != null) {
				append(query, params.query);
				if (method == HttpMethod.GET) {
					append(query, params.body);
				}
			}
			String target = url;
			if (query.length() > 0) {
				target += (url.contains("?") ? "&" : "?") + query;
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
			conn.setConnectTimeout(connTimeout);
			conn.setReadTimeout(soTimeout);
			conn.setRequestMethod(method.name());
			if (method == HttpMethod.POST) {
				conn.setDoOutput(true);
				if (params != null && !params.files.isEmpty()) {
					writeMultipart(conn, params);
				} else {
					StringBuilder form = new StringBuilder();
					if (params != null) {
						append(form, params.body);
					}
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(form.toString().getBytes("UTF-8"));
					out.close();
				}
			}
			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String text = in == null ? "" : read(in);
			conn.disconnect();
			if (code >= 300) {
				throw new HttpException(code, conn.getResponseMessage());
			}
			return new ResponseStream(code, text);
		} catch (IOException e) {
			throw new HttpException(e);
		}
	}

	private static void append(StringBuilder sb, List<String[]> pairs) throws IOException {
		for (String[] pair : pairs) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(pair[0], "UTF-8")).append('=');
			if (pair[1] != null) {
				sb.append(URLEncoder.encode(pair[1], "UTF-8"));
			}
		}
	}

	private static void writeMultipart(HttpURLConnection conn, RequestParams params) throws IOException {
		String boundary = "----xutils" + System.nanoTime();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		for (String[] pair : params.body) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair[0]
					+ "\"\r\n\r\n" + (pair[1] == null ? "" : pair[1]) + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> file : params.files.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
					+ "\"; filename=\"" + file.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file.getValue());
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	private static String read(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (String line; (line = reader.readLine()) != null;) {
			sb.append(line);
		}
		reader.close();
		return sb.toString();
	}
}
