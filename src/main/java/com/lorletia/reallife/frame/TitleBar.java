/*
 * A title bar built from the title_bar layout, with a title text and a left and a right button.
 * Buttons are chosen by BUTTON_LEFT or BUTTON_RIGHT, and other flags are ignored. Both buttons
 * share one click listener, which can tell them apart by view id. Visibility can be toggled for
 * each button or for the inner view as a whole.
 */
package com.lorletia.reallife.frame;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.utils.DisplayUtil;

public class TitleBar extends LinearLayout {
	/**
	 * These values (6 and 7) differ from the ToolBar and BaseItem constants. Passing one of those
	 * constants here matches no case and does nothing.
	 */
	public final static int BUTTON_LEFT = 6;
	public final static int BUTTON_RIGHT = 7;

	
	private View mView;
	private TextView txtTitle;
	private Button leftButton;
	private Button rightButton;
	private Context mContext;

	public TitleBar(Context context) {
		super(context);
		setupViews();
		this.mContext = context;
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews();
		this.mContext = context;
	}

	/**
	 * This runs before mContext is assigned, so it uses getContext(). removeAllViews makes the
	 * inflated view the only child.
	 */
	private void setupViews() {
		mView = LayoutInflater.from(getContext()).inflate(R.layout.title_bar,
				null);
		txtTitle = (TextView) mView.findViewById(R.id.txt_title);
        leftButton = (Button)mView.findViewById(R.id.btn_titlebar_left);
        rightButton = (Button)mView.findViewById(R.id.btn_titlebar_right);
		removeAllViews();
		addView(mView);
	}

	public String getTitelText() {
		return txtTitle.getText().toString();
	}

	public void setTitelText(int resID) {
		txtTitle.setText(resID);
	}

	public void setTitelText(String titleText) {
		txtTitle.setText(titleText);
	}

	
    /**
     * The same listener is set on both buttons. The listener has to check v.getId() to know which
     * one was tapped.
     */
    public void setBarOnClickListener(OnClickListener l){
		leftButton.setOnClickListener(l);
		rightButton.setOnClickListener(l);
	}
    
	public void setBtnText(int flag, int res) {
		switch (flag) {
		case TitleBar.BUTTON_LEFT:
			leftButton.setText(res);
			break;
		case TitleBar.BUTTON_RIGHT:
			rightButton.setText(res);
			break;
		}
	}

	public void showBarButton(int flag) {
		switch (flag) {
		case TitleBar.BUTTON_LEFT:
			leftButton.setVisibility(View.VISIBLE);
			break;
		case TitleBar.BUTTON_RIGHT:
			rightButton.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	public void hideBarButton(int flag) {
		switch (flag) {
		case TitleBar.BUTTON_LEFT:
			leftButton.setVisibility(View.GONE);
			break;
		case TitleBar.BUTTON_RIGHT:
			rightButton.setVisibility(View.GONE);
			break;
		}
	}
	
	public void setBtnBackgound(int flag, int res) {
		switch (flag) {
		case TitleBar.BUTTON_LEFT:
			leftButton.setBackgroundResource(res);
			break;
		case TitleBar.BUTTON_RIGHT:
			rightButton.setBackgroundResource(res);
			break;
		}
	}
	
	/**
	 * Fresh wrap/wrap params with weight 1 replace the old ones, and then they are edited in
	 * place. Height is always converted from dp. Width is converted only when it is above 0. For
	 * example, width 0 keeps WRAP_CONTENT, while width 40 becomes dip2px(40).
	 */
	public void setBtnLayout(int flag, float width, float height) {
		switch (flag) {
		case TitleBar.BUTTON_LEFT:
			leftButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
			LayoutParams linearParams = (LinearLayout.LayoutParams) leftButton.getLayoutParams(); 
			linearParams.height = DisplayUtil.dip2px(mContext, height);
			if(width > 0){
				linearParams.width = DisplayUtil.dip2px(mContext, width);
			}
			break;
		case TitleBar.BUTTON_RIGHT:
			rightButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
			linearParams = (LinearLayout.LayoutParams) rightButton.getLayoutParams(); 
			linearParams.height = DisplayUtil.dip2px(mContext, height);
			if(width > 0){
				linearParams.width = DisplayUtil.dip2px(mContext, width);
			}
			break;
		}
	}
	
	/**
	 * This hides only the inner view. BaseToolBarActivity.setTitleBarVisable instead hides the
	 * TitleBar itself.
	 */
	public void hideTitleBar(){
		mView.setVisibility(View.GONE);
	}
	
	public void showTitleBar(){
		mView.setVisibility(View.VISIBLE);
	}
}
