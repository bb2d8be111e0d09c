/*
 * Wraps a ScrollOverListView with a header row that follows a pull past the top and a footer row
 * that asks for more. The list's pull distances drive the header's text and padding through
 * onPullDown and onRelease. A release far enough calls the listener's onRefresh; a footer tap or,
 * when enabled, a scroll to the end calls onMore. The isRefreshing and isFetchingMore flags block
 * new requests until the caller ends them with RefreshComplete or notifyDidMore.
 */
package com.welvinia.paopao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、底部"查看更多"的列表。表头是列表的第一行，所以列表位置要减一。
 */
public class PullDownView extends LinearLayout implements ScrollOverListView.OnScrollOverListener {

	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	/**
	 * Pull distance in pixels from which a release refreshes; at exactly 120 the header already
	 * shows the release prompt.
	 */
	private static final int REFRESH_DISTANCE = 120;
	private final ScrollOverListView mListView;
	private final TextView mHeader;
	private final TextView mFooter;
	private OnPullDownListener mListener;
	private boolean isRefreshing;
	private boolean isFetchingMore;
	private boolean isHeaderHidden;
	private boolean isAutoFetchMore;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mListView = new ScrollOverListView(context);
		mListView.setOnScrollOverListener(this);

		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setText("下拉刷新");
		mHeader.setVisibility(GONE);
		LinearLayout headerBox = new LinearLayout(context);
		headerBox.addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The text sits inside a box, so the box keeps its list row while only the text inside is
		// hidden or shown.
		mListView.addHeaderView(headerBox, null, true);

		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(0, 30, 0, 30);
		mFooter.setText("查看更多");
		mFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchMore();
			}
		});
		LinearLayout footerBox = new LinearLayout(context);
		footerBox.addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mListView.addFooterView(footerBox, null, false);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// total counts the header and footer rows, so more than 2 means at least one data
				// row; first + visible reaching total means the footer is on screen, and fetchMore
				// keeps repeated scroll calls from loading twice.
				if (isAutoFetchMore && total > 2 && first + visible >= total)
					fetchMore();
			}
		});
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ScrollOverListView getListView() {
		return mListView;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mListener = listener;
	}

	/**
	 * 滑到底部时自动加载更多
	 */
	public void enableAutoFetchMore(boolean enable, int index) {
		isAutoFetchMore = enable;
		if (enable)
			setShowFooter();
	}

	public void setHideHeader() {
		// Nothing in this class sets it back to false, so pulls are ignored from then on.
		isHeaderHidden = true;
		mHeader.setVisibility(GONE);
	}

	public void setShowFooter() {
		mFooter.setVisibility(VISIBLE);
	}

	public void setHideFooter() {
		mFooter.setVisibility(GONE);
	}

	/**
	 * 刷新结束
	 */
	public void RefreshComplete() {
		isRefreshing = false;
		mHeader.setText("下拉刷新");
		mHeader.setVisibility(GONE);
	}

	/**
	 * 加载更多结束
	 */
	public void notifyDidMore() {
		isFetchingMore = false;
		mFooter.setText("查看更多");
	}

	private void fetchMore() {
		// The footer-visibility check means a footer hidden with setHideFooter also stops
		// automatic loading.
		if (isFetchingMore || isRefreshing || mListener == null || mFooter.getVisibility() != VISIBLE)
			return;
		isFetchingMore = true;
		mFooter.setText("正在加载...");
		mListener.onMore();
	}

	@Override
	public void onPullDown(int distance) {
		if (isHeaderHidden || isRefreshing || mListener == null)
			return;
		mHeader.setVisibility(distance > 0 ? VISIBLE : GONE);
		// Top padding is half the pull: a 120 px pull pushes the text down 60 px.
		mHeader.setPadding(0, distance / 2, 0, 0);
		mHeader.setText(distance >= REFRESH_DISTANCE ? "松开刷新" : "下拉刷新");
	}

	@Override
	public void onRelease(int distance) {
		if (isHeaderHidden || isRefreshing || mListener == null)
			return;
		// A refresh keeps the header visible and blocks further pulls and loads until
		// RefreshComplete; a short release just hides the header.
		if (distance >= REFRESH_DISTANCE) {
			isRefreshing = true;
			mHeader.setPadding(0, 0, 0, 0);
			mHeader.setText("正在刷新...");
			mListener.onRefresh();
		} else {
			mHeader.setVisibility(GONE);
		}
	}
}
