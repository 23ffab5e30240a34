/*
 * Builds the launcher's user-centre help page in one of two layouts, chosen by
 * GlobalConfig.isNewHelpSupport(). The new layout lists three topics; a tap fills a title and
 * content panel from string resources and tells an OnChildViewListener so the host can react. The
 * old layout has four tabs. Three of them load help pages from the network into a WebView, or show
 * a no-network notice instead, and the connection tab pages through four locally inflated step
 * views. currentView holds the active tab and names the page for the paired StatisticsManager
 * start and end calls made on tab switches, resume, pause, loading and destroy.
 */
package com.ellaza.meldeza.launcher.view.userpage.help;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fgfda.android.launcher.R;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.GlobalConfig;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.util.Tools;
import com.ellaza.meldeza.launcher.view.userpage.base.BasePageView;

import java.util.ArrayList;

/**
 * 个人中心-使用帮助(连接帮助)
 * 
 */
public class SettingPageHelpView extends BasePageView implements View.OnClickListener{
	/**
	 * Tab labels of the old layout; the open* methods draw the selected one in setting_blue and
	 * the rest in gray.
	 */
	private TextView help_back,help_gongneng,help_connect_help,help_program,help_phone_shipei;
	/**
	 * help_lay is the tab row and help_back_lay the back bar; shouldOverrideUrlLoading swaps them
	 * when the page follows a link, and the help_back click swaps them back.
	 */
	private LinearLayout help_back_lay,help_lay,help_nonet_txt, setting_connect_help,setting_connect_buzou_lay;
	private WebView web_view;
	private MainActivity mBaseActivity;
	private ProgressBar progressBar;
	private View mView;
	/**
	 * The four connection-step views, in order; index currentPage - 1 is the one on screen.
	 */
	private ArrayList<View> list;    //list用来添加作为iamgeview的viewpage
	private ImageView main_previouspage,main_nextpage;
	private TextView main_pageindex;
	/**
	 * 1-based step number of the connection help, from 1 to list.size(); it keeps its value when
	 * the user leaves that tab and comes back.
	 */
	private int currentPage= 1;
	/**
	 * Active tab, 1 to 4, matching the cases of getViewName; it starts as 1, so openGongNeng does
	 * nothing until another tab has been chosen.
	 */
	private int currentView = 1;
	
	private TextView tvProblemTitle, tvProblemContent;
	private LinearLayout llHelpInfo;
	private OnChildViewListener mListener;

	/**
	 * Both setup paths read views from mView, so mView must already hold the layout inflated by
	 * initView when this runs.
	 */
	public SettingPageHelpView(Context context, MainActivity baseActivity) {
		super(context);
		mBaseActivity = baseActivity;
		if (GlobalConfig.isNewHelpSupport()) {
			initNewHelpVIew();
		} else {
			findViewById();
			setOnClickListener();
		}
	}

	/**
	 * Picks the layout with the same flag the constructor checks, so the ids each setup path looks
	 * up exist in the inflated tree.
	 */
	@Override
	public View initView() {
		if (GlobalConfig.isNewHelpSupport()) {
			mView = View.inflate(mContext, R.layout.layout_help_problem_view, null);
		} else {
			mView = View.inflate(mContext, R.layout.layout_setting_help_view, null);
		}
		return mView;
	}
	
	public void setOnChildViewListener(OnChildViewListener listener) {
		this.mListener = listener;
	}
	
