/*
 * Animates a view in or out by fading its alpha and sliding it horizontally by 30dp over 300 ms.
 * It also switches the view's visibility at the start and end.
 */
package com.cylarel.gch.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;

public class AnimUtil {
 	/**
 	 * With show true, alpha runs 0 to 1 and translationX runs 30dp to 0. With show false, both
 	 * ranges run the other way.
 	 */
 	public static void disapperAnim(final Context context,final View target,final boolean show){
		PropertyValuesHolder pVHAlpha;
		PropertyValuesHolder pVHTranslationX;
		if(show){
			pVHAlpha = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);
			pVHTranslationX = PropertyValuesHolder.ofFloat("translationX",CommonUtil.dip2px(context, 30), 0f);
		}else{
			pVHAlpha = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);
			pVHTranslationX = PropertyValuesHolder.ofFloat("translationX",0f,CommonUtil.dip2px(context, 30));
		}
		ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(target, pVHAlpha, pVHTranslationX).setDuration(300);
		oa.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(Animator arg0) {
				// The view is made visible at the start so that a fade-in can be seen.
				target.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				// Only a hide animation ends with GONE, which also removes the view's space from
				// the layout.
				if(!show){
					target.setVisibility(View.GONE);
				}
			}
		});
		oa.start();
	
	}
}
