/*
 * Event object that carries only its source, for SeekBarEventListener callbacks.
 */
package com.lorletia.reallife.listener;

import java.util.EventObject;

public class SeekBarEvent extends EventObject {
	private static final long serialVersionUID = 7557014033819159402L;

	public SeekBarEvent(Object source) {
		super(source);
	}
}
