/*
 * Reports how far a finger has dragged down while the list sits at its top, and consumes those
 * moves so the list does not scroll. mDownY holds the anchor Y, or -1 when not tracking. It is set
 * on a press at the top or on the first move that reaches the top, and cleared on lift.
 */
package com.welvinia.paopao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 能察觉拉过顶部的ListView：在顶部继续下拉时把拉动距离交给监听器
 */
public class ScrollOverListView extends ListView {

	interface OnScrollOverListener {
		/** 在顶部下拉，distance为按下后向下拉过的距离 */
		void onPullDown(int distance);

		/** 手指抬起，distance为最后拉过的距离 */
		void onRelease(int distance);
	}

	private OnScrollOverListener mListener;
	private float mDownY = -1;
	private int mDistance;

	public ScrollOverListView(Context context) {
		super(context);
	}

	public ScrollOverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void setOnScrollOverListener(OnScrollOverListener listener) {
		mListener = listener;
	}

	private boolean isAtTop() {
		// An empty list counts as at the top; otherwise the first item must be shown with its top
		// not above the padding.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = isAtTop() ? ev.getY() : -1;
			mDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDownY < 0 && isAtTop())
				mDownY = ev.getY();
			if (mDownY >= 0 && mListener != null) {
				// Measured from the anchor and floored at 0: anchor 100 with the finger at 250
				// gives 150, with the finger at 80 gives 0, which still reaches the listener.
				mDistance = Math.max(0, (int) (ev.getY() - mDownY));
				mListener.onPullDown(mDistance);
				if (mDistance > 0)
					return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a drag with a positive distance is reported and swallowed; a plain tap falls
			// through to the list.
			if (mDownY >= 0 && mListener != null && mDistance > 0) {
				mListener.onRelease(mDistance);
				mDownY = -1;
				mDistance = 0;
				return true;
			}
			mDownY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
