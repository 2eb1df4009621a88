/*
 * Slides this layout's content vertically with a decelerating Scroller: startMoveAnim starts a
 * scroll and invalidates, and each redraw calls computeScroll, which applies the next offset and
 * requests another frame until the Scroller finishes.
 */
package com.cylarel.gch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class MenuRelativeLayout extends RelativeLayout {
	private Scroller m_scroller;
	/**
	 * Durations in milliseconds handed to the Scroller for showing and hiding.
	 */
	private int menuPopTime = 300;
	private int menuDismissTime = 200;

	public MenuRelativeLayout(Context context) {
		super(context);
		Ini(context);
	}

	public MenuRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		Ini(context);
	}

	public MenuRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Ini(context);
	}

	public void setMenuPopTime(int time) {
		this.menuPopTime = time;
	}

	public void setMenuDismissTime(int time) {
		this.menuDismissTime = time;
	}

	@Override
	public void computeScroll() {

		if (m_scroller.computeScrollOffset()) {
			int x = m_scroller.getCurrX();
			int y = m_scroller.getCurrY();

			scrollTo(x, y);

			postInvalidate();

		}

		super.computeScroll();
	}

	private void Ini(Context context) {
		Interpolator interpolator = new DecelerateInterpolator();
		m_scroller = new Scroller(context, interpolator);
	}

	public void startMoveAnim(int startY, int dy, int duration) {

		m_scroller.startScroll(0, startY, 0, dy, duration);

		invalidate();

	}

	/**
	 * 显示菜单方法--意思就是从屏幕下面--移动到指定位置即可.
	 */
	public void PopMenu() {
		// Posted so getHeight reads the laid-out height; with height 400 the content jumps to
		// scrollY -400, below view, then eases by +400 back to 0 over menuPopTime.
		post(new Runnable() {

			@Override
			public void run() {

				int n_y = -MenuRelativeLayout.this.getHeight();
				int n_height = MenuRelativeLayout.this.getHeight();

				MenuRelativeLayout.this.scrollTo(0, n_y);
				MenuRelativeLayout.this.startMoveAnim(n_y, n_height,
						menuPopTime);

			}
		});

	}

	/**
	 * 隐藏菜单方法. 从y/0--移动到隐藏即可
	 */
	public void DismissMenu() {

		// Always starts from scrollY 0 and moves by minus the height, pushing the content down out
		// of view.
		this.startMoveAnim(0, -this.getHeight(), menuDismissTime);
	}

}
