/*
 * Full-screen image viewer with a swipeable gallery. It takes either a list of image URLs
 * ("items") or one local file ("path"). A background thread turns every entry into a Bitmap, using
 * the static soft-reference cache, a download or a placeholder, then posts the list to mHandler.
 * mHandler builds the gallery on the main thread. Touch events drive a two-finger zoom of the
 * selected item. Changing the selection resets the zoom state and updates the "n/total" label.
 */
package com.lorletia.reallife.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.utils.ActivityManager;
import com.lorletia.reallife.utils.GalleryAdapter;
import com.lorletia.reallife.utils.MyGallery;
import com.lorletia.reallife.webview.WebViewHandler;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class DisplayPicture extends Activity implements View.OnTouchListener {
	/**
	 * Static, so bitmaps are shared by every DisplayPicture instance, keyed by URL or file path.
	 * Soft references let the garbage collector reclaim them, after which the entry yields null
	 * and the image is fetched again.
	 */
	public static HashMap<String, SoftReference<Bitmap>> imageCache;
	private static final String TAG = "DisplayPicture";
	private GalleryAdapter galleryAdapter;
	private MyGallery gallery;
	private ArrayList<String> urlList;
	private WebViewHandler webViewHandler;
	private TextView title_index;
	private LinearLayout layout_Index;
	public static int flg = 0;
	private Context mContext;
	/**
	 * Filled in only once the gallery is built in setGalleryAdapter, so other code reading these
	 * before that sees 0.
	 */
	public static int screenWidth;
	public static int screenHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.display_picture);
		webViewHandler = new WebViewHandler(this);
		mContext = this;

		// 接收传儿来的路径
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// When "items" is absent this is null, and initData then builds a one-element list from
		// "path".
		urlList = bundle.getStringArrayList("items");
		String path = this.getIntent().getExtras().getString("path");
		initView();
		initData(path);
		ActivityManager.putActivity(this);
	}

	private void initView() {
		layout_Index = (LinearLayout) this.findViewById(R.id.layout_index);
		layout_Index.getBackground().setAlpha(100);
		title_index = (TextView) this.findViewById(R.id.title_index);
	}

	private void initData(String path) {
		if (imageCache == null) {
			imageCache = new HashMap<String, SoftReference<Bitmap>>();
		}
		// The local-file branch applies only when no URL list was passed, so "items" takes
		// precedence over "path".
		if (path != null && !path.equals("") && urlList == null) {
			urlList = new ArrayList<String>();
			urlList.add(path);
			try {
				// Opening and closing the stream only tests that the file can be read; a failure
				// is printed, and decoding still goes ahead.
				new FileInputStream(path).close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			// Pre-caching under the path lets getBitmap find it without a network call. If this
			// soft reference is later cleared, new URL(path) throws on a plain file path, and the
			// placeholder image is shown instead.
			imageCache.put(path, new SoftReference<Bitmap>(bitmap));
		}
		downLoadThread(urlList);
	}

	/**
	 * 设置gal的适配器和大小
	 */
	private void setGalleryAdapter(ArrayList<Bitmap> bitmaplist) {
		gallery = (MyGallery) this.findViewById(R.id.gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		galleryAdapter = new GalleryAdapter(this, bitmaplist, webViewHandler);
		gallery.setAdapter(galleryAdapter);
		// 显示当前项的位置
		int index = galleryAdapter.getCount() / 2
				- (galleryAdapter.getCount() / 2 % galleryAdapter.getSize());
		// With a count of 10 and a size of 3, 10/2 = 5, and 5 − (5 % 3) = 3. Position 3 is a
		// multiple of the size, so it starts on the first image while leaving items to swipe on
		// both sides.
		gallery.setSelection(index);
		gallery.setOnItemSelectedListener(new GalleryChangeListener());
		gallery.setOnTouchListener(this);
		// Maps the absolute position back to a 1-based image number, for example 3 % 3 + 1 gives
		// "1/3".
		title_index.setText(index % galleryAdapter.getSize() + 1 + "/"
				+ galleryAdapter.getSize());
		screenWidth = this.getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = this.getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
	}

	/**
	 * 开启一个后台线程去加载网络图片
	 * 
	 * @param itemURL
	 */
	private void downLoadThread(final ArrayList<String> itemURL) {
		// Network and decode work runs off the main thread; only the resulting list is handed to
		// mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The progress indicator brackets the whole load. It is stopped before the result
				// is posted, even if nothing succeeded.
				webViewHandler.sendEmptyMessage(R.id.progress_start);
				ArrayList<Bitmap> bitmapList = getBitmap(itemURL);
				webViewHandler.sendEmptyMessage(R.id.progress_stop);
				if (bitmapList != null) {
					Message msg = new Message();
					msg.what = R.id.download_image_succeed;
					msg.obj = bitmapList;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * @param itemURL
	 * @return ArrayList<Bitmap>
	 */
	private ArrayList<Bitmap> getBitmap(ArrayList<String> itemURL) {

		// Each URL always contributes exactly one bitmap (cached, downloaded or placeholder), so
		// list positions match urlList positions.
		ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
		for (int i = 0; i < itemURL.size(); i++) {
			String url = itemURL.get(i);
			// 根据URL从缓存中获取图
			Bitmap bm = null;
			if (imageCache != null && imageCache.containsKey(url)) {
				SoftReference<Bitmap> sr = imageCache.get(url);
				// This can return null if the bitmap was collected, which falls through to a fresh
				// download.
				bm = sr.get();
			}
			if (bm == null) {
				try {
					URL aryURI = new URL(itemURL.get(i));
					URLConnection conn = aryURI.openConnection();
					conn.connect();
					InputStream is = conn.getInputStream();
					int length = conn.getContentLength();
					BitmapFactory.Options opt = new BitmapFactory.Options();
					// The reported length is compared with 1048576 bytes. Larger images are
					// decoded with inSampleSize 10 to cut memory. An unknown length (−1) decodes
					// at full size.
					if (length > 1048576) {
						opt.inSampleSize = 10;
					} else {
						opt.inSampleSize = 1;
					}
					bm = BitmapFactory.decodeStream(is, null, opt);
					is.close();
					// A null decode result is cached too. Its soft reference then reads as null,
					// so a later load tries again.
					imageCache.put(url, new SoftReference<Bitmap>(bm));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Reached after a cache miss and a failed download or decode, so the gallery still
			// gets an entry for this position.
			if (bm == null) {
				bm = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.no_photo);
			}
			bitmapList.add(bm);
		}
		return bitmapList;
	}

	// 接收表线程返回的数据
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler is created during activity construction on the main thread, so this runs
			// on the UI thread where the gallery may be touched.
			switch (msg.what) {
			case R.id.download_image_succeed:
				ArrayList<Bitmap> bitmaplist = (ArrayList<Bitmap>) msg.obj;
				if (bitmaplist != null)
					setGalleryAdapter(bitmaplist);
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// A null adapter means the images are still loading, so the progress indicator is shown
		// again on return.
		webViewHandler.sendEmptyMessage(R.id.activity_resume);
		// 图片还在加载时才显示进度
		if (galleryAdapter == null)
			webViewHandler.sendEmptyMessage(R.id.progress_start);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webViewHandler.sendEmptyMessage(R.id.activity_pause);
		webViewHandler.sendEmptyMessage(R.id.progress_stop);
	}

	@Override
	protected void onPause() {
		super.onPause();
		webViewHandler.sendEmptyMessage(R.id.activity_pause);
		webViewHandler.sendEmptyMessage(R.id.progress_stop);
	}

	@Override
	public void finish() {
		super.finish();
	}

	boolean isScale = false;
	float beforeLenght = 0.0f;
	float afterLenght = 0.0f;
	float currentScale = 1f;

	public boolean onTouch(View v, MotionEvent event) {
		// Masking with ACTION_MASK strips the pointer index so the secondary-pointer down and up
		// actions match.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:// 放大和缩小
			beforeLenght = spacing(event);
			// Zoom starts only when the two fingers are more than 5 pixels apart, which keeps a
			// near-zero baseline out of the later ratio.
			if (beforeLenght > 5f) {
				isScale = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:// 放大
			// While not scaling, moves fall through and return false, so the gallery still handles
			// normal swipes.
			if (isScale) {
				afterLenght = spacing(event);
				if (afterLenght < 5) {
					break;
				}
				float gapLenght = afterLenght - beforeLenght;
				if (gapLenght == 0) {
					break;
				}

				// Changes of 5 pixels or less are ignored, and beforeLenght is kept, so small
				// jitters accumulate until they pass the threshold.
				if (Math.abs(gapLenght) > 5f) {

					// Scale grows linearly with the change in finger distance. For example,
					// fingers spreading by 85.4 pixels give 85.4 / 854 = 0.1, so the scale goes
					// from 1.0 to 1.1.
					float scaleRate = gapLenght / 854;// 按比例缩放
					Animation myAnimation_Scale = new ScaleAnimation(
							currentScale, currentScale + scaleRate,
							currentScale, currentScale + scaleRate,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);

					myAnimation_Scale.setDuration(100);
					myAnimation_Scale.setFillAfter(true);
					myAnimation_Scale.setFillEnabled(true);
					currentScale = currentScale + scaleRate;
					// Zoom is applied by resizing the selected item's layout to 480×854 times the
					// accumulated scale, so 1.1 gives 528×939.
					gallery.getSelectedView().setLayoutParams(
							new Gallery.LayoutParams((int) (480 * currentScale),
									(int) (854 * currentScale)));

					beforeLenght = afterLenght;
				}
				// Consuming every move while scaling stops the gallery from scrolling during a
				// pinch.
				return true;
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// Lifting either finger ends the pinch, but currentScale is kept until the selection
			// changes.
			isScale = false;
			break;
		}
		return false;
	}

	/**
	 * 触碰两点间距离
	 * 
	 * @param event
	 * @return
	 */
	private float spacing(MotionEvent event) {
		// Reads pointers 0 and 1, so it is only meaningful once a second finger is down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Returns a new array holding all of b1 followed by all of b2.
	 */
	private byte[] ogranizeByte(byte[] b1, byte[] b2) {
		byte[] b3 = new byte[b1.length + b2.length];
		System.arraycopy(b1, 0, b3, 0, b1.length);
		System.arraycopy(b2, 0, b3, b1.length, b2.length);
		return b3;
	}

	/**
	 * gallery当前项变化的监听器
	 */
	private class GalleryChangeListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Each newly selected image starts unzoomed, and any pinch in progress is dropped.
			currentScale = 1f;
			isScale = false;
			beforeLenght = 0.0f;
			afterLenght = 0.0f;

			// The label derives from the row id modulo the image count, so positions beyond the
			// first pass still read 1..size.
			title_index.setText(id % galleryAdapter.getSize() + 1 + "/"
					+ galleryAdapter.getSize());
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
