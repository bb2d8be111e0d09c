/*
 * Stand-in for xUtils 2's BitmapUtils (xUtils is not served): loads an image URL off the main
 * thread into an ImageView, shows the loading image meanwhile and the failure image on error, and
 * keeps loaded images in a memory cache.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "BitmapUtils");
		t.setDaemon(true);
		return t;
	});
	private final Map<String, Bitmap> cache = new ConcurrentHashMap<String, Bitmap>();
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int loadingImage;
	private int loadFailedImage;
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

	public BitmapUtils(Context context) {
	}

	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
	}

	public void configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
	}

	public void clearCache() {
		cache.clear();
	}

	public void display(final ImageView view, final String url) {
		Bitmap cached = url == null ? null : cache.get(url);
		if (cached != null) {
			pending.remove(view);
			view.setImageBitmap(cached);
			return;
		}
		if (loadingImage != 0)
			view.setImageResource(loadingImage);
		if (url == null || url.isEmpty()) {
			showFailed(view);
			return;
		}
		pending.put(view, url);
		POOL.execute(() -> {
			Bitmap bitmap = null;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				if (conn.getResponseCode() < 300) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inPreferredConfig = bitmapConfig;
					bitmap = BitmapFactory.decodeStream(conn.getInputStream(), null, opts);
				}
			} catch (Exception e) {
				bitmap = null;
			}
			final Bitmap result = bitmap;
			if (result != null)
				cache.put(url, result);
			mainHandler.post(() -> {
				if (!url.equals(pending.get(view)))
					return;
				pending.remove(view);
				if (result != null)
					view.setImageBitmap(result);
				else
					showFailed(view);
			});
		});
	}

	private void showFailed(ImageView view) {
		if (loadFailedImage != 0)
			view.setImageResource(loadFailedImage);
	}
}
