package com.meldeza.android.welink.wechat.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * An image view that shows the image at a URL (universal-image-loader), and its default image
 * until the image is there or when there is no URL.
 */
public class MyNetworkImageView extends ImageView {
	private int mDefaultImageResId;
	private String mUrl;

	public MyNetworkImageView(Context context) {
		super(context);
	}

	public MyNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDefaultImageResId(int resId) {
		mDefaultImageResId = resId;
		if (TextUtils.isEmpty(mUrl) && resId != 0) {
			setImageResource(resId);
		}
	}

	public void setImageUrl(String url) {
		mUrl = url;
		if (mDefaultImageResId != 0) {
			setImageResource(mDefaultImageResId);
		}
		// The loader is set up by the application; without it only the default image shows.
		if (!TextUtils.isEmpty(url) && ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(url, this);
		} else if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().cancelDisplayTask(this);
		}
	}
}
