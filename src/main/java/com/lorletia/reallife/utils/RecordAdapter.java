/*
 * Backs a ListView of locally saved complaint drafts from a caller-owned list of RecordItem. Each
 * row shows the item's saved date and its content.
 */
package com.lorletia.reallife.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.pojo.RecordItem;

import java.util.List;

/**
 * 本地投诉草稿列表的Adapter：保存时间和投诉内容
 */
public class RecordAdapter extends BaseAdapter {
	/**
	 * Used only to get a LayoutInflater for new rows.
	 */
	private Context context;
	/**
	 * Held by reference, so the list reflects the caller's list. After that list changes, the
	 * adapter's views need notifyDataSetChanged.
	 */
	private List<RecordItem> list;

	public RecordAdapter(Context context, List<RecordItem> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The row id is the item's own id, not its position.
		return list.get(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already has the record_item layout, so only its two texts are refreshed.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.record_item, null);
		}
		RecordItem item = list.get(position);
		((TextView) convertView.findViewById(R.id.date)).setText(item.getDate());
		((TextView) convertView.findViewById(R.id.content)).setText(item.getContent());
		return convertView;
	}
}