	/**
	 * Only the old layout has these views; the new layout wires its own rows in initNewHelpVIew.
	 */
	private void setOnClickListener() {
		help_gongneng.setOnClickListener(this);
		help_connect_help.setOnClickListener(this);
		help_program.setOnClickListener(this);
		help_phone_shipei.setOnClickListener(this);
		main_previouspage.setOnClickListener(this);
		main_nextpage.setOnClickListener(this);
		help_back.setOnClickListener(this);
	}
	private void findViewById() {
		help_lay = (LinearLayout) mView.findViewById(R.id.help_lay);
		help_back_lay = (LinearLayout) mView.findViewById(R.id.help_back_lay);
		help_back = (TextView) mView.findViewById(R.id.help_back);
		help_gongneng = (TextView) mView.findViewById(R.id.help_gongneng);
		help_connect_help = (TextView) mView.findViewById(R.id.help_connect_help);
		help_program = (TextView) mView.findViewById(R.id.help_program);
		help_phone_shipei = (TextView) mView.findViewById(R.id.help_phone_shipei);
		help_nonet_txt = (LinearLayout) mView.findViewById(R.id.help_nonet_txt);
		setting_connect_help = (LinearLayout) mView.findViewById(R.id.setting_connect_help);
		setting_connect_buzou_lay= (LinearLayout) mView.findViewById(R.id.setting_connect_buzou_lay);
		main_previouspage =  (ImageView) mView.findViewById(R.id.main_previouspage);
		main_nextpage =   (ImageView) mView.findViewById(R.id.main_nextpage);
		main_pageindex =  (TextView) mView.findViewById(R.id.main_pageindex);
		progressBar = (ProgressBar) mView.findViewById(R.id.progressBar);
		// The step views are inflated once and reused; the page buttons only swap which one the
		// container holds.
		list = new ArrayList<View>();
		View view1 = View.inflate(mContext, R.layout.layout_setting_help_connet_one, null);
		View view2 = View.inflate(mContext, R.layout.layout_setting_help_connet_two, null);
		View view3 = View.inflate(mContext, R.layout.layout_setting_help_connet_three, null);
		View view4 = View.inflate(mContext, R.layout.layout_setting_help_connet_four, null);
		list.add(view1);
		list.add(view2);
		list.add(view3);
		list.add(view4);
		web_view = (WebView) mView.findViewById(R.id.help_webview);
		// Colour 0 is fully transparent, letting the layout behind show through the page.
		web_view.setBackgroundColor(0); 
		WebSettings webSettings = web_view.getSettings();
		// 设置支持Javascript
		webSettings.setJavaScriptEnabled(true);
		// 设置缓存模式
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		webSettings.setDomStorageEnabled(true);
		// 设置阻止网络图像
		webSettings.setBlockNetworkImage(false);
		// 平台开启缓存机制
		webSettings.setAppCacheEnabled(true);
		String appCachePath = mContext.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		webSettings.setAppCachePath(appCachePath);
		webSettings.setAllowFileAccess(true);
		//启用数据库
		webSettings.setDatabaseEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  
		// 页面布局相关的配置  
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// Lets the page's viewport meta tag set the layout width.
		webSettings.setUseWideViewPort(true);

		// Page scripts reach WeLinkJSInterface as the global WeLink object; only its
		// @JavascriptInterface methods are callable.
		web_view.addJavascriptInterface(new WeLinkJSInterface(), "WeLink");
		web_view.setWebViewClient(mWebViewClient);
		web_view.setWebChromeClient(mChromeClient);
		// Runs after the setWebViewClient call above; a WebView keeps only the last client set, so
		// page events go to the client built in webViewLoadIng.
		webViewLoadIng();
		
		if (GlobalConfig.isNewHelpSupport()) {
			help_lay.setVisibility(View.GONE);
			byNetLoad(Configs.PROGRAM);
		} else {
			byNetLoad("https://help-cdn.example/meldeza/welink/AOAhelp/index-1/index.html");
		}
	}
	
	/**
	 * Sets up the new layout: three topic rows and the info panel, all routed through onClick.
	 */
	private void initNewHelpVIew() {
		llHelpInfo = (LinearLayout) mView.findViewById(R.id.ll_help_info);
		tvProblemTitle = (TextView) mView.findViewById(R.id.tv_problem_title);
		tvProblemContent = (TextView) mView.findViewById(R.id.tv_problem_content);
		llHelpInfo.setOnClickListener(this);
		mView.findViewById(R.id.rl_phone_permissions).setOnClickListener(this);
		mView.findViewById(R.id.rl_internet_help).setOnClickListener(this);
		mView.findViewById(R.id.rl_voice_help).setOnClickListener(this);
	}
	
