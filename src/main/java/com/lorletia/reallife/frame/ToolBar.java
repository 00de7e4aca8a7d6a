/*
 * A bottom navigation bar built from the nav_bar layout, with home and more buttons inside
 * clickable layouts. One listener is attached to both layouts. BaseToolBarActivity reads their ids
 * and passes BUTTON_HOME or BUTTON_MORE on to its subclass. show and hide toggle the inner view.
 */
package com.lorletia.reallife.frame;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lorletia.core.client.android.R;

public class ToolBar extends LinearLayout  {
	/**
	 * These values are passed to setBtnBackgound, and BaseToolBarActivity hands them to
	 * ToolBarButtonOnClick.
	 */
	public final static int BUTTON_HOME = 1;
	public final static int BUTTON_MORE = 3;

	private Button btnHome;
	private Button btnMore;
	private LinearLayout layout_Home;
	private LinearLayout layout_More;
	private View v;
	
	public ToolBar(Context context) {
		super(context);
		setupViews();
	}

	public ToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews();
	}

	private void setupViews() {
		v = LayoutInflater.from(getContext()).inflate(R.layout.nav_bar, null);
		btnHome = (Button) v.findViewById(R.id.btn_home);
		btnMore = (Button) v.findViewById(R.id.btn_more);
		layout_Home = (LinearLayout)v.findViewById(R.id.linear_home);
		layout_More = (LinearLayout)v.findViewById(R.id.linear_more);
		removeAllViews();
		addView(v);
	}

	/**
	 * The listener goes on the surrounding layouts, so a tap anywhere in an area counts. The view
	 * id it receives is the layout's id, not the button's.
	 */
	public void setBarOnClickListener(OnClickListener l){
		layout_Home.setOnClickListener(l);
		layout_More.setOnClickListener(l);
	}
	
	public void setBtnBackgound(int flag, int res) {
		switch (flag) {
		case ToolBar.BUTTON_HOME:
			btnHome.setBackgroundResource(res);
			break;
		case ToolBar.BUTTON_MORE:
			btnMore.setBackgroundResource(res);
			break;
		}
	}
	
	public void showToolBar(){
		// isShown also checks every ancestor. When the bar or a parent is hidden, isShown is
		// false, so hideToolBar leaves v VISIBLE and showToolBar sets VISIBLE again.
		if(!v.isShown()){
			v.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideToolBar(){
		if(v.isShown()){
			v.setVisibility(View.GONE);
		}
	}
}
