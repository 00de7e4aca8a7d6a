/*
 * Pull-to-refresh container. Child 0 is an inflated header hidden by a negative top margin equal
 * to its height, and child 1 is the scrolling content. A downward drag beyond the touch slop while
 * the content is scrolled to 0 is intercepted. The drag then moves the header by half the finger
 * distance. Releasing with the header fully shown calls refresh, which notifies the listener.
 * finishRefresh hides the header again and stamps the update time.
 */
package com.lorletia.reallife.frame;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorletia.core.client.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新容器：顶部是隐藏的刷新提示，下面是可滚动的内容(ScrollView)
 */
public class RefreshableView extends LinearLayout {
	private View refreshView;
	private TextView hintText;
	private TextView timeText;
	private ProgressBar progressBar;
	/**
	 * Taken from the declared layout height of the inflated header, so the header layout must give
	 * a pixel height for the hiding margin to be right.
	 */
	private int headerHeight;
	private int touchSlop;
	private float downY;
	private boolean isRefreshing = false;
	private RefreshListener refreshListener;

	public interface RefreshListener {
		void onRefresh(RefreshableView view);
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Inflated with this as parent but not attached, so the header receives
		// LinearLayout.LayoutParams, the type setHeaderTop casts to.
		refreshView = LayoutInflater.from(context).inflate(R.layout.refresh_top_item, this, false);
		hintText = (TextView) refreshView.findViewById(R.id.refresh_hint);
		timeText = (TextView) refreshView.findViewById(R.id.refresh_time);
		progressBar = (ProgressBar) refreshView.findViewById(R.id.progress);
		headerHeight = refreshView.getLayoutParams().height;
		// 提示栏放在最上面，用负的上边距藏起来
		addView(refreshView, 0);
		setHeaderTop(-headerHeight);
		// Minimum finger movement in pixels before a move counts as a drag.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setRefreshListener(RefreshListener listener) {
		this.refreshListener = listener;
	}

	public boolean isRefreshing() {
		return isRefreshing;
	}

	/**
	 * 刷新结束：收起提示栏，记下刷新时间
	 */
	public void finishRefresh() {
		isRefreshing = false;
		setHeaderTop(-headerHeight);
		progressBar.setVisibility(View.GONE);
		hintText.setText("下拉刷新");
		timeText.setText("最后更新：" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	// 内容滚动到顶部时往下拉才由本控件处理
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Child 1 is the content below the header; the gesture is taken only on a downward
			// move past the slop when that content is scrolled to its top and no refresh is
			// running.
			return !isRefreshing && e.getY() - downY > touchSlop && getChildAt(1).getScrollY() == 0;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// While refreshing, every touch is consumed and the header stays pinned at 0.
		if (isRefreshing) {
			return true;
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Half the drag distance, clamped at 0, minus the header height. With headerHeight 60,
			// a 150 px drag gives 75 - 60 = 15, so the header is fully shown; an upward drag
			// clamps to 0 - 60 = -60, which keeps it hidden.
			int top = Math.max((int) (e.getY() - downY) / 2, 0) - headerHeight;
			setHeaderTop(top);
			hintText.setText(top >= 0 ? "松开刷新" : "下拉刷新");
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Decided by the margin left by the last MOVE, so the header must have reached fully
			// visible.
			if (((LayoutParams) refreshView.getLayoutParams()).topMargin >= 0) {
				refresh();
			} else {
				setHeaderTop(-headerHeight);
			}
			break;
		}
		return true;
	}

	// 拉过了提示栏的高度：显示正在刷新并通知监听者
	private void refresh() {
		setHeaderTop(0);
		progressBar.setVisibility(View.VISIBLE);
		hintText.setText("正在刷新...");
		// 监听者回调时isRefreshing仍为false(首页据此开始加载)，之后才置为刷新中
		if (refreshListener != null) {
			refreshListener.onRefresh(this);
		}
		isRefreshing = true;
	}

	/**
	 * A negative top margin pushes the header above the view; setLayoutParams triggers the
	 * relayout.
	 */
	private void setHeaderTop(int top) {
		LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
		lp.topMargin = top;
		refreshView.setLayoutParams(lp);
	}
}
