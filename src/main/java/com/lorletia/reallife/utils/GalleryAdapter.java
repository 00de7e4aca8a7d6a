/*
 * Feeds a Gallery that pages through a list of bitmaps. When there is more than one bitmap it
 * wraps around: it reports a huge count and maps each position back with a modulo. Each view it
 * builds also tells the web view handler to stop its progress indicator.
 */
package com.lorletia.reallife.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.webview.WebViewHandler;

import java.util.ArrayList;

/**
 * 图片浏览时左右滑动的Adapter
 */
public class GalleryAdapter extends BaseAdapter {

    private final boolean DEBUG = false;
    private final String TAG = "GalleryAdapter";

    private Context context;
    private ArrayList<Bitmap> item;//图片的集合
    private WebViewHandler webViewHandler; //用于发送停止进度提示的消息

    //构造函数
    public GalleryAdapter(Context context, ArrayList<Bitmap> item, WebViewHandler webViewHandler) {
    	this.context = context;
    	this.item = item;
    	this.webViewHandler = webViewHandler;
	}

	public int getCount() {
        // With two or more images the count is Integer.MAX_VALUE. With 0 or 1 the real size is
        // returned, so an empty list never reaches getView and the modulo there never divides by
        // zero.
        if(item.size()>1){
        //因为要无限的循环滑动，所以无限增加
        	return Integer.MAX_VALUE;
        }
        //当所浏览的图片数量为1或0的时候不需要循环
        return item.size();
    }
	//获取Adapter中图片的数量
    public int getSize() {
        return item.size();
    }

    public Object getItem(int position){
        return null;
    }

    public long getItemId(int position){
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent){
        MyImageView imageView;

        //position对图片数量取模，实现循环浏览
        Bitmap bitmap=item.get(position%item.size());//得到Bitmap

        if(bitmap == null){
        //显示一个none picture的图片
        bitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.no_photo);
        }

        // A new view is built on every call; convertView is never reused.
        imageView = new MyImageView(context, bitmap.getWidth(), bitmap.getHeight());
        //布局
        imageView.setLayoutParams(new Gallery.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        //使用imageView显示bitmap图片
        imageView.setImageBitmap(bitmap);
        
        //停止进度提示框
        webViewHandler.sendEmptyMessage(R.id.progress_stop);

        return imageView;
    }
}
