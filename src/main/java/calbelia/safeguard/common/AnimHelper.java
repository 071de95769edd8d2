/*
 * Starts short view animations: a horizontal slide, and an expand effect built by ExpandAnimation.
 */
package calbelia.safeguard.common;

import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

public class AnimHelper {
	
	public static void move(View v, int startX, int toX) {
		TranslateAnimation anim = new TranslateAnimation(startX, toX, 0, 0);
		// Lasts 200 ms; fill-after keeps the view drawn at toX once the animation ends, though its
		// layout position is unchanged.
		anim.setDuration(200);
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}
	public static void setExpandAnimation(View toolbar){		
		ExpandAnimation expandAni = new ExpandAnimation(toolbar, 200);
		expandAni.setStartOffset(0);
		toolbar.startAnimation(expandAni);
	}
	public static void setExpandAnimation(View toolbar,TextView smsContentTv){
		
		ExpandAnimation expandAni = new ExpandAnimation(toolbar, smsContentTv, 200);
		expandAni.setStartOffset(0);
		toolbar.startAnimation(expandAni);
	}
}
