// Stand-in for xUtils (com.lidroid.xutils), which no registry serves: the members this app calls.
package com.lidroid.xutils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

/** Loads a URL's image on a background thread and shows it in the view. */
public class BitmapUtils {
	/**
	 * Images stay only in one unbounded in-memory map that all instances share; unlike xUtils,
	 * there is no disk cache and no size limit.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, r -> {
		Thread t = new Thread(r, "xutils-bitmap");
		t.setDaemon(true);
		return t;
	});
	private static final Map<String, Bitmap> CACHE = new ConcurrentHashMap<String, Bitmap>();
	/** The URL each view waits for, so that only the newest request shows. */
	private static final Map<View, String> WANTED = new WeakHashMap<View, String>();

	private final Context context;
	private int loadingImage;
	private int failedImage;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		failedImage = resId;
		return this;
	}

	public void clearCache() {
		CACHE.clear();
	}

	public void clearCache(String uri) {
		if (uri != null) {
			CACHE.remove(uri);
		}
	}

	public void display(final View view, final String uri) {
		WANTED.put(view, uri);
		Bitmap cached = uri == null ? null : CACHE.get(uri);
		if (cached != null) {
			show(view, cached);
			return;
		}
		if (loadingImage != 0) {
			showRes(view, loadingImage);
		}
		final Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(() -> {
			Bitmap bitmap = load(uri);
			main.post(() -> {
				if (WANTED.get(view) != uri) {
					return;
				}
				if (bitmap != null) {
					show(view, bitmap);
				} else if (failedImage != 0) {
					showRes(view, failedImage);
				}
			});
		});
	}

	private static Bitmap load(String uri) {
		// Unlike xUtils, which also reads local files and assets, any uri not starting with http
		// loads nothing here.
		if (uri == null || !uri.startsWith("http")) {
			return null;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap != null) {
				CACHE.put(uri, bitmap);
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	private void show(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
		}
	}

	private static void showRes(View view, int resId) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageResource(resId);
		} else {
			view.setBackgroundResource(resId);
		}
	}
}
