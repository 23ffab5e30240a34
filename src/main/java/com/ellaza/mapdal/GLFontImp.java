package com.ellaza.mapdal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.File;

/**
 * Draws text for the engine's map labels: the engine asks for a glyph bitmap of a string at a
 * size and gets it drawn with the app's font.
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

	/** Called by the engine: the width in pixels of text at the given size. */
	@SuppressWarnings("unused")
	private static int measureText(String text, int size) {
		synchronized (mPaint) {
			mPaint.setTextSize(size);
			return (int) Math.ceil(mPaint.measureText(text));
		}
	}

	/** Called by the engine: text drawn white on transparent, one line, size pixels high. */
	@SuppressWarnings("unused")
	private static Bitmap drawText(String text, int size) {
		synchronized (mPaint) {
			mPaint.setTextSize(size);
			Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
			int width = Math.max(1, (int) Math.ceil(mPaint.measureText(text)));
			int height = Math.max(1, fm.bottom - fm.top);
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			new Canvas(bitmap).drawText(text, 0, -fm.top, mPaint);
			return bitmap;
		}
	}
}
