/*
 * Builds a list row by inflating the association_item layout into this LinearLayout and keeping
 * references to its image and two text views. Callers use the setters to fill in the image, the
 * main text and a second message line after construction. Every constructor runs initView, so the
 * child views exist before any setter is called.
 */
package com.lorletia.reallife.frame;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletia.core.client.android.R;

public class AssociationItem extends LinearLayout {
	public View.OnClickListener ocl = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
		}
	};
	
	private Context mContext;
	private View mView;
	private ImageView mImage;
	private TextView mText;
	private TextView mTextMsg;
	
	
	public AssociationItem(Context context) {
		super(context, null);
		
		this.mContext = context;
		initView();
	}

	public AssociationItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.mContext = context;
		initView();
	}

	public AssociationItem(Context context, int image, int text) {
		super(context);
		
		this.mContext = context;
		initView();
	}

	/**
	 * The layout is inflated with a null parent, so its root loses the layout params written in
	 * XML. The explicit params set here (full width, wrapped height, weight 1) replace them before
	 * the view is added.
	 */
	private void initView() {
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.association_item, null);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
		mView.setLayoutParams(lParams);
		// These ids must exist in association_item, or the matching setter throws a
		// NullPointerException on first use.
		mImage = (ImageView) mView.findViewById(R.id.image);
		mText = (TextView) mView.findViewById(R.id.txt_msg);
		mTextMsg = (TextView) mView.findViewById(R.id.txt_overdue_msg);
		addView(mView);
	}
	
	public void setImageResource(int res){
		mImage.setImageResource(res);
	}
	
	public void setImageDrawable(Drawable d){
		mImage.setImageDrawable(d);
	}
	
	/**
	 * The int is read as a string resource id, not as a number to show. For example, passing
	 * R.string.x shows that string's text.
	 */
	public void setText(int res){
		mText.setText(res);
	}
	
	public void setText(String s){
		mText.setText(s);
	}
	
	/**
	 * GONE also frees the image's space in the row. No method here makes the image visible again.
	 */
	public void hideImage(){
		mImage.setVisibility(View.GONE);
	}
	
	/**
	 * Unlike BaseItem.setTextColor, this takes a colour value directly, not a colour resource id.
	 */
	public void setTextColor(int color){
		mText.setTextColor(color);
	}
	
	public void setTextMsg(String s){
		mTextMsg.setText(s);
	}
}
