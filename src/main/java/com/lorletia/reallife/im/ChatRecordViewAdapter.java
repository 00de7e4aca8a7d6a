/*
 * Adapts a list of ChatMsgEntity to single-layout record rows showing sender, time and content.
 * Rows are recycled through convertView.
 */
package com.lorletia.reallife.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorletia.core.client.android.R;

import java.util.List;

/**
 * 聊天记录列表的Adapter：发送人、时间和内容
 */
public class ChatRecordViewAdapter extends BaseAdapter {
	private Context context;
	private List<ChatMsgEntity> list;

	public ChatRecordViewAdapter(Context context, List<ChatMsgEntity> list) {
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
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// One layout for every row, so any recycled view can be reused as is.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.chat_record_item, null);
		}
		// All three text fields are rewritten, so a recycled row never keeps the previous entry's
		// text.
		ChatMsgEntity entity = list.get(position);
		((TextView) convertView.findViewById(R.id.txt_from)).setText(entity.getName());
		((TextView) convertView.findViewById(R.id.txt_time)).setText(entity.getDate());
		((TextView) convertView.findViewById(R.id.txt_content)).setText(entity.getMessage());
		return convertView;
	}
}
