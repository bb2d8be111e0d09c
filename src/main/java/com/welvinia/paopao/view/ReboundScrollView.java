/*
 * Lets its single child follow a drag past the top or bottom edge at half the finger's travel,
 * then slides it back when the finger lifts. dispatchTouchEvent keeps the shift in offset,
 * positive when pulled down at the top. It swallows moves while the shift is not zero, so the
 * ScrollView itself does not scroll.
 */
package com.welvinia.paopao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * 拉过顶部或底部时内容跟随移动，松手后回弹的ScrollView
 */
public class ReboundScrollView extends ScrollView {
	private static final float FACTOR = 0.5f;
	private View contentView;
	private float lastY;
	private int offset;

	public ReboundScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0)
			contentView = getChildAt(0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (contentView != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Halved: a 40 px finger move shifts the content by 20 px.
				int dy = (int) ((ev.getY() - lastY) * FACTOR);
				lastY = ev.getY();
				boolean atTop = getScrollY() == 0;
				boolean atBottom = contentView.getMeasuredHeight() <= getHeight() + getScrollY();
				if ((atTop && offset + dy > 0) || (atBottom && offset + dy < 0) || offset != 0) {
					offset += dy;
					// A shift whose edge is no longer reached is dropped to zero instead of
					// carrying over.
					if ((offset > 0 && !atTop) || (offset < 0 && !atBottom))
						offset = 0;
					contentView.setTranslationY(offset);
					if (offset != 0)
						return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (offset != 0) {
					// The translation is cleared first and the animation then plays from the old
					// offset to 0 over 300 ms, so the content looks as if it springs back.
					TranslateAnimation back = new TranslateAnimation(0, 0, offset, 0);
					back.setDuration(300);
					contentView.setTranslationY(0);
					contentView.startAnimation(back);
					offset = 0;
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