	public boolean isShowInfoView() {
		// Null-safe because llHelpInfo is only looked up in the new layout; in the old layout this
		// returns false.
		return llHelpInfo != null && llHelpInfo.getVisibility() == View.VISIBLE;
	}
	public void hideInfoVIew() {
		// Unlike isShowInfoView this has no null check, so it needs the new layout.
		llHelpInfo.setVisibility(View.GONE);
	}
	
	/**
	 * Maps a tab number to the page name given to StatisticsManager; a start and its matching end
	 * must use the same number.
	 */
	private String getViewName(int currentView) {
		String viewName = "";
		switch (currentView) {
		case 1:
			viewName = "Launcher_UserPage_Help_Features";
			break;
		case 2:
			viewName = "Launcher_UserPage_Help_LinkHelp";
			break;
		case 3:
			viewName = "Launcher_UserPage_Help_CommonProblem";
			break;
		case 4:
			viewName = "Launcher_UserPage_Help_MobilePhoneAdapter";
			break;
		default:
			break;
		}
		return viewName;
	}
	/**
	 * 不需要加载网络数据初始化
	 */
	@Override
	public void init() {
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Restarts timing of the tab that was active when the page was paused.
		StatisticsManager.onStatisticsPageStart(mContext, getViewName(currentView));
	}
	@Override
	public void onPause() {
		super.onPause();
		// Ends the page started by onResume or by the last tab switch, under the same name.
		StatisticsManager.onStatisticsPageEnd(mContext, getViewName(currentView));
	}

	@Override
	public void loadingPageData() {
		// Starts the same page timing as onResume; destroy ends it.
		StatisticsManager.onStatisticsPageStart(mContext, getViewName(currentView));
	}
	
	@Override
	public void destroy() {
		StatisticsManager.onStatisticsPageEnd(mContext, getViewName(currentView));
	}
	
	/**
	 * Implemented by the host to learn when the new layout's info panel is shown (true) or closed
	 * by openProgram (false).
	 */
	public interface OnChildViewListener{
		void showInfoView(boolean isShow);
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.rl_phone_permissions:
			// Each topic row shows a title and an HTML body, both taken from string resources.
			showNewHelpInfo(mContext.getString(R.string.help_phone_permissions), mContext.getString(R.string.help_phone_permissions_info));
			break;
		case R.id.rl_internet_help:
			showNewHelpInfo(mContext.getString(R.string.help_internet_help), mContext.getString(R.string.help_internet_help_info));
			break;
		case R.id.rl_voice_help:
			showNewHelpInfo(mContext.getString(R.string.help_voice_help), mContext.getString(R.string.help_voice_help_info));
			break;

		case R.id.main_nextpage://下一页
			// Example: at step 3 of 4 the step becomes 4, list.get(3) replaces the container's
			// single child and the label reads 4/4; at step 4 nothing moves.
			if (currentPage < list.size()) {
				currentPage++;
				setting_connect_buzou_lay.removeAllViews();
				setting_connect_buzou_lay.addView(list.get(currentPage-1));
				main_pageindex.setText(String.format("%d/%d", currentPage, list.size()));
			}
			// Runs even when the page did not move, so the icons always match currentPage.
			setPageBtnState();
			break;
		case R.id.main_previouspage://上一页
			// Mirror of the next button: step 1 is the lower bound, so a tap there leaves the page
			// as it is.
			if (currentPage > 1) {
				currentPage--;
				setting_connect_buzou_lay.removeAllViews();
				setting_connect_buzou_lay.addView(list.get(currentPage-1));
				main_pageindex.setText(String.format("%d/%d", currentPage, list.size()));
			}
			setPageBtnState();
			break;
		case R.id.help_gongneng: //功能介绍
			openGongNeng();
			break;
		case R.id.help_connect_help: //连接帮助
			openHelp();
			break;
		case R.id.help_program: //常见问题
			openProgram();
			break;
		case R.id.help_phone_shipei: //手机适配
			openShiPei();
			break;
		case R.id.help_back: //pos返回键返回
			// Loads Configs.PROGRAM rather than the active tab's page, and brings the tab row back
			// in place of the back bar.
			byNetLoad(Configs.PROGRAM);
			if (!GlobalConfig.isNewHelpSupport()) {
				help_lay.setVisibility(View.VISIBLE);
			}
			help_back_lay.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows the panel and notifies the listener before filling in the text.
	 */
	private void showNewHelpInfo(String title, String content) {
		llHelpInfo.setVisibility(View.VISIBLE);
		if (mListener != null) {
			mListener.showInfoView(true);
		}
		// From Android N the one-argument fromHtml is deprecated; COMPACT mode separates block
		// elements with single line breaks.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
			tvProblemContent.setText(Html.fromHtml(content,Html.FROM_HTML_MODE_COMPACT));

		}else{
		tvProblemContent.setText(Html.fromHtml(content));
		}

