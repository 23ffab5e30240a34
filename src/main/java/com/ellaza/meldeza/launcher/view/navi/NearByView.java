package com.ellaza.meldeza.launcher.view.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.view.SearchPage;
import com.ellaza.meldeza.launcher.view.navi.utils.NetInfoUtil;

/**
 * Nearby search by category around the car. The 4S dealer category (type -400) goes to the
 * offline car service search.
 */
public class NearByView extends BaseView {
	/** Type code of a nearby category search; -400 is the 4S dealer search. */
	private static final int TYPE_NEARBY = 2;
	private static final int TYPE_FOUR_SERVICES = -400;
	private static final String[] NAMES = { "加油站", "停车场", "充电站", "餐饮", "酒店", "银行", "超市", "4S店" };
	private static final int COLUMNS = 4;

	private SearchPage mPage;

	public NearByView(Context context) {
		super(context);
	}

	public NearByView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {
		setOrientation(VERTICAL);
		LinearLayout row = null;
		for (int i = 0; i < NAMES.length; i++) {
			if (i % COLUMNS == 0) {
				row = BoardUi.row(context, this);
			}
			final String name = NAMES[i];
			final int type = i == NAMES.length - 1 ? TYPE_FOUR_SERVICES : TYPE_NEARBY;
			TextView tv = new TextView(context);
			tv.setText(name);
			tv.setTextSize(18);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, 24, 0, 24);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					search(name, type);
				}
			});
			row.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		setVisibility(View.GONE);
	}

	public void setPage(SearchPage page) {
		mPage = page;
	}

	public void init() {
		setEnabled(!Configs.IS_LIMIT);
	}

	private void search(String keyword, int type) {
		if (Configs.IS_LIMIT) {
			return;
		}
		mPage.setSearchParam(keyword, type, true);
		// The 4S dealer search exists offline only.
		mPage.startSearchByKeyword(type != TYPE_FOUR_SERVICES && NetInfoUtil.getInstance().isNetLinked());
	}

	/** True: the page goes back to its main view. */
	public boolean onBack() {
		return true;
	}
}
