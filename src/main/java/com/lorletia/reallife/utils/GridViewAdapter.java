/*
 * Fills a grid of photo cells from maps that hold an "ItemText" caption and an "ItemImage" URL.
 * For each URL it first looks under /sdcard/reallife/item/ for a file named after the URL's last
 * path segment. If none is there, it starts an async load. That load's callback shows the image,
 * caches it by URL and saves it as a PNG in the same directory, so later views find it on disk.
 * Cells reuse their views through ViewHolder tags.
 */
package com.lorletia.reallife.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletia.core.client.android.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class GridViewAdapter extends BaseAdapter {  
	// 缓存异步加载的图片
	private static HashMap<String, Drawable> cachePhoto = new HashMap<String, Drawable>();

	// 数据列表
	private ArrayList<HashMap<String, Object>> mObj = null;

	HashMap<String, Object> map=new HashMap<String, Object>();

	private AsyncImageLoader imageLoader = new AsyncImageLoader();

	// 公用的异步加载工具
	private AsyncImageLoader asyncImageLoader;

	// For Context
	private Activity context;

	public GridViewAdapter(Activity context, ArrayList<HashMap<String, Object>> obj) {
		this.mObj = obj;
		this.context = context;
		this.asyncImageLoader = new AsyncImageLoader();
	}

	public int getCount() {
		return mObj.size();
	}

	public Object getItem(int position) {
		return mObj.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			// 引入自定义的布局
			convertView = context.getLayoutInflater().inflate(R.layout.photolist_item, null);
			viewHolder = new ViewHolder();
			// 照片图标和名称
			viewHolder.ivImage = (ImageView) convertView.findViewById(R.id.iv_photoicon_photolist_item);
			viewHolder.tvInfo = (TextView) convertView.findViewById(R.id.tv_photoname_photolist_item);
			convertView.setTag(viewHolder);
		} else {
			// 复用的格子换成本位置的图片和名称
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 取出保存的值
		Object logoName = mObj.get(position).get("ItemText");
		String str = "";
		String url = "";
		if (logoName != null) {
			str = mObj.get(position).get("ItemText").toString();
		}
		Object logoUrl = mObj.get(position).get("ItemImage");
		if (logoUrl != null) {
			url = mObj.get(position).get("ItemImage").toString();
		}
		Drawable cachedImage = null;
		// An empty or absent URL skips all loading and leaves cachedImage null, so the placeholder
		// below is shown.
		if (url != null && url.length() > 0) {
			cachedImage = getItemDrowable(url);
			if (cachedImage == null) {
				cachedImage = imageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						viewHolder.ivImage.setImageDrawable(imageDrawable);
						cachePhoto.put(imageUrl, imageDrawable);
						// 保存图片(png格式,质量100)
						BitmapDrawable bd = (BitmapDrawable) imageDrawable;
						Bitmap bp = bd.getBitmap();
						try {
							// The file name is derived the same way as in getItemDrowable, so the
							// next getView for this URL finds the file on disk.
							saveBitmap(bp, "/sdcard/reallife/item/", imageUrl);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				viewHolder.ivImage.setImageDrawable(cachedImage);
			}
		}
		// A null here means neither a disk file nor an immediate result was available. The
		// placeholder stays until the async callback replaces it.
		if (cachedImage == null) {
			viewHolder.ivImage.setImageResource(R.drawable.home_no_photo);
		}
		if (str != null) {
			viewHolder.tvInfo.setText(str);
		} else {
			viewHolder.tvInfo.setText("");
		}

		return convertView;
	}

	public void saveBitmap(Bitmap mBitmap, String path, String bitName) throws IOException {
		String tempName = "";
		if (bitName.contains("/")) {
			tempName = bitName.substring(bitName.lastIndexOf("/"));
		} else {
			tempName = bitName;
		}
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File f = new File(path + tempName);// 文件存放路径和文件名
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
		// PNG is lossless, so Android ignores the quality value of 100.
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// Flush and close each have their own catch, so a failed flush still lets close run.
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private Drawable getItemDrowable(String fileName) {
		// 图片缓存目录
		String fileDir = "/sdcard/reallife/item/";
		String tempName = fileName;
		if (fileName.contains("/")) {
			tempName = fileName.substring(fileName.lastIndexOf("/"));
		}
		File file = new File(fileDir + tempName);
		if (file.exists()) {
			// Decodes the file into a new Drawable on each call; the method returns null when the
			// file does not exist.
			return Drawable.createFromPath(file.getAbsolutePath());
		}
		return null;
	}

	class ViewHolder {
		public ImageView ivImage;
		public TextView tvInfo;
	}

}
