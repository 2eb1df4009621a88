/*
 * Turns a ViewPager into a self-advancing carousel: attaching starts a background thread that
 * waits three seconds and then asks a main-thread handler for the next page. Touch callbacks set a
 * shared volatile flag that restarts the wait. Detaching clears the run flag, so the loop ends
 * after its current wait.
 */
package com.cylarel.gch.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cylarel.gch.utils.LogUtils;

/**
 * 图片轮播控件
 * 
 */
public class ImageSwitchGallery extends ViewPager {
	/**
	 * 滚动消息类型
	 */
	private static final int SCROLL = 0;
	/**
	 * 是否自动滚动
	 */
	private volatile boolean mAutoScroll = false;
	/**
	 * 是否有触屏动作
	 */
	private volatile boolean mOnTouch = false;

	/**
	 * Touch handling below pauses the automatic page turn.
	 */
	public ImageSwitchGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startScroll();
	}

	/**
	 * Only the down event is caught here; once the pager takes over a gesture, the later up or
	 * cancel arrives in onTouchEvent, so both methods clear the flag.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();

		if (MotionEvent.ACTION_DOWN == action) {
			mOnTouch = true;
		} else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
			mOnTouch = false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();

		if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
			mOnTouch = false;
		}

		return super.onTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mAutoScroll = false;
	}

	private void startScroll() {
		mAutoScroll = true;
		new Thread() {
			public void run() {
				int i = 0;
				try {
					while (mAutoScroll) {
						i = 0; // 3秒滚动一次，有触摸动作时重新计时

						// Thirty 100 ms sleeps make the 3 second period; while mOnTouch is set the
						// counter drops back to 0, so a turn comes only 3 seconds after the touch
						// ends.
						while (i < 30) {
							try {
								++i;
								Thread.sleep(100);
							} catch (InterruptedException ex) {

								// An interrupt cuts the wait short and a page turn is sent at
								// once.
								break;
							}
							if (mOnTouch) { // 有触摸动作
								i = 0;
							}
						}

						// setCurrentItem has to run on the UI thread, so this thread only asks
						// the handler to move on from the page shown, swiped to or set by the
						// screen.
						Message msg = mHandler.obtainMessage(SCROLL);
						mHandler.sendMessage(msg);
					}

				} catch (Exception ex) {
					LogUtils.e(ex.getMessage());
				}
			}
		}.start();
	}

	/**
	 * Built with no looper argument, so it binds to the thread that creates the view, where
	 * setCurrentItem must run.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SCROLL:
				setCurrentItem(getCurrentItem() + 1, true);
				break;
			}
		};
	};
}
