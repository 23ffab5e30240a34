/*
 * View that downloads a GIF on a worker thread, decodes it as a Movie on the main thread and
 * redraws itself each animation frame while visible. The newest URL is remembered, so a download
 * that finishes after a later setUrl call is dropped. Drawing works out the frame from the time
 * since playback started and scales the movie to fit the view without changing its aspect ratio.
 */
package com.ellaza.meldeza.launcher.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.ellaza.meldeza.launcher.LogManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plays an animated GIF loaded from a URL, scaled to fit the view.
 */
public class GifView extends View {
	private static final String TAG = "GifView";

	/**
	 * Main-thread handler that moves decoded results from the download thread onto the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Movie mMovie;
	/**
	 * Uptime when playback began; 0 means not started, and onDraw sets it on its first frame.
	 */
	private long mMovieStart;
	private String mUrl;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Loads the GIF in the background and starts playing it. */
	public void setUrl(final String url) {
		mUrl = url;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final byte[] data = download(url);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checking url against mUrl drops a download superseded by a later setUrl
						// call.
						if (data != null && url != null && url.equals(mUrl)) {
							mMovie = Movie.decodeByteArray(data, 0, data.length);
							// Resetting the start time makes the new movie play from its first
							// frame.
							mMovieStart = 0;
							invalidate();
						}
					}
				});
			}
		}).start();
	}

	private static byte[] download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			LogManager.e(TAG, "load failed: " + e.getMessage());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// decodeByteArray can yield null, and a zero size would break the scale division, so
		// nothing is drawn then.
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		int duration = mMovie.duration();
		// Elapsed time wraps at the duration: with a duration of 1200 ms and 3500 ms elapsed, the
		// frame at 1100 ms is shown. A still image with duration 0 always shows time 0.
		mMovie.setTime(duration > 0 ? (int) ((now - mMovieStart) % duration) : 0);
		// The smaller ratio keeps the aspect ratio: a 100x100 GIF in a 300x200 view gets min(3, 2)
		// = 2 and fills 200x200 from the top-left corner.
		float scale = Math.min((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
		canvas.save();
		canvas.scale(scale, scale);
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
		// Only animated movies in a visible view schedule the next frame, so a hidden or still
		// view stops the redraw loop.
		if (duration > 0 && getVisibility() == VISIBLE) {
			postInvalidateOnAnimation();
		}
	}
}
