/*
 * Splits its text into pages that fit the view height and shows one page at a time. Each layout
 * pass runs subContent. If no pages are cut yet, it measures how many lines fit, slices the full
 * text at the line starts of the current layout, and shows the current page. If the size changes
 * after pages exist, it restores the full text so a later pass recuts it. prePage and nextPage
 * step through the cut pages and report the position to the listener.
 */
package com.ellaza.meldeza.launcher.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class ReadView extends TextView {
	private int currPage = 1;
	private int mWidth;
	private int mHeight;
	private int pageLine;
	private String[] strings;
	private int pageCount;
	/**
	 * Full text that pages are cut from. Slicing needs the layout of this full text, so strings is
	 * cleared whenever the full text is shown again.
	 */
	CharSequence oldContent;
	private Handler mHandler = new Handler();
	private OnPageChangeListener listener;

	public ReadView(Context context, @Nullable AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public ReadView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ReadView(Context context) {
		super(context);
		init();
	}

	private void init() {
		oldContent = getText();
		
	}
	public void updateText(String text){
		// Text equal to the stored text is ignored, which keeps the pages and current page. New
		// text drops the pages so the next layout recuts them.
		if (text != null && !text.equals(oldContent)) {
			oldContent = text;
			strings = null;
			setText(oldContent);
		}
	}


	// Returns true when the size is unchanged; otherwise stores the new size.
	private boolean isViewSizeChange(int height, int width) {
		if (this.mHeight == height && this.mWidth == width) {
			return true;
		}
		this.mHeight = height;
		this.mWidth = width;
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		subContent();
	}

	public void prePage() {
		if (strings == null) {
			// Pages are not cut yet; asking for layout makes onLayout run subContent.
			requestLayout();
		} else if (currPage <= 1) {
			currPage = 1;
		} else {
			currPage--;
			if (listener != null) {
				listener.onPageChage(currPage, pageCount);
			}
			setText(strings[currPage - 1]);
		}
	}

	public void nextPage() {
		if (strings == null) {
			requestLayout();
		} else if (currPage >= pageCount) {
			currPage = pageCount;
		} else {
			currPage++;
			if (listener != null) {
				listener.onPageChage(currPage, pageCount);
			}
			setText(strings[currPage - 1]);
		}
	}

	private int getLineHeight(int line) {
		Rect rect = new Rect();
		getLineBounds(line, rect);
		return rect.bottom - rect.top;
	}

	public void subContent() {
		// This first call also stores a new size. So after a size change with no pages, the
		// else-if check sees the size as unchanged and control falls to the else branch.
		if (!isViewSizeChange(getHeight(), getWidth()) && strings != null) {
			// Posted rather than run inline, so the full text is restored after this layout pass.
			// Its setText leads to another layout that recuts the pages.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					setText(oldContent.toString());
					strings = null;
				}
			});
		}else if (isViewSizeChange(getHeight(), getWidth()) && strings != null) {
		}
		else {
			// Lines per page from the first line's height, with a minimum of 1. For example,
			// height 500 and line height 50 give 10.
			pageLine = Math.max(1, getHeight() / getLineHeight(0));
			// Ceiling division: 25 lines at 10 per page give 3 pages.
			if (getLineCount() % pageLine == 0) {
				pageCount = getLineCount() / pageLine;
			} else {
				pageCount = getLineCount() / pageLine + 1;
			}
			if (currPage >= pageCount) {
				currPage = pageCount;
			}
			if (listener != null) {
				listener.onPageChage(currPage, pageCount);
			}
			if (oldContent == null) {
				oldContent = getText();
			}
			// 分割
			strings = new String[pageCount];
			for (int i = 0; i < pageCount; i++) {
				CharSequence newContent = oldContent.subSequence(
						getCharNum(i), getCharNum(i + 1));
				strings[i] = newContent.toString();
			}

			// Showing one page causes another layout. That pass finds the size unchanged and
			// strings set, so it changes nothing.
			setText(strings[currPage - 1]);
		}
	}

	/**
	 * Start offset of a page in oldContent: 0 for the first page, the full length once past the
	 * last line, else the start offset of line pageLine * page.
	 */
	public int getCharNum(int page) {
		// 返回需要分开向后的字符数
		if (page == 0) {
			return 0;
		} else if (pageLine * page >= getLineCount()) {
			return oldContent.length();
		}
		
		return getLayout().getLineStart(pageLine * page);
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	public interface OnPageChangeListener {
		void onPageChage(int currPage, int pageCount);
	}
}
