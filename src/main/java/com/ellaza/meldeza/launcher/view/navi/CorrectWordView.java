/*
 * Shows a strip with up to four suggested-keyword buttons and up to four city buttons, and turns
 * taps on them into new searches on the owning SearchResultView. initView inflates the layout,
 * keeps the rows and buttons in fields and makes this view the click listener for all eight
 * buttons; the show methods read mContext and those fields, so initView must run before any of
 * them. Each show method puts display text on a button and the matching data object in its tag.
 * onClick reads the tag back and dispatches on its runtime type, so the tag, not the text, decides
 * what is searched. setPage must be called before a tap or showCityJump, since both use mPage.
 */
package com.ellaza.meldeza.launcher.view.navi;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fgfda.android.launcher.R;
import com.ellaza.poiquery.CityDistributionItem;
import com.ellaza.poiquery.CitySuggestionItem;
import com.ellaza.poiquery.RegionPoiItem;
import com.ellaza.meldeza.launcher.view.navi.bean.City;
import com.ellaza.meldeza.launcher.view.navi.controler.MapStatus;
import com.ellaza.meldeza.launcher.view.navi.controler.UserMsg;
import com.ellaza.meldeza.launcher.view.navi.utils.Utils;

import java.util.List;

public class CorrectWordView extends BaseView implements View.OnClickListener{
	
	/**
	 * Owning results page that receives the chosen keyword or city; it stays null until setPage is
	 * called.
	 */
	private SearchResultView mPage;
	private TextView mTvCorrectTip, mTvCityTip;
	private TextView mBtnWord0, mBtnWord1, mBtnWord2, mBtnWord3;
	private TextView mBtnCity0, mBtnCity1, mBtnCity2, mBtnCity3;
	/**
	 * Root of the inflated layout; the two rows and all buttons are looked up inside it.
	 */
	private View mView;
	private LinearLayout mCorrectLayout;
	private LinearLayout mCityLayout;
	private Context mContext;
	public CorrectWordView(Context context) {
		super(context);
	}
	
	public CorrectWordView(Context context, AttributeSet attr) {
		super(context, attr);
	}	
	
