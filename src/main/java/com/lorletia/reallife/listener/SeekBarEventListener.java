/*
 * Callback contract that receives the view that fired and its SeekBarEvent.
 */
package com.lorletia.reallife.listener;

import android.view.View;

import java.util.EventListener;

public interface SeekBarEventListener extends EventListener{
	
	public abstract void OnEvent(View view, SeekBarEvent event);
}
