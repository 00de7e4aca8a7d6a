/*
 * Provides a base screen with a title bar, a bottom tool bar and a scan button around a content
 * area. Subclasses call setView to put their layout in the container and implement
 * ToolBarButtonOnClick. Taps on the tool bar's home and more areas come into onClick, which turns
 * them into the ToolBar constants. onCreate must run before any helper is called, because every
 * field is filled there.
 */
package com.lorletia.reallife.frame;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lorletia.core.client.android.R;

public  abstract class BaseToolBarActivity extends Activity implements View.OnClickListener{

	private TitleBar titleBar;
	private ToolBar toolBar;
	private Button btn_Scan;
	
	/**
	 * Subclasses must call super.onCreate before setView or the getters. Otherwise the container
	 * is not yet inflated and the fields are null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_toolbar_activity);
		toolBar = (ToolBar) this.findViewById(R.id.navbar);
		toolBar.setBarOnClickListener(this);
		titleBar = (TitleBar) this.findViewById(R.id.titlebar);
		btn_Scan = (Button) this.findViewById(R.id.btn_scanner);
		// The scan button also reports to onClick, but the switch there has no case for its id, so
		// a tap does nothing here. setBarOnClickListener replaces this listener.
		btn_Scan.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The ids checked are the tool bar's layout ids, not its button ids, because ToolBar
		// attaches the listener to the layouts.
		switch(v.getId()){
		case R.id.linear_home:
			ToolBarButtonOnClick(ToolBar.BUTTON_HOME);
			break;
		case R.id.linear_more:
			ToolBarButtonOnClick(ToolBar.BUTTON_MORE);
			break;
		}
	}
	
	/**
	 * removeAllViews runs first, so each call replaces the current content instead of stacking
	 * views on top of it.
	 */
	protected void setView(int resID){
		LinearLayout lin_frame = (LinearLayout)this.findViewById(R.id.layout_container);
		View v = LayoutInflater.from(this).inflate(resID, null);
		android.view.ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		v.setLayoutParams(lp);
		lin_frame.removeAllViews();
		lin_frame.addView(v);
	}
	
	/**
	 * The scan button is hidden and shown together with the tool bar.
	 */
	protected void setToolBarVisable(boolean visable){
		if(visable){
			toolBar.setVisibility(View.VISIBLE);
			btn_Scan.setVisibility(View.VISIBLE);
		}else{
			toolBar.setVisibility(View.GONE);
			btn_Scan.setVisibility(View.GONE);
		}
	}
	
	protected void setTitleBarVisable(boolean visable){
		if(visable){
			titleBar.setVisibility(View.VISIBLE);
		}else{
			titleBar.setVisibility(View.GONE);
		}
	}
	
	protected ToolBar getToolBar(){
		return toolBar;
	}
	
	protected TitleBar getTitleBar(){
		return titleBar;
	}

	protected Button getScanner(){
		return btn_Scan;
	}
	
	/**
	 * This changes only the scan button's listener. The tool bar's home and more areas keep
	 * routing to onClick.
	 */
	public void setBarOnClickListener(View.OnClickListener l){
		btn_Scan.setOnClickListener(l);
	}
	
	protected abstract void ToolBarButtonOnClick(int Flags);
}
