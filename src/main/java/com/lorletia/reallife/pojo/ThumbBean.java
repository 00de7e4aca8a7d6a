/*
 * Immutable attachment entry: a file path plus the type code that ImageAdapter uses to choose a
 * thumbnail or an icon.
 */
package com.lorletia.reallife.pojo;

import android.content.Context;

/**
 * 投诉附件(路径与类型)
 */
public class ThumbBean {

	private String path;
	// 附件类型:1图片 2视频 3音频
	private int type;

	/**
	 * Only the path and type are kept.
	 */
	public ThumbBean(Context context, String path, int type) {
		this.path = path;
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public int getType() {
		return type;
	}
}
