/*
 * Shows a swipeable guide to the scanning steps. Touches go to a GestureDetector, and its onFling
 * moves a ViewFlipper forward on a left swipe and back on a right swipe. The "from" extra read in
 * onCreate decides how the guide closes. When it is "start", Back or a left swipe past the last
 * page calls goToSanner on a NaviActionHelper before finishing; otherwise the activity just
 * finishes.
 */
package com.lorletia.reallife.module;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.utils.NaviActionHelper;

/**
 * 
 * Desc:介绍扫描操作的流程
 * 
 */
public class LoadHelpActivity extends Activity implements GestureDetector.OnGestureListener{
	private ViewFlipper viewFlipper;//ViewFlipper是一个简单的View动画容器 
    private GestureDetector gestureDetector;//手势识别，实现屏幕滑动
	private String from;
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load_help);
        // The starting intent must carry extras; "from" may still be null, which the checks below
        // handle like any value other than "start".
        from = (String) getIntent().getExtras().get("from");
        viewFlipper = (ViewFlipper) findViewById(R.id.flipper); 
        gestureDetector = new GestureDetector(this); 
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			
			// Back is consumed in both branches by returning true, so the default Back handling is
			// not run.
			if(null!=from && "start".equals(from)){
				NaviActionHelper helper = new NaviActionHelper(this);
				helper.goToSanner();
				finish();
			}else{
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	 public boolean onTouchEvent(MotionEvent event) {
	        return gestureDetector.onTouchEvent(event);
	 }

	@Override
	public boolean onDown(MotionEvent e) {
		
		return false;
	}
	@Override  
   public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  
           float velocityY) {  
       // Swipe direction comes from comparing the start and end X: ending further left counts as a
       // left swipe.
       if (e1.getX() > e2.getX()) {//左滑  
    	   int currentChildIndex = viewFlipper.getDisplayedChild();
    	   // Index 2 is treated as the last page, so this assumes the flipper holds three pages; a
    	   // left swipe on that page leaves the guide instead of paging.
    	   if(currentChildIndex != 2){ //不是最后一页
    		   Next(); //下一页
    	   }else{
    		   if(null!=from && "start".equals(from)){
    				NaviActionHelper helper = new NaviActionHelper(this);
    				helper.goToSanner();
    				finish();
    			}else{
    				finish();
    			}
    	   }
       } else if (e1.getX() < e2.getX()) {//右滑  
    	   int currentChildIndex = viewFlipper.getDisplayedChild();
    	   if(currentChildIndex != 0){ //不是第一页
    		   Previous();//上一页
    	   }else{
    		   // A right swipe on the first page is reported as not handled.
    		   return false;
    	   }
       } else {
    	   return false;
       }
       return true;  
   }
	
	@Override
	public void onLongPress(MotionEvent e) {
	
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		return false;
	}
	
	/**
	 * Animations are set before each move so that forward and backward page turns slide in
	 * opposite directions.
	 */
	private void Next()  
    {  
        viewFlipper.setInAnimation(getApplicationContext(), R.anim.next_page_in);  
        viewFlipper.setOutAnimation(getApplicationContext(), R.anim.next_page_out);
        viewFlipper.showNext();//显示viewFlipper的下一个View 
    }  
    private void Previous()  
    {  
        viewFlipper.setInAnimation(getApplicationContext(), R.anim.previous_page_in);  
        viewFlipper.setOutAnimation(getApplicationContext(), R.anim.previous_page_out);  
        viewFlipper.showPrevious();//显示viewFlipper的上一个View 
    } 
}
