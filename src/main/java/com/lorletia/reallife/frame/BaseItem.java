/*
 * Builds a two-sided row, with an image and a text on the left and on the right, from the
 * base_item layout. Each setter takes a slot constant that picks which side to change. A constant
 * that matches no case is ignored without error. hideImage collapses the whole left image
 * container, not only the left ImageView.
 */
package com.lorletia.reallife.frame;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletia.core.client.android.R;

public class BaseItem extends LinearLayout {
	/**
	 * The BTN_ values select an image slot and the TV_ values select a text slot. They do not
	 * overlap, so passing BTN_LEFT (1) to a text method matches nothing and changes nothing.
	 */
	public static final int BTN_LEFT = 1;
	public static final int BTN_RIGHT = 2;
	public static final int TV_LEFT = 3;
	public static final int TV_RIGHT = 4;
	public View.OnClickListener ocl = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
		}
	};
	
	private Context mContext;
	private View mView;
	private ImageView mImage_Left;
	private ImageView mImage_Right;
	private TextView mText_Left;
	private TextView mText_Right;
	private LinearLayout layout_image_left;
	
	
	public BaseItem(Context context) {
		super(context, null);
		
		this.mContext = context;
		initView();
	}

	public BaseItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.mContext = context;
		initView();
	}

	public BaseItem(Context context, int layout_left, int layout_right) {
		super(context);
		
		this.mContext = context;
		initView();
	}

	/**
	 * The layout is inflated without a parent, so params are set here (fill in both directions,
	 * weight 1) to replace those lost from the XML root.
	 */
	private void initView() {
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.base_item, null);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
		mView.setLayoutParams(lParams);
		mImage_Left = (ImageView) mView.findViewById(R.id.image_lfet);
		mImage_Right = (ImageView) mView.findViewById(R.id.image_right);
		mText_Left = (TextView) mView.findViewById(R.id.txt_left);
		mText_Right = (TextView) mView.findViewById(R.id.txt_right);
		addView(mView);
		// This uses the row's own findViewById, which searches its whole subtree. It therefore has
		// to run after addView, or mView is not yet a child and the lookup returns null.
		layout_image_left = (LinearLayout)findViewById(R.id.layout_image_left);
	}
	
	/**
	 * Only BTN_LEFT and BTN_RIGHT are handled. For example, TV_LEFT (3) falls through the switch
	 * without any effect.
	 */
	public void setImageResource(int btn_id,int res){
		switch(btn_id){
		case BaseItem.BTN_LEFT:
			mImage_Left.setImageResource(res);
			break;
		case BaseItem.BTN_RIGHT:
			mImage_Right.setImageResource(res);
			break;
		}
	}
	
	public void setText(int text_id,int res){
		switch(text_id){
		case BaseItem.TV_LEFT:
			mText_Left.setText(res);
			break;
		case BaseItem.TV_RIGHT:
			mText_Right.setText(res);
			break;
		}
	}
	
	/**
	 * This hides the container holding the left image, so the image and any padding around it drop
	 * out of the layout.
	 */
	public void hideImage(){
		layout_image_left.setVisibility(View.GONE);
	}
	
	public void setText(int text_id,String s){
		switch(text_id){
		case BaseItem.TV_LEFT:
			mText_Left.setText(s);
			break;
		case BaseItem.TV_RIGHT:
			mText_Right.setText(s);
			break;
		}
	}
	
	/**
	 * color is a colour resource id that is resolved through getResources().getColor. A raw ARGB
	 * value passed here would be looked up as an id.
	 */
	public void setTextColor(int text_id,int color){
		switch(text_id){
		case BaseItem.TV_LEFT:
			mText_Left.setTextColor(getResources().getColor(color));
			break;
		case BaseItem.TV_RIGHT:
			mText_Right.setTextColor(getResources().getColor(color));
			break;
		}
	}
	
	/**
	 * TextView.setTextSize(float) reads the value in scaled pixels (sp). For example, 14 means
	 * 14sp, not 14 pixels.
	 */
	public void setTextSize(int text_id,int size){
		switch(text_id){
		case BaseItem.TV_LEFT:
			mText_Left.setTextSize(size);
			break;
		case BaseItem.TV_RIGHT:
			mText_Right.setTextSize(size);
			break;
		}
	}
	
	/**
	 * showText and hideText switch between VISIBLE and GONE, so a hidden text gives up its space.
	 * Any other id is ignored.
	 */
	public void showText(int text_id){
		if(text_id == TV_LEFT){
			mText_Left.setVisibility(View.VISIBLE);
		}else if(text_id == TV_RIGHT){
			mText_Right.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideText(int text_id){
		if(text_id == TV_LEFT){
			mText_Left.setVisibility(View.GONE);
		}else if(text_id == TV_RIGHT){
			mText_Right.setVisibility(View.GONE);
		}
	}
}
