/*
 * Draws a seek bar laid out horizontally by SeekBarRenderer, rotated to run vertically in this
 * view. GetMatrix builds the rotation, and onDraw applies it. onTouchEvent inverts the same matrix
 * to map touches back into the renderer's space. Registered listeners are told only when a touch
 * actually changes the progress. SetProgress changes the value in code without notifying them.
 */
package com.lorletia.reallife.frame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorletia.reallife.listener.SeekBarEvent;
import com.lorletia.reallife.listener.SeekBarEventListener;
import com.lorletia.reallife.utils.SeekBarRenderer;
import com.lorletia.reallife.utils.SlideUtil;

import java.util.ArrayList;

public class RotaSeekBar  extends View {
	/**
	 * This starts as identity and is rebuilt on each draw and each SetProgress. A touch before
	 * either of those is mapped with the identity matrix.
	 */
	private Matrix m_matrix = new Matrix();
	private SeekBarRenderer m_seekBarRenderer; 	
	/**
	 * These are the thumb's x and y in view coordinates, after mapping through m_matrix.
	 */
	public float[] m_ptSeekBarThumb = new float[2]; 	
	public ArrayList<SeekBarEventListener> EventListeners = new ArrayList<SeekBarEventListener>();
	public RotaSeekBar(Context context, AttributeSet attrs) 
	{
		super(context,attrs);	
		m_seekBarRenderer = new SeekBarRenderer(context);
	}
	
	// Rotates the horizontal renderer by -90 degrees around the view centre
	private void GetMatrix()
	{
		m_matrix.reset();			
		m_matrix.postTranslate(-getHeight()/2,-getWidth()/2);
		m_matrix.postRotate(-90f);
		m_matrix.postTranslate(getWidth()/2,getHeight()/2);	
		
	}
	
	public void Init(float max, float min, float processvalue)
	{
		// invalidate makes the new range and value appear on the next draw.
		m_seekBarRenderer.Init(getContext(), max, min, max, processvalue,SlideUtil.DPtoPX(getContext(), 20),SlideUtil.DPtoPX(getContext(), 20),false,true);
		
		invalidate();
	}
	
    /**
     * Each listener gets its own SeekBarEvent. From onTouchEvent, the source is the new progress
     * as a boxed Float.
     */
    public void OnEvent(Object source)
    {            
        for (SeekBarEventListener listener : this.EventListeners)
             listener.OnEvent(this, new SeekBarEvent(source));
	}
	
	public void SetProgress(float progress)
	{		
		// The matrix is rebuilt before mapping, so the thumb point uses the current view size.
		m_seekBarRenderer.SetProgress(progress);
		GetMatrix();
		m_seekBarRenderer.GetPtThumb(getHeight(),getWidth());			
		m_ptSeekBarThumb[0] = m_seekBarRenderer.m_ptThumb.x;
		m_ptSeekBarThumb[1] = m_seekBarRenderer.m_ptThumb.y;			
		m_matrix.mapPoints(m_ptSeekBarThumb);			
		invalidate();
	}	
	@Override
	protected void onDraw(Canvas canvas)
	{	
		GetMatrix();
		// save and restore keep the rotation from affecting anything drawn after this view.
		canvas.save();
		canvas.concat(m_matrix);
		m_seekBarRenderer.DrawZoom(canvas, getHeight(), getWidth());			
		canvas.restore();		
	}

	@Override
	public boolean onTouchEvent(android.view.MotionEvent event)
	{
		boolean bHandled = false;
		
		// The progress is read before and after the renderer handles the touch. Listeners and a
		// redraw fire only when the value differs.
		if ((event.getAction()==MotionEvent.ACTION_DOWN)||(event.getAction()==MotionEvent.ACTION_MOVE))
		{	
			Matrix matInvert = new Matrix();
			m_matrix.invert(matInvert);
			float progressvalue1=m_seekBarRenderer.GetProgress();		
			if(m_seekBarRenderer.OnTouch(event, event.getX(), event.getY(), matInvert))
			{
				float progressvalue2=m_seekBarRenderer.GetProgress();
				if(progressvalue2!=progressvalue1)
				{
					OnEvent(m_seekBarRenderer.GetProgress());
					invalidate();
				}
			}
				
			// Returning true on ACTION_DOWN is what lets this view receive the MOVE events that
			// follow.
			bHandled = true;
		}
		else
		if (event.getAction()==MotionEvent.ACTION_UP)
			bHandled = super.onTouchEvent(event);
		else
			bHandled = true;
		
		return bHandled;
	}

}
