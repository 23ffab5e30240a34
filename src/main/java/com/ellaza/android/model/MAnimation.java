package com.ellaza.android.model;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/** The page switch animations: forward pushes to the left, back pushes to the right. */
public class MAnimation {
	private static final long DURATION = 300;

	public static Animation push_left_in = create(1f, 0f);
	public static Animation push_left_out = create(0f, -1f);
	public static Animation push_right_in = create(-1f, 0f);
	public static Animation push_right_out = create(0f, 1f);

	private static Animation create(float fromX, float toX) {
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
				Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f);
		anim.setDuration(DURATION);
		return anim;
	}
}
