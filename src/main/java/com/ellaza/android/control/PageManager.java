package com.ellaza.android.control;

import android.view.View;
import android.view.ViewGroup;

import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.PageObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The page stack of AppBaseActivity. Index 0 is the bottom; mCurrentIndex is the page shown.
 * Pages above the current index are left until clearPage (called when a switch animation has
 * ended), so the outgoing page stays alive while it animates. A page removed from the stack is
 * destroyed when its destoryFlag() is true, otherwise it is kept for getCachedPage.
 */
public class PageManager {
	private final ArrayList<PageObject> mPages = new ArrayList<PageObject>();
	/** Pages out of the stack that asked not to be destroyed, by position. */
	private final HashMap<Integer, PageObject> mKeptPages = new HashMap<Integer, PageObject>();
	private int mCurrentIndex = -1;

	/**
	 * Puts the page right above the current one and makes it current. A page already in the
	 * stack is moved there instead of being added twice.
	 */
	public void pushPage(PageObject page, int flag, FilterObj obj) {
		int old = mPages.indexOf(page);
		if (old >= 0) {
			mPages.remove(old);
			if (old <= mCurrentIndex) {
				mCurrentIndex--;
			}
		}
		mKeptPages.remove(page.getPosition());
		mCurrentIndex++;
		mPages.add(mCurrentIndex, page);
	}

	/** The page for a position from the stack or from the kept pages; null if there is none. */
	public PageObject getCachedPage(int position) {
		PageObject page = getPageObjByPos(position);
		if (page == null) {
			page = mKeptPages.get(position);
		}
		return page;
	}

	public int getCurrentPageIndex() {
		return mCurrentIndex;
	}

	public void setCurrentPageIndex(int index) {
		mCurrentIndex = index;
	}

	/** Position of the current page, -1 when the stack is empty. */
	public int getCurrentPagePosition() {
		PageObject page = getCurrentPageObj();
		return page == null ? -1 : page.getPosition();
	}

	public PageObject getCurrentPageObj() {
		return getPageObjByIndex(mCurrentIndex);
	}

	public PageObject getPageObjByIndex(int index) {
		if (index < 0 || index >= mPages.size()) {
			return null;
		}
		return mPages.get(index);
	}

	/** The topmost stack entry with this position, or null. */
	public PageObject getPageObjByPos(int position) {
		int index = getPageIndexByPosition(position, false);
		return index == -1 ? null : mPages.get(index);
	}

	/**
	 * Index of the page with this position, searching from the bottom when fromFirst is true and
	 * from the current page down otherwise; -1 if absent.
	 */
	public int getPageIndexByPosition(int position, boolean fromFirst) {
		if (fromFirst) {
			for (int i = 0; i < mPages.size(); i++) {
				if (mPages.get(i).getPosition() == position) {
					return i;
				}
			}
		} else {
			for (int i = mPages.size() - 1; i >= 0; i--) {
				if (mPages.get(i).getPosition() == position) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Makes the main page (the lowest page whose isMainPage() is true, else the bottom page)
	 * current, so the next push lands right above it; the pages above go at clearPage.
	 */
	public void getMainPageToFirst() {
		if (mPages.isEmpty()) {
			return;
		}
		int main = 0;
		for (int i = 0; i < mPages.size(); i++) {
			BasePage page = mPages.get(i).getPage();
			if (page != null && page.isMainPage()) {
				main = i;
				break;
			}
		}
		mCurrentIndex = main;
	}

	/** Removes the entry at index from the stack. */
	public void popPage(int index) {
		if (index < 0 || index >= mPages.size()) {
			return;
		}
		PageObject page = mPages.remove(index);
		if (index <= mCurrentIndex) {
			mCurrentIndex--;
		}
		releasePage(page);
	}

	/** Removes the entries above the current page. */
	public void clearPage() {
		while (mPages.size() > mCurrentIndex + 1) {
			releasePage(mPages.remove(mPages.size() - 1));
		}
	}

	public ArrayList<PageObject> getPages() {
		return mPages;
	}

	public int getPagesNum() {
		return mPages.size();
	}

	public void onResume() {
		for (PageObject page : new ArrayList<PageObject>(mPages)) {
			if (page.getPage() != null) {
				page.getPage().onResume();
			}
		}
	}

	public void onPause() {
		for (PageObject page : new ArrayList<PageObject>(mPages)) {
			if (page.getPage() != null) {
				page.getPage().onPause();
			}
		}
	}

	public void onRestart() {
		for (PageObject page : new ArrayList<PageObject>(mPages)) {
			if (page.getPage() != null) {
				page.getPage().onRestart();
			}
		}
	}

	/** Destroys every page, in the stack and kept, and empties the stack. */
	public void onRelease() {
		ArrayList<PageObject> all = new ArrayList<PageObject>(mPages);
		all.addAll(mKeptPages.values());
		mPages.clear();
		mKeptPages.clear();
		mCurrentIndex = -1;
		for (PageObject page : all) {
			if (page.getPage() != null) {
				page.getPage().onDestroy();
			}
		}
	}

	private void releasePage(PageObject page) {
		if (mPages.contains(page)) {
			return;
		}
		BasePage basePage = page.getPage();
		if (basePage != null && !basePage.destoryFlag()) {
			mKeptPages.put(page.getPosition(), page);
			return;
		}
		if (basePage != null) {
			basePage.onDestroy();
		}
		View view = page.getView();
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
