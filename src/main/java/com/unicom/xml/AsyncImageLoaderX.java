/*
 * Each loadDrawable call starts its own thread, which opens the URL, decodes the stream into a
 * Drawable and posts the callback to the main looper. Nothing is cached between calls, so the same
 * URL is downloaded again each time.
 */
package com.unicom.xml;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

/**
 * 异步加载图片：在线程中下载，在主线程中回调
 */
public class AsyncImageLoaderX {

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * Bound to the main looper, so callbacks run on the UI thread no matter which thread called
	 * loadDrawable.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public void loadDrawable(final String imageUrl, final ImageCallback callback) {
		// 没有头像的用户地址为空，不加载
		if (imageUrl == null || imageUrl.length() == 0) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					InputStream is = new URL(imageUrl).openStream();
					final Drawable d = Drawable.createFromStream(is, imageUrl);
					is.close();
					// A stream that does not decode as an image gives null, and the callback is
					// then skipped.
					if (d == null) {
						return;
					}
					handler.post(new Runnable() {
						public void run() {
							callback.imageLoaded(d, imageUrl);
						}
					});
				} catch (Exception e) {
					// Network and decode errors are only printed, and the callback never fires for
					// them.
					e.printStackTrace();
				}
			}
		}).start();
	}
}