	/**
	 * Must run once before the show, init and setHight methods, which would otherwise meet null
	 * fields.
	 */
	public void initView(Context context) {
		mContext = context;
		
		// Inflated with a null parent and then attached by the addView call below with explicit
		// layout params.
		mView = LayoutInflater.from(context).inflate(R.layout.navi_sresultpage_correct_layout, null);
		mCorrectLayout = (LinearLayout) mView.findViewById(R.id.ll_correct);
		mCityLayout = (LinearLayout) mView.findViewById(R.id.ll_city);
		
		mTvCorrectTip = (TextView) mView.findViewById(R.id.tv_correct_tip);
		mTvCityTip = (TextView) mView.findViewById(R.id.tv_city_tip);
		
		mBtnWord0 = (TextView) mView.findViewById(R.id.btn_correct0);
		mBtnWord1 = (TextView) mView.findViewById(R.id.btn_correct1);
		mBtnWord2 = (TextView) mView.findViewById(R.id.btn_correct2);
		mBtnWord3 = (TextView) mView.findViewById(R.id.btn_correct3);
		
		mBtnCity0 = (TextView) mView.findViewById(R.id.btn_city0);
		mBtnCity1 = (TextView) mView.findViewById(R.id.btn_city1);
		mBtnCity2 = (TextView) mView.findViewById(R.id.btn_city2);
		mBtnCity3 = (TextView) mView.findViewById(R.id.btn_city3);
		
		mBtnWord0.setOnClickListener(this);
		mBtnWord1.setOnClickListener(this);
		mBtnWord2.setOnClickListener(this);
		mBtnWord3.setOnClickListener(this);
		
		mBtnCity0.setOnClickListener(this);
		mBtnCity1.setOnClickListener(this);
		mBtnCity2.setOnClickListener(this);
		mBtnCity3.setOnClickListener(this);
		
		addView(mView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	public void setPage(SearchResultView page) {
		mPage = page;
	}
	
	/**
	 * Hides both rows but leaves this view's own visibility as it is.
	 */
	public void init() {
		mCorrectLayout.setVisibility(View.GONE);
		mCityLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Only 1 and 2 change anything: both rows get 62dp or 68dp; any other value leaves their
	 * heights unchanged. The row params are cast to LinearLayout.LayoutParams, so each row's
	 * parent in the layout must be a LinearLayout.
	 */
	public void setHight(int num) {
		if (num == 1) {
			LinearLayout.LayoutParams params0 = (LinearLayout.LayoutParams) mCorrectLayout.getLayoutParams();
			params0.height = getDp(62);
			mCorrectLayout.setLayoutParams(params0);
			LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) mCityLayout.getLayoutParams();
			params1.height = getDp(62);
			mCityLayout.setLayoutParams(params1);
		} else if (num == 2) {
			LinearLayout.LayoutParams params0 = (LinearLayout.LayoutParams) mCorrectLayout.getLayoutParams();
			params0.height = getDp(68);
			mCorrectLayout.setLayoutParams(params0);
			LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) mCityLayout.getLayoutParams();
			params1.height = getDp(68);
			mCityLayout.setLayoutParams(params1);
		}
	}
	/**
	 * 将dp值换算为像素
	 */
	private int getDp(int i) {
		// applyDimension returns a float that the cast truncates; on a density of 1.5, 62dp gives
		// 93.0 and so 93 px.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i, getResources().getDisplayMetrics());
		return height;
	}
	@Override
	public void onClick(View v) {
		// Reads the tag set by the last show call; it is null for a button that no show call has
		// filled.
		Object object = v.getTag();
		switch (v.getId()) {
		case R.id.btn_correct0:
			viewCorrect(object, 0);
			break;
		case R.id.btn_correct1:
			viewCorrect(object, 1);
			break;
		case R.id.btn_correct2:
			viewCorrect(object, 2);
			break;
		case R.id.btn_correct3:
			viewCorrect(object, 3);
			break;
		case R.id.btn_city0:
			viewClick(object, 0);
			break;
		case R.id.btn_city1:
			viewClick(object, 1);
			break;
		case R.id.btn_city2:
			viewClick(object, 2);
			break;
		case R.id.btn_city3:
			viewClick(object, 3);
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * A tag that is not a String, such as null, does nothing. The keyword is set on the page
	 * first, then saved to the suggestion history, then searched.
	 */
	private void viewCorrect(Object object, int index) {
		if (object instanceof String) {
			String word = (String)object;
			mPage.setKeyWord(word);
			// An existing word is updated rather than added, so the history does not get the same
			// word twice.
			if (UserMsg.hasSuggestByWord(word)) {
				UserMsg.updateSuggestWord(word);
			} else {
				UserMsg.addSuggestWord(word);
			}
			mPage.getPage().correctWordSearch(word);
		}
	}
	
	/**
	 * The tag's type picks both the name field and the source label passed to changCitySearch.
	 * Tags from showCitySuggest and showCityDistritView are City objects, so both take the City
	 * branch with "from_suggest".
	 */
	private void viewClick(Object object, int index) {
		String city = "";
		if (object instanceof RegionPoiItem) {
			RegionPoiItem formerDistrict = (RegionPoiItem)object;			
			city = formerDistrict.name;
			mPage.getPage().changCitySearch(city, "from_distribution_jump");
		} else if (object instanceof CityDistributionItem) {
			CityDistributionItem cityDistribution = (CityDistributionItem)object;
			city = cityDistribution.name;
			mPage.getPage().changCitySearch(cityDistribution.name, "from_distribution");			
		} else if (object instanceof CitySuggestionItem) {
			CitySuggestionItem citySuggestion = (CitySuggestionItem)object;
			city = citySuggestion.simpleName;
			mPage.getPage().changCitySearch(city, "from_suggest");
		} else if (object instanceof City) {
			City citySuggestion = (City)object;
			city = citySuggestion.name;
			mPage.getPage().changCitySearch(city, "from_suggest");
		}
		// city stays at its initial value when no branch matches, and the page's city name is only
		// set when Utils.isNull(city) is false.
		if(!Utils.isNull(city)){
			mPage.setCityName(city);
		}
	}
	
	/**
	 * A null or empty list returns at once, leaving the view as it was. This method hides the city
	 * row, but the city show methods do not hide the keyword row, so call order decides whether
	 * one row or both are shown.
	 */
	public void showCorrectWord(List<String> correctList) {
		if (correctList != null && correctList.size() != 0) {
			this.setVisibility(View.VISIBLE);
			mCorrectLayout.setVisibility(View.VISIBLE);
			mCityLayout.setVisibility(View.GONE);
			mTvCorrectTip.setText(mContext.getResources().getString(R.string.navi_suggest_keywords));
			// The case is the list size: 1 to 3 fill that many buttons; 4 or more use default,
			// which shows only the first four entries.
			switch (correctList.size()) {
			case 1:
				mBtnWord0.setText(correctList.get(0));
				mBtnWord0.setTag(correctList.get(0));
				mBtnWord0.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the empty slots' space, so the filled buttons
				// keep their positions.
				mBtnWord1.setVisibility(View.INVISIBLE);
				mBtnWord2.setVisibility(View.INVISIBLE);
				mBtnWord3.setVisibility(View.INVISIBLE);
				break;
			case 2:
				mBtnWord0.setText(correctList.get(0));
				mBtnWord1.setText(correctList.get(1));
				
				mBtnWord0.setTag(correctList.get(0));
				mBtnWord1.setTag(correctList.get(1));

				mBtnWord0.setVisibility(View.VISIBLE);
				mBtnWord1.setVisibility(View.VISIBLE);
				mBtnWord2.setVisibility(View.INVISIBLE);
				mBtnWord3.setVisibility(View.INVISIBLE);
				break;
			case 3:
				mBtnWord0.setText(correctList.get(0));
				mBtnWord1.setText(correctList.get(1));
				mBtnWord2.setText(correctList.get(2));
				
				mBtnWord0.setTag(correctList.get(0));
				mBtnWord1.setTag(correctList.get(1));
				mBtnWord2.setTag(correctList.get(2));
				
				mBtnWord0.setVisibility(View.VISIBLE);
				mBtnWord1.setVisibility(View.VISIBLE);
				mBtnWord2.setVisibility(View.VISIBLE);
				mBtnWord3.setVisibility(View.INVISIBLE);
				break;
			default:
				mBtnWord0.setText(correctList.get(0));
				mBtnWord1.setText(correctList.get(1));
				mBtnWord2.setText(correctList.get(2));
				mBtnWord3.setText(correctList.get(3));

				mBtnWord0.setTag(correctList.get(0));
				mBtnWord1.setTag(correctList.get(1));
				mBtnWord2.setTag(correctList.get(2));
				mBtnWord3.setTag(correctList.get(3));
				
				mBtnWord0.setVisibility(View.VISIBLE);
				mBtnWord1.setVisibility(View.VISIBLE);
				mBtnWord2.setVisibility(View.VISIBLE);
				mBtnWord3.setVisibility(View.VISIBLE);
				break;
			}
		}
	}
	
	/**
	 * Same slot-filling scheme as showCorrectWord, but for the city row, and each label also
	 * carries a count. A null or empty list leaves the view unchanged.
	 */
	public void showCityDistritView(List<City> cityDistriList) {
		if (cityDistriList != null && cityDistriList.size() != 0) {
			this.setVisibility(View.VISIBLE);
			mCityLayout.setVisibility(View.VISIBLE);
			mTvCityTip.setText(mContext.getResources().getString(R.string.navi_suggest_cities));
			switch (cityDistriList.size()) {
			case 1:
				// %d needs num to be an integral type; a city named A with num 12 shows as "A (12)
				// ".
				mBtnCity0.setText(cityDistriList.get(0).name + String.format(" (%d) ", cityDistriList.get(0).num));
				mBtnCity0.setTag(cityDistriList.get(0));
				mBtnCity0.setVisibility(View.VISIBLE);
				mBtnCity1.setVisibility(View.INVISIBLE);
				mBtnCity2.setVisibility(View.INVISIBLE);
				mBtnCity3.setVisibility(View.INVISIBLE);
				break;
			case 2:
				mBtnCity0.setText(cityDistriList.get(0).name + String.format(" (%d) ", cityDistriList.get(0).num));
				mBtnCity1.setText(cityDistriList.get(1).name + String.format(" (%d) ", cityDistriList.get(1).num));
				
				mBtnCity0.setTag(cityDistriList.get(0));
				mBtnCity1.setTag(cityDistriList.get(1));

				mBtnCity0.setVisibility(View.VISIBLE);
				mBtnCity1.setVisibility(View.VISIBLE);
				mBtnCity2.setVisibility(View.INVISIBLE);
				mBtnCity3.setVisibility(View.INVISIBLE);
				break;
			case 3:
				mBtnCity0.setText(cityDistriList.get(0).name + String.format(" (%d) ", cityDistriList.get(0).num));
				mBtnCity1.setText(cityDistriList.get(1).name + String.format(" (%d) ", cityDistriList.get(1).num));
				mBtnCity2.setText(cityDistriList.get(2).name + String.format(" (%d) ", cityDistriList.get(2).num));
				
				mBtnCity0.setTag(cityDistriList.get(0));
				mBtnCity1.setTag(cityDistriList.get(1));
				mBtnCity2.setTag(cityDistriList.get(2));
				
				mBtnCity0.setVisibility(View.VISIBLE);
				mBtnCity1.setVisibility(View.VISIBLE);
				mBtnCity2.setVisibility(View.VISIBLE);
				mBtnCity3.setVisibility(View.INVISIBLE);
				break;
			default:
				mBtnCity0.setText(cityDistriList.get(0).name + String.format(" (%d) ", cityDistriList.get(0).num));
				mBtnCity1.setText(cityDistriList.get(1).name + String.format(" (%d) ", cityDistriList.get(1).num));
				mBtnCity2.setText(cityDistriList.get(2).name + String.format(" (%d) ", cityDistriList.get(2).num));
				mBtnCity3.setText(cityDistriList.get(3).name + String.format(" (%d) ", cityDistriList.get(3).num));
				
				mBtnCity0.setTag(cityDistriList.get(0));
				mBtnCity1.setTag(cityDistriList.get(1));
				mBtnCity2.setTag(cityDistriList.get(2));
				mBtnCity3.setTag(cityDistriList.get(3));
				
				mBtnCity0.setVisibility(View.VISIBLE);
				mBtnCity1.setVisibility(View.VISIBLE);
				mBtnCity2.setVisibility(View.VISIBLE);
				mBtnCity3.setVisibility(View.VISIBLE);
				break;
			}
		}
	}
	
	/**
	 * Same as showCityDistritView, but each label is only the city name with no count; the City
	 * objects in the tags go to viewClick's City branch.
	 */
	public void showCitySuggest(List<City> citySuggestionList) {
		if (citySuggestionList != null && citySuggestionList.size() != 0) {
			this.setVisibility(View.VISIBLE);
			mCityLayout.setVisibility(View.VISIBLE);
			mTvCityTip.setText(mContext.getResources().getString(R.string.navi_suggest_cities));
			switch (citySuggestionList.size()) {
			case 1:
				mBtnCity0.setText(citySuggestionList.get(0).name);
				mBtnCity0.setTag(citySuggestionList.get(0));
				mBtnCity0.setVisibility(View.VISIBLE);
				mBtnCity1.setVisibility(View.INVISIBLE);
				mBtnCity2.setVisibility(View.INVISIBLE);
				mBtnCity3.setVisibility(View.INVISIBLE);
				break;
			case 2:
				mBtnCity0.setText(citySuggestionList.get(0).name);
				mBtnCity1.setText(citySuggestionList.get(1).name);
				
				mBtnCity0.setTag(citySuggestionList.get(0));
				mBtnCity1.setTag(citySuggestionList.get(1));
				
				mBtnCity0.setVisibility(View.VISIBLE);
				mBtnCity1.setVisibility(View.VISIBLE);
				mBtnCity2.setVisibility(View.INVISIBLE);
				mBtnCity3.setVisibility(View.INVISIBLE);
				break;
			case 3:
				mBtnCity0.setText(citySuggestionList.get(0).name);
				mBtnCity1.setText(citySuggestionList.get(1).name);
				mBtnCity2.setText(citySuggestionList.get(2).name);
				
				mBtnCity0.setTag(citySuggestionList.get(0));
				mBtnCity1.setTag(citySuggestionList.get(1));
				mBtnCity2.setTag(citySuggestionList.get(2));
				
				mBtnCity0.setVisibility(View.VISIBLE);
				mBtnCity1.setVisibility(View.VISIBLE);
				mBtnCity2.setVisibility(View.VISIBLE);
				mBtnCity3.setVisibility(View.INVISIBLE);
				break;
			default:
				mBtnCity0.setText(citySuggestionList.get(0).name);
				mBtnCity1.setText(citySuggestionList.get(1).name);
				mBtnCity2.setText(citySuggestionList.get(2).name);
				mBtnCity3.setText(citySuggestionList.get(3).name);
				
				mBtnCity0.setTag(citySuggestionList.get(0));
				mBtnCity1.setTag(citySuggestionList.get(1));
				mBtnCity2.setTag(citySuggestionList.get(2));
				mBtnCity3.setTag(citySuggestionList.get(3));
				
				mBtnCity0.setVisibility(View.VISIBLE);
				mBtnCity1.setVisibility(View.VISIBLE);
				mBtnCity2.setVisibility(View.VISIBLE);
				mBtnCity3.setVisibility(View.VISIBLE);
				break;
			}
		}
	}
	
	/**
	 * If either district is null, returns without changing the view. Otherwise the city row shows
	 * a tip naming the new city and a single button that leads back to the former one.
	 */
	public void showCityJump(RegionPoiItem curDistrict, CitySuggestionItem formerDistrict) {
		if(curDistrict == null || formerDistrict == null) {
			return ;
		} else {
			this.setVisibility(View.VISIBLE);
			mCityLayout.setVisibility(View.VISIBLE);
			String jumpCity = curDistrict.name;
			String oriCity = formerDistrict.name;
	        // Sets the page's city to the jump target before any tap; tapping the button below
	        // switches the search back to the former city.
	        mPage.setCityName(jumpCity);
			// The HTML tip puts jumpCity at %s in its own font color between two text spans.
			mTvCityTip.setText(Html.fromHtml(String.format("<font color='#ffffff'>已跳转至</font>" + " <font color='#afbe04'>%s</font>" + " <font color='#ffffff'>，您还可以返回以下城市查看结果：</font>", 
											   jumpCity)));
			
			// Only slot 0 is used; slots 1 to 3 are made INVISIBLE so that buttons left over from
			// an earlier list are not shown.
			mBtnCity0.setText(oriCity);
			mBtnCity0.setTag(formerDistrict);
			mBtnCity0.setVisibility(View.VISIBLE);
			mBtnCity1.setVisibility(View.INVISIBLE);
			mBtnCity2.setVisibility(View.INVISIBLE);
			mBtnCity3.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Does nothing with map status; this view changes only through its show, init and setHight
	 * calls.
	 */
	@Override
	public void updata(MapStatus mapStatus, Object status) {
	}
}
