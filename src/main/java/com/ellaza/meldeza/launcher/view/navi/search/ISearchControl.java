package com.ellaza.meldeza.launcher.view.navi.search;

/**
 * 搜索
 */
public interface ISearchControl<T> {
	/**
	 * 发送请求
	 *
	 * @param searchBean
	 */
	void doSearch(SearchParamBean searchBean);

	/**
	 * 取消搜索
	 */
	void cancleSearch();

	/**
	 * list 点击事件
	 *
	 * @param type
	 * @param which
	 */
	void select(int type, int which);

	/**
	 * 下一页
	 */
	void next();

	/**
	 * 前一页
	 */
	void pre();

	/**
	 * 返回网络检索
	 */
	void backSearch();

	/**
	 * 自动纠错
	 *
	 * @param corKeyword
	 */
	void correctWordSearch(String corKeyword);

	/**
	 * The offline searches implement this as an empty method.
	 */
	void changCitySearch(String keyWord, String calckey);

	<T> T onLineParse(String response);
}