		tvProblemTitle.setText(title);
	}

	/**
	 * 手机适配
	 */
	public void openShiPei(){
		// The new help has no adaptation tab: its answer on the phone's permissions is that topic.
		if (GlobalConfig.isNewHelpSupport()) {
			onClick(mView.findViewById(R.id.rl_phone_permissions));
			return;
		}
		// Each tab opener acts only when switching to another tab: it logs the click, ends the old
		// tab's page timing before changing currentView so both calls use the old name, then
		// starts timing the new tab.
		if (currentView != 4) {
			StatisticsManager.onEvent_View_OnClick(mContext, "Launcher_Help_MobilePhoneAdapter");
			StatisticsManager.onStatisticsPageEnd(mContext, getViewName(currentView));
			currentView = 4;
			StatisticsManager.onStatisticsPageStart(mContext, getViewName(currentView));
			help_gongneng.setTextColor(mBaseActivity.getResources().getColor(R.color.gray));
			
			help_connect_help.setTextColor(mBaseActivity.getResources().getColor(R.color.gray));
			
			help_program.setTextColor(mBaseActivity.getResources().getColor(R.color.gray));
			
			help_phone_shipei.setTextColor(mBaseActivity.getResources().getColor(R.color.setting_blue));
			// The step panel and notice are hidden here; byNetLoad shows the notice again if there
			// is no network.
			setting_connect_help.setVisibility(View.GONE);
			help_nonet_txt.setVisibility(View.GONE);

			byNetLoad("https://help-cdn.example/meldeza/welink/AOAhelp/adaptation/index.html");
		}
	}

