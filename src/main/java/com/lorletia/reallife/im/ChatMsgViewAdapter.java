/*
 * Adapts a list of ChatMsgEntity to chat bubbles. Two view types let ListView recycle left and
 * right rows separately, and getView fills the sender time, name and text on each row.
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
 * 聊天气泡列表的Adapter：收到的消息在左边，自己发的在右边
 */
public class ChatMsgViewAdapter extends BaseAdapter {
	/**
	 * View type ids must stay in the range 0 to getViewTypeCount() - 1.
	 */
	private static final int TYPE_COME = 0;
	private static final int TYPE_TO = 1;
	private Context context;
	private List<ChatMsgEntity> list;

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> list) {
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

	@Override
	public int getItemViewType(int position) {
		// Received messages map to TYPE_COME and sent ones to TYPE_TO.
		return list.get(position).getMsgType() ? TYPE_COME : TYPE_TO;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns.
		return 2;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = list.get(position);
		// Because recycling is split by view type, a reused convertView already has the layout
		// matching this entry's direction, so inflating only when it is null is enough.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					entity.getMsgType() ? R.layout.chatting_item_msg_text_left
							: R.layout.chatting_item_msg_text_right, null);
		}
		((TextView) convertView.findViewById(R.id.tv_sendtime)).setText(entity.getDate());
		((TextView) convertView.findViewById(R.id.tv_username)).setText(entity.getName());
		((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(entity.getMessage());
		return convertView;
	}
}
