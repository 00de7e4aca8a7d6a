/*
 * Downloads images on background threads and caches them under soft references, which memory
 * pressure may clear. loadDrawable returns a cached drawable at once, or returns null, starts a
 * download thread and later hands the result to ImageCallback through a Handler.
 */
package com.lorletia.reallife.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ConcurrentHashMap;

public class AsyncImageLoader {

	private ConcurrentHashMap<String, SoftReference<Drawable>> imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();

	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) {
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		// The no-argument Handler binds to the calling thread's Looper, so loadDrawable must run
		// on a thread with a Looper, and the callback runs on that thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl);
				// A failed download caches a reference to null, so the next call for that URL
				// downloads again.
				imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}.start();
		return null;
	}

	private static Drawable loadImageFromUrl(String strUrl) {
		Drawable drawable = null;
		try {
			URL url = new URL(strUrl);
			URLConnection conn = url.openConnection();

			conn.connect();

			// getContentLength gives -1 when the size is unknown, which takes the full-size
			// branch; 2,000,000 bytes gives sample size 10, 500,000 gives 1.
			int length = conn.getContentLength();

			InputStream is = conn.getInputStream();

			final BitmapFactory.Options opt = new BitmapFactory.Options();

			// downsample images larger than 1 MB
			if (length > 1024 * 1024) {
				opt.inSampleSize = 10;
			} else {
				opt.inSampleSize = 1;
			}

			Bitmap bm = BitmapFactory.decodeStream(is, null, opt);
			is.close();
			drawable = new BitmapDrawable(bm);
		} catch (Exception e) {
		}
		return drawable;
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

}
