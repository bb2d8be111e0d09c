/*
 * Fades a view from opaque to transparent over 600 ms, and fillAfter leaves it transparent once
 * the fade ends.
 */
package com.welvinia.paopao.view;

import android.view.animation.AlphaAnimation;

/**
 * 退出动画：页面渐隐
 */
public class ExitAnimation extends AlphaAnimation {
	public ExitAnimation() {
		super(1.0f, 0.0f);
		setDuration(600);
		setFillAfter(true);
	}
}
