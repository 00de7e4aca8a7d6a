/*
 * Message list that combines a pull-down header with a ListView built in code, whose footer row
 * loads more. The header drag works as in RefreshableView. On release, isRefreshing is set and
 * listener.onRefresh is called, and the caller resets through notifyDidRefresh, or notifyDidLoad
 * the first time. Loading more starts from a footer click or from onScroll when auto fetch is on.
 * fetchMore runs only while showMore is in effect and no fetch is pending, and notifyDidMore ends
 * the pending fetch.
 */
package com.lorletia.reallife.im;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorletia.core.client.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 聊天记录列表：顶部下拉刷新，底部"更多"加载下一页
 */
public class PullDownView extends LinearLayout implements AbsListView.OnScrollListener {
	private View header;
	private TextView headerText;
	private TextView headerDate;
	private ProgressBar headerLoading;
	private TextView footerText;
	private ProgressBar footerLoading;
	private ListView listView;
	private OnPullDownListener listener;
	private int headerHeight;
	private int touchSlop;
	private float downY;
	private boolean isRefreshing = false;
	/**
	 * True from fetchMore until notifyDidMore; blocks repeated onMore calls.
	 */
	private boolean isFetchingMore = false;
	/**
	 * Set by showMore and cleared by hideMore; fetchMore does nothing while false.
	 */
	private boolean isMoreShown = false;
	private boolean autoFetchMore = false;
	/**
	 * Number of trailing items within which auto fetch triggers.
	 */
	private int autoFetchIndex;

	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pulldown_header, this, false);
		headerText = (TextView) header.findViewById(R.id.pulldown_header_text);
		headerDate = (TextView) header.findViewById(R.id.pulldown_header_date);
		headerLoading = (ProgressBar) header.findViewById(R.id.pulldown_header_loading);
		headerHeight = header.getLayoutParams().height;
		addView(header);
		setHeaderTop(-headerHeight);

		listView = new ListView(context);
		// Inflated against the list so it gets list-row layout params.
		View footer = inflater.inflate(R.layout.pulldown_footer, listView, false);
		footerText = (TextView) footer.findViewById(R.id.pulldown_footer_text);
		footerLoading = (ProgressBar) footer.findViewById(R.id.pulldown_footer_loading);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchMore();
			}
		});
		// Passing false for selectable keeps the footer from acting as a selectable item; clicks
		// reach it through its own listener.
		listView.addFooterView(footer, null, false);
		listView.setOnScrollListener(this);
		addView(listView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// The footer starts hidden, so the caller must call showMore before any fetch happens.
		hideMore();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		this.listener = listener;
	}

	public ListView getListView() {
		return listView;
	}

	/**
	 * 开启后，"更多"显示时滑到离底部index项以内就自动加载
	 */
	public void enableAutoFetchMore(boolean enable, int index) {
		// Auto fetch checks this on every onScroll callback.
		autoFetchMore = enable;
		autoFetchIndex = index;
	}

	public void showMore() {
		isMoreShown = true;
		footerText.setVisibility(View.VISIBLE);
	}

	public void hideMore() {
		isMoreShown = false;
		footerText.setVisibility(View.GONE);
		footerLoading.setVisibility(View.GONE);
	}

	/** 首次加载完成 */
	public void notifyDidLoad() {
		// Makes the list visible, then resets the header as after a refresh.
		listView.setVisibility(View.VISIBLE);
		notifyDidRefresh();
	}

	/** 刷新完成 */
	public void notifyDidRefresh() {
		isRefreshing = false;
		setHeaderTop(-headerHeight);
		headerLoading.setVisibility(View.GONE);
		headerText.setText("下拉刷新");
		headerDate.setText("更新于：" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	/** 加载更多完成 */
	public void notifyDidMore() {
		isFetchingMore = false;
		footerLoading.setVisibility(View.GONE);
		footerText.setText("更多");
	}

	private void fetchMore() {
		// Duplicate triggers are ignored: scrolling can call this many times, but only one onMore
		// runs until notifyDidMore.
		if (!isMoreShown || isFetchingMore) {
			return;
		}
		isFetchingMore = true;
		footerLoading.setVisibility(View.VISIBLE);
		footerText.setText("加载中...");
		if (listener != null) {
			listener.onMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer. With autoFetchIndex 3, 20 items, first visible 12
		// and 6 visible, 18 > 17 triggers a fetch; an empty list is skipped by the totalItemCount
		// check.
		if (autoFetchMore && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount > totalItemCount - autoFetchIndex) {
			fetchMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	// 列表在最顶部
	private boolean isListTop() {
		// A list with no child rows counts as at the top; otherwise row 0 must be visible with its
		// top edge not above the list.
		View first = listView.getChildAt(0);
		return first == null || (listView.getFirstVisiblePosition() == 0 && first.getTop() >= 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The gesture is taken only when dragging down past the slop at the top of the list
			// and no refresh is running.
			return !isRefreshing && e.getY() - downY > touchSlop && isListTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (isRefreshing) {
			return true;
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Same mapping as RefreshableView: half the drag minus headerHeight, clamped so the
			// header never goes above fully hidden.
			int top = Math.max((int) (e.getY() - downY) / 2, 0) - headerHeight;
			setHeaderTop(top);
			headerText.setText(top >= 0 ? "松开刷新" : "下拉刷新");
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (((LayoutParams) header.getLayoutParams()).topMargin >= 0) {
				// The flag is set before the listener runs, so touches are locked while the
				// refresh is in progress.
				isRefreshing = true;
				setHeaderTop(0);
				headerLoading.setVisibility(View.VISIBLE);
				headerText.setText("正在刷新...");
				if (listener != null) {
					listener.onRefresh();
				}
			} else {
				setHeaderTop(-headerHeight);
			}
			break;
		}
		return true;
	}

	/**
	 * A negative margin hides the header above the view; 0 shows it fully.
	 */
	private void setHeaderTop(int top) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.topMargin = top;
		header.setLayoutParams(lp);
	}
}