	/**
	 * 常见问题
	 */
	public void openProgram(){
		// In the new help the common questions are the list itself.
		if (GlobalConfig.isNewHelpSupport()) {
			hideInfoVIew();
			if (mListener != null) {
				mListener.showInfoView(false);
			}
			return;
		}
		// Same switch pattern as openShiPei, for tab 3; it loads the same Configs.PROGRAM page the
		// back button uses.
		if (currentView != 3) {
			StatisticsManager.onEvent_View_OnClick(mContext, "Launcher_Help_CommonProblem");
			StatisticsManager.onStatisticsPageEnd(mContext, getViewName(currentView));
			currentView = 3;
			StatisticsManager.onStatisticsPageStart(mContext, getViewName(currentView));
			help_gongneng.setTextColor(mBaseActivity.getResources().getColor(R.color.gray));
			
			help_connect_help.setTextColor(mBaseActivity.getResources().getColor(R.color.gray));
			
			help_program.setTextColor(mBaseActivity.getResources().getColor(R.color.setting_blue));
			
			help_phone_shipei.setTextColor(mBaseActivity.getResources().getColor(R.color.gray));
			setting_connect_help.setVisibility(View.GONE);
			help_nonet_txt.setVisibility(View.GONE);
			byNetLoad(Configs.PROGRAM);
		}
	}
	/**
	 * 连接帮助
	 */
	public void openHelp(){
		// Tab 2 loads no web page: it hides the WebView and its progress bar and shows the local
		// step panel.
		if (currentView != 2) {
			StatisticsManager.onEvent_View_OnClick(mContext, "Launcher_Help_Link");
			StatisticsManager.onStatisticsPageEnd(mContext, getViewName(currentView));
			currentView = 2;
			StatisticsManager.onStatisticsPageStart(mContext, getViewName(currentView));
			help_gongneng.setTextColor(mBaseActivity.getResources().getColor(R.color.gray));
			
			help_connect_help.setTextColor(mBaseActivity.getResources().getColor(R.color.setting_blue));
			
			help_program.setTextColor(mBaseActivity.getResources().getColor(R.color.gray));
			
			help_phone_shipei.setTextColor(mBaseActivity.getResources().getColor(R.color.gray));
			setting_connect_help.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			// If the user left on a later step, the container still holds that step's view; only
			// on step 1 is it filled here, which also covers the first visit.
			if(currentPage == 1){
				main_previouspage.setImageResource(R.drawable.setting_help_ic_n_up);
				setting_connect_buzou_lay.removeAllViews();
				setting_connect_buzou_lay.addView(list.get(0));
				main_pageindex.setText(String.format("%d/%d", 1, list.size()));
			}
			help_nonet_txt.setVisibility(View.GONE);
			web_view.setVisibility(View.GONE);
			if (!mBaseActivity.checkNetworkState()) {
				help_nonet_txt.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * 功能介绍
	 */
	public void openGongNeng(){
		// Tab 1 is the starting tab, so this loads only after another tab was chosen; the first
		// load comes from findViewById.
		if (currentView != 1) {
			StatisticsManager.onEvent_View_OnClick(mContext, "Launcher_Help_Features");
			StatisticsManager.onStatisticsPageEnd(mContext, getViewName(currentView));
			currentView = 1;
			StatisticsManager.onStatisticsPageStart(mContext, getViewName(currentView));
			help_gongneng.setTextColor(mBaseActivity.getResources().getColor(R.color.setting_blue));
			
			help_connect_help.setTextColor(mBaseActivity.getResources().getColor(R.color.gray));
			
			help_program.setTextColor(mBaseActivity.getResources().getColor(R.color.gray));
			
			help_phone_shipei.setTextColor(mBaseActivity.getResources().getColor(R.color.gray));
			setting_connect_help.setVisibility(View.GONE);
			help_nonet_txt.setVisibility(View.GONE);
			byNetLoad("https://help-cdn.example/meldeza/welink/AOAhelp/index-1/index.html");
		}
	}
	/**
	 * 判断连接帮助点击时的按钮状态
	 */
	private void setPageBtnState(){
		// The limit 4 matches the four step views in list. Buttons stay clickable at the ends;
		// only the icon changes, and the bounds check in onClick stops the move.
		if(currentPage == 1){
			main_previouspage.setImageResource(R.drawable.setting_help_ic_n_up);
		}else{
			main_previouspage.setClickable(true); 
			main_previouspage.setImageResource(R.drawable.setting_help_last_page);
		}
		if(currentPage == 4){
			main_nextpage.setImageResource(R.drawable.setting_help_ic_n_down);
		}else{
			main_nextpage.setClickable(true); 
			main_nextpage.setImageResource(R.drawable.setting_help_next_page);
		}
	}
	/** 
	 * 初始化WebViewGet监听
	 */
	private void webViewLoadIng() {
		// This client handles page events for web_view, tying the progress bar, the no-network
		// notice and the back bar to them.
		web_view.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}
			@Override
	        public void onPageFinished(WebView view, String url) {
	            super.onPageFinished(view, url);
	            progressBar.setVisibility(View.GONE);
	            // Cache files and history are cleared after every finished page, so the WebView
	            // keeps no back stack.
	            web_view.clearCache(true);
	            web_view.clearHistory();
	            // The flag is static in Configs and is cleared before the language call, so the
	            // call runs only while the flag is set.
	            if (Configs.isWebViewFirstLoading) {
            		Configs.isWebViewFirstLoading = false;
            		Tools.setLanguage(mContext, Configs.isZh);
            	}
	        }
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// On a load error the WebView gives way to the no-network notice, the same state
				// dimesspro sets.
				progressBar.setVisibility(View.GONE);
				web_view.setVisibility(View.GONE);
				help_nonet_txt.setVisibility(View.VISIBLE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The link opens in this WebView, and returning true keeps the WebView from
				// loading it a second time; the back bar then replaces the tab row.
				view.loadUrl(url);
				help_back_lay.setVisibility(View.VISIBLE);
				help_lay.setVisibility(View.GONE);
				return true;
			}
		});
	}

