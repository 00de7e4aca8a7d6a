/*
 * Fills a grid of complaint attachments. Photos are decoded at reduced size as thumbnails, other
 * types get a built-in media icon, and each cell is labelled with its file name. Views are
 * recycled through convertView.
 */
package com.lorletia.reallife.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.pojo.ThumbBean;

import java.io.File;
import java.util.ArrayList;

/**
 * 投诉附件列表的Adapter：照片显示缩略图，视频和音频显示标志，下面是文件名
 */
public class ImageAdapter extends BaseAdapter {
	/**
	 * Target thumbnail edge in pixels; decodeThumb stops halving before either side would drop
	 * below it.
	 */
	private static final int THUMB_SIZE = 80;
	private Context context;
	private ArrayList<ThumbBean> list;

	public ImageAdapter(Context context, ArrayList<ThumbBean> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.ItemImage);
		TextView text = (TextView) convertView.findViewById(R.id.ItemText);
		ThumbBean thumb = list.get(position);
		// Type 1 is a photo and 2 a video; any other value, such as 3 for audio, gets the
		// microphone icon.
		switch (thumb.getType()) {
		case 1:// 照片
			image.setImageBitmap(decodeThumb(thumb.getPath()));
			break;
		case 2:// 视频
			image.setImageResource(android.R.drawable.ic_media_play);
			break;
		default:// 音频
			image.setImageResource(android.R.drawable.ic_btn_speak_now);
			break;
		}
		// The label is the last segment of the path.
		text.setText(new File(thumb.getPath()).getName());
		return convertView;
	}

	// 按缩略图大小缩小解码照片
	private Bitmap decodeThumb(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample size while both halved sides stay at least 80. For 640x480: 320x240
		// gives 2, 160x120 gives 4, and at 80x60 the height fails, so sample 4 decodes 160x120. An
		// unreadable file reports -1 sizes, which leaves sample at 1.
		while (opts.outWidth / (sample * 2) >= THUMB_SIZE && opts.outHeight / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		// Returns null if the file cannot be decoded.
		return BitmapFactory.decodeFile(path, opts);
	}
}
