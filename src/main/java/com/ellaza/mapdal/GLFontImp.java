package com.ellaza.mapdal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.File;

/**
 * Holds the paint and font the engine's map labels are drawn with.
 */
final class GLFontImp {
	private static final String TAG = "[GLFontImp]";
	private static final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private GLFontImp() {
	}

	/** @param fontFilePath a font file, or null for the system font */
	static void init(Context context, String fontFilePath) {
		Typeface typeface = Typeface.DEFAULT;
		if (fontFilePath != null && new File(fontFilePath).exists()) {
			typeface = Typeface.createFromFile(fontFilePath);
		} else if (fontFilePath != null) {
			Logger.w(TAG, "[init] font file " + fontFilePath + " not found, system font used");
		}
		synchronized (mPaint) {
			mPaint.setTypeface(typeface);
			mPaint.setColor(Color.WHITE);
		}
	}
}