	/** 
	 * 处理联网加载信息
	 */
	private void byNetLoad(String url) {
		// Without network the page is not requested; the no-network notice is shown instead.
		if (!mBaseActivity.checkNetworkState()) {
			dimesspro();
		} else {
			progressBar.setVisibility(View.VISIBLE);
			web_view.setVisibility(View.VISIBLE);
			// clearView blanks the old page so it does not show while the new one loads.
			web_view.clearView();
			web_view.loadUrl(url);
		}
	}

	/**
	 * 网络加载异常处理
	 */
	private void dimesspro() {
		progressBar.setVisibility(View.GONE);
		web_view.setVisibility(View.GONE);
		help_nonet_txt.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Installed on web_view before webViewLoadIng replaces it; it loads links in place, makes the
	 * same first-load language call, and stops loads that hit SSL errors.
	 */
	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			if (Configs.isWebViewFirstLoading) {
				Configs.isWebViewFirstLoading = false;
				Tools.setLanguage(mContext, Configs.isZh);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// cancel() stops the load instead of going on past the certificate error.
			handler.cancel();
		}
	};
	
	private WebChromeClient mChromeClient = new WebChromeClient() {
		// The custom view shown in place of web_view, and the callback to run when it is
		// dismissed.
		private View myView = null;
		private CustomViewCallback myCallback = null;
		
		// Denies location to the origin for this request only; false means the choice is not kept.
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			callback.invoke(origin, false, false);  
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		/**
		 * 扩充缓存的容量
		 */
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize,
				long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size; an estimate of 5,000,000 bytes gives a quota of
			// 10,000,000.
			quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
		};

		@Override
		public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Same doubling for the app cache: 2,000,000 bytes needed gives a quota of 4,000,000.
			quotaUpdater.updateQuota(spaceNeeded * 2);
		}
		
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// While a callback is held, a new show request only reports the earlier view as hidden
			// and clears the callback; no views are swapped.
			if (myCallback != null) {
				myCallback.onCustomViewHidden();
				myCallback = null;
				return;
			}
			
			// The custom view, for example a full-screen video, takes web_view's place in the same
			// parent; addView appends it as the last child.
			ViewGroup parent = (ViewGroup) web_view.getParent();
			parent.removeView(web_view);
			parent.addView(view);
			myView = view;
			myCallback = callback;
			mChromeClient = this;
		}
		
		@Override
		public void onHideCustomView() {
			// Reverses onShowCustomView: notifies the page, then puts web_view back into the
			// parent that held the custom view.
			if (myView != null) {
				if (myCallback != null) {
					myCallback.onCustomViewHidden();
					myCallback = null;
				}
				
				ViewGroup parent = (ViewGroup) myView.getParent();
				parent.removeView(myView);
				parent.addView(web_view);
				myView = null;
			}
		}
	};

	/**
	 * Bridge object exposed to page scripts as WeLink; WebView calls its methods on its own
	 * JavaScript thread, not the main thread.
	 */
	private class WeLinkJSInterface {
		@JavascriptInterface
		public void hideSoft() {
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard with the window token of the activity's decor view, and only
			// while the input method is active.
			if (imm.isActive()) {
				View v = mBaseActivity.getWindow().peekDecorView();
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
	}
}
