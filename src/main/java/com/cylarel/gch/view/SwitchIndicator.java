/*
 * Draws a row of indicator dots: setTotal replaces all children with count ImageViews showing the
 * common drawable, and setCurrentIndex gives the child at the index the select drawable and every
 * other child the common one. Both drawables come from the SwitchIndicator styled attributes, so a
 * view built with the context-only constructor keeps them null, and both methods return without
 * changing anything.
 */
package com.cylarel.gch.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cylarel.gch.R;
import com.cylarel.gch.utils.LogUtils;

/**
 * *************************************************************************
 * * DESCRIPTION : 轮显动画的指示器控件类 ****
 *************************************************************************
 */
public class SwitchIndicator extends LinearLayout {
	private Context mContext;
	// 未选中时的图标
	private Drawable mCommonIco;
	// 选中时的图标
	private Drawable mSelectIco;

	public SwitchIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;

		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.SwitchIndicator);

		// Read by position in R.styleable.SwitchIndicator: index 0 is the unselected dot, index 1
		// the selected one.
		mCommonIco = ta.getDrawable(0);
		mSelectIco = ta.getDrawable(1);

		ta.recycle();
	}

	public SwitchIndicator(Context context) {
		super(context);
	}

	/**
	 * 添加指示器的总数
	 * 
	 * @param count
	 */
	public void setTotal(int count) {
		addImageView(count);
	}

	/**
	 * 设置选中的指示器
	 * 
	 * @param index
	 */
	public void setCurrentIndex(int index) {
		try {
			if (mCommonIco == null || mSelectIco == null) {
				return;
			}

			ImageView imageView;
			for (int i = 0; i < getChildCount(); i++) {
				imageView = (ImageView) getChildAt(i);
				// An index outside 0 to getChildCount()-1 leaves every dot showing the common
				// drawable.
				if (index == i)
					imageView.setBackgroundDrawable(mSelectIco);
				else
					imageView.setBackgroundDrawable(mCommonIco);

			}
		} catch (Exception ex) {
			LogUtils.e(ex.getMessage());
		}

	}

	private void addImageView(int count) {
		try {
			if (mCommonIco == null) {
				return;
			}

			if (getChildCount() > 0) {
				this.removeAllViews();
			}

			ImageView imageView;
			for (int i = 0; i < count; i++) {
				imageView = new ImageView(this.mContext);
				LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER;
				// Every child but the first gets a right margin of 5 dp, converted to pixels by
				// getCalculateSize.
				if (i == 0)
					lp.setMargins(0, 0, 0, 0);
				else
					lp.setMargins(0, 0, getCalculateSize(5), 0);
				imageView.setBackgroundDrawable(mCommonIco);
				this.addView(imageView, lp);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private int getCalculateSize(int size) {
		try {
			DisplayMetrics metric = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay()
					.getMetrics(metric);
			// Converts against the 160 dpi baseline, e.g. densityDpi 480 turns 5 into 2400/160 =
			// 15; if mContext is not an Activity, the cast throws and size is returned
			// unconverted.
			int size_temp = metric.densityDpi * size;
			size = size_temp / 160;
		} catch (Exception ex) {

		}
		return size;
	}
}
