/*
 * Shows a launcher page with today's weather and a multi-day forecast in a two-page ViewPager,
 * plus a loading panel and an empty-state panel that replace the pager. The page gets data two
 * ways: the WeatherPresenter calls back through the IWeatherView methods, and onReceiveData hands
 * tagged payloads to the presenter when the sequence number matches this page. A refresh, from the
 * refresh icon or the empty panel, checks the network, asks for fine-location permission, then
 * asks the presenter for weather at the current location. Lifecycle calls (appear, disappear,
 * destroy) are passed on to the presenter after the base class has handled them.
 */
package com.ellaza.meldeza.launcher.view.weather;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fgfda.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.scale.ScaleFrameLayout;
import com.ellaza.scale.ScaleImageView;
import com.ellaza.scale.ScaleLinearLayout;
import com.ellaza.scale.ScaleTextView;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.manager.XPermissionManager;
import com.ellaza.meldeza.launcher.util.CommonUtil;
import com.ellaza.meldeza.launcher.view.weather.adapters.WeatherPagerAdapter;
import com.ellaza.meldeza.launcher.view.weather.interfaces.IWeatherView;
import com.ellaza.meldeza.launcher.view.weather.models.api.WeatherCallback;
import com.ellaza.meldeza.launcher.view.weather.models.bean.WeatherAlarmBean;
import com.ellaza.meldeza.launcher.view.weather.models.bean.WeatherBean;
import com.ellaza.meldeza.launcher.view.weather.models.dao.WeatherData;
import com.ellaza.meldeza.launcher.view.weather.models.dao.WeatherNewManager;
import com.ellaza.meldeza.launcher.view.weather.presenters.WeatherPresenter;
import com.ellaza.meldeza.launcher.view.weather.util.WeatherUtil;
import com.ellaza.meldeza.launcher.view.weather.widget.ForecastView;
import com.ellaza.meldeza.launcher.view.weather.widget.TagView;
import com.ellaza.meldeza.launcher.widget.AOAToast;

import java.util.ArrayList;
import java.util.List;

public class WeatherPage extends BasePage implements IWeatherView, View.OnClickListener {
    /**
     * 提示
     */
    private static final int POSER_ALERT = 20;
    /**
     * Sequence number this page answers to: onReceiveData ignores any payload whose sequenceNo
     * differs, and getMyViewPosition reports it to the base class.
     */
    private static final int MY_VIEW_POSITION = 10023;
    private LinearLayout mLoadingDialog;
    private ScaleLinearLayout lnlytIndicator;
    private ScaleFrameLayout lnlytEmpty;
    private ScaleImageView imvPageOne;
    private ScaleImageView imvPageTwo;
    private ViewPager vpContent;

    private ScaleImageView imvRefresh;
    private ScaleTextView tvUpdateTime;
    private ScaleTextView tvTemperature;
    private ScaleImageView imvWeatherIcon;
    private ScaleTextView tvWeatherNWind;
    private ScaleTextView tvAirQualityIndex;
    private ScaleTextView tvAirQuality;
    private ScaleTextView tvSeeing;
    private ScaleTextView tvWeatherTrafficNum;
    private ScaleTextView tvCity;

    private ScaleTextView tvIndexWear;
    private ScaleTextView tvIndexWash;
    private ScaleTextView tvIndexUVRays;
    private ScaleTextView tvIndexTour;
    private ScaleTextView tvIndexTraffic;
    private ScaleTextView tvIndexSport;

    private View viewToday;
    private View viewForecast;
    private ForecastView forecastView;

    private ActivityInterface anInterface;
    private Context context;
    private View view;
    private WeatherPresenter presenter;
    /**
     * Last city name used to fetch the traffic-limit info. It starts empty, so the first non-empty
     * city triggers a fetch; an empty city name never does.
     */
    private String mCurCity = "";

    public WeatherPage(Context context, View view, ActivityInterface anInterface) {
        super(context, view, anInterface);
        this.context = context;
        this.anInterface = anInterface;
        this.view = view;
        // The presenter is built before init() but showPage() runs only after init(), so every
        // view the presenter may touch has already been found.
        presenter = new WeatherPresenter(this, anInterface);
        init();
        presenter.showPage();
    }

    private void init() {
        view.findViewById(R.id.ll_back).setOnClickListener(this);
        mLoadingDialog = view.findViewById(R.id.lnlyt_loading_dialog);
        imvPageOne = view.findViewById(R.id.imv_weather_index_one);
        imvPageTwo = view.findViewById(R.id.imv_weather_index_two);
        // The pager opens on page 0, so the first indicator dot starts selected to match before
        // any page-change event arrives.
        imvPageOne.setSelected(true);
        lnlytEmpty = view.findViewById(R.id.lnlyt_weather_empty);
        view.findViewById(R.id.tv_weather_empty).setOnClickListener(this);

        lnlytIndicator = view.findViewById(R.id.lnlyt_weather_index);

        // Both page views must be inflated here, before the list is built, or the adapter would
        // get null pages.
        initToday();
        initForecast();
        vpContent = view.findViewById(R.id.vp_weather_content);
        List<View> viewList = new ArrayList<>();
        viewList.add(viewToday);
        viewList.add(viewForecast);

        WeatherPagerAdapter adapter = new WeatherPagerAdapter(viewList);
        vpContent.setAdapter(adapter);
        // Keeps the two indicator dots in step with the visible page; a position other than 0 or 1
        // would leave both unselected.
        vpContent.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                imvPageOne.setSelected(position == 0);
                imvPageTwo.setSelected(position == 1);
            }
        });
    }

    private void initToday() {
        // Inflated without a parent so the pager adapter can attach it as a page; root layout
        // params from the XML are not applied here.
        viewToday = LayoutInflater.from(context).inflate(R.layout.layout_weather_today, null);
        tvIndexWear = viewToday.findViewById(R.id.tv_index_info_wear);
        tvIndexWash = viewToday.findViewById(R.id.tv_index_info_wash);
        tvIndexUVRays = viewToday.findViewById(R.id.tv_index_info_uv_rays);
        tvIndexTour = viewToday.findViewById(R.id.tv_index_info_tourism);
        tvIndexTraffic = viewToday.findViewById(R.id.tv_index_info_traffic);
        tvIndexSport = viewToday.findViewById(R.id.tv_index_info_sport);

        tvCity = viewToday.findViewById(R.id.tv_weather_city);
        imvRefresh = viewToday.findViewById(R.id.imv_refresh);
        imvRefresh.setOnClickListener(this);

        tvUpdateTime = viewToday.findViewById(R.id.tv_update_time);
        tvTemperature = viewToday.findViewById(R.id.tv_temperature);
        imvWeatherIcon = viewToday.findViewById(R.id.imv_weather_icon);
        tvWeatherNWind = viewToday.findViewById(R.id.tv_weather_and_wind);
        tvAirQualityIndex = viewToday.findViewById(R.id.tv_air_quality_index);
        tvAirQuality = viewToday.findViewById(R.id.tv_air_quality);
        tvSeeing = viewToday.findViewById(R.id.tv_seeing);
        tvWeatherTrafficNum = viewToday.findViewById(R.id.tv_weather_traffic_num);
        // The favourite icon gets this page as its listener, but onClick has no case for its id,
        // so a tap falls through to default.
        viewToday.findViewById(R.id.imv_weather_fav).setOnClickListener(this);
    }

    private void initForecast() {
        viewForecast = LayoutInflater.from(context).inflate(R.layout.layout_weather_forecast, null);
        forecastView = viewForecast.findViewById(R.id.fv_weather_forecast);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key, whatever the keyCode, and always leaves the page through onBack.
        onBack();
        return true;
    }

    @Override
    public void onBack() {
        anInterface.showPrevious(1,
                null, null, null);
    }

    @Override
    public void showEmptyView(boolean isShow) {
        // The loading panel is always hidden first, so both the empty and the content states end
        // any spinner that showDialog started.
        stopDialog();
        if (isShow) {
            vpContent.setVisibility(View.GONE);
            lnlytIndicator.setVisibility(View.GONE);
            lnlytEmpty.setVisibility(View.VISIBLE);
        } else {
            vpContent.setVisibility(View.VISIBLE);
            lnlytIndicator.setVisibility(View.VISIBLE);
            lnlytEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public int getMyViewPosition() {
        return MY_VIEW_POSITION;
    }

    @Override
    public void showWeatherInfo(WeatherBean.DataBean mWeatherBean) {
        // Reads mWeatherBean without a null check, so the caller must pass a non-null bean; each
        // nested part (location, current weather, air) is checked and skipped when absent, leaving
        // that view's old text in place.
        WeatherBean.LocationBean locationBean = mWeatherBean.getLocation();
        String strCityname = "";
        if (locationBean != null) {
            String strAdminname = locationBean.getAdminname();
            strCityname = locationBean.getCityname();
            if (strCityname == null) {
                strCityname = "";
            }
            // The city label is set only when both names are present; if either is empty the
            // previous label stays.
            if (!TextUtils.isEmpty(strAdminname) && !TextUtils.isEmpty(strCityname)) {
                String cityAdminName = String.format(context.getResources().getString(R.string.weather_city), strCityname, strAdminname);
                tvCity.setText(cityAdminName);
            }
        }

        WeatherBean.CurrentWeatherBean currentWeather = mWeatherBean.getCurrentWeather();
        if (currentWeather != null) {
            if (!TextUtils.isEmpty(currentWeather.getTemperature())) {
                tvTemperature.setText(context.getResources().getString(R.string.weather_temperature, currentWeather.getTemperature()));
            }
            // weatherInfo returns a pair read by index: element 0 is used as the weather text,
            // element 1 is cast to an int drawable resource for the icon.
            Object weatherInfoObj[] = WeatherData.weatherInfo(
                    currentWeather.getWeather(), WeatherUtil.isNight());
            Drawable drawable = WeatherUtil.zoomDrawable(
                    context.getResources(), (int) weatherInfoObj[1], 6, 6);
            imvWeatherIcon.setImageDrawable(drawable);
            tvWeatherNWind.setText(context.getResources().getString(R.string.weather_n_wind,
                    weatherInfoObj[0], WeatherData.windDirection(currentWeather.getWindDirection()),
                    String.format(context.getResources().getString(R.string.wind_level), currentWeather.getWindPower())));
            tvSeeing.setText(context.getResources().
                    getString(R.string.weather_seeing, currentWeather.getVisibility()));
        }

        WeatherBean.WeatherAirBean weatherAir = mWeatherBean.getWeatherAir();
        if (weatherAir != null) {
            tvAirQualityIndex.setText(
                    context.getResources().
                            getString(R.string.weather_air_index, weatherAir.getAqi()));
            if (!TextUtils.isEmpty(weatherAir.getDesc())) {
                tvAirQuality.setText(weatherAir.getDesc());
            }
            // The background must already be a GradientDrawable from the layout, or this cast
            // throws ClassCastException; its colour is recoloured from the AQI value.
            GradientDrawable drawable = (GradientDrawable) tvAirQuality.getBackground();
            drawable.setColor(WeatherData.airIndexColor(weatherAir.getAqi()));
            tvAirQuality.setBackground(drawable);
        }

        // Fetches the traffic-limit info only when the city changes, so repeated refreshes for the
        // same city reuse the text already shown. The city is recorded before the callback
        // returns.
        if (!mCurCity.equals(strCityname)) {
            mCurCity = strCityname;
            WeatherNewManager.getInstance().getDayLimitInfo(mCurCity, new WeatherCallback() {
                @Override
                public void onDayLimitNotify(String limitNum) {
                    if (LogManager.isLoggable()) {
                        LogManager.e("weather", "onDayLimitNotify = [" + limitNum + "]");
                    }
                    if (!TextUtils.isEmpty(limitNum)) {
                        // A three-character value is shown as its first and third characters
                        // joined by "&", so "4,9" becomes "4&9"; any other length is shown as
                        // given. An empty value leaves the old text.
                        if (limitNum.length() == 3) {
                            tvWeatherTrafficNum.setText(context.getResources().
                                    getString(R.string.weather_traffic_num, limitNum.charAt(0) + "&" + limitNum.charAt(2)));
                        } else {
                            tvWeatherTrafficNum.setText(context.getResources().
                                    getString(R.string.weather_traffic_num, limitNum));
                        }
                    }
                }
            });
        }
    }

    @Override
    public void showAlarmInfo(List<WeatherAlarmBean.DataBean> dataBeans) {
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        // A single params object with a 5dp right margin is shared by the label and every tag, so
        // all get the same spacing.
        params.rightMargin = (int) WeatherUtil.dp2px(5);

        ScaleTextView textView = new ScaleTextView(context);

        textView.setText(context.getResources().getString(R.string.weather_alarm));
        textView.setLayoutParams(params);
        LinearLayout alarmLayout = viewToday.findViewById(R.id.lnlyt_weather_alarm);
        // Clearing first means repeated calls replace the alarm row instead of adding to it; an
        // empty list leaves only the label.
        alarmLayout.removeAllViews();
        alarmLayout.addView(textView);

        for (WeatherAlarmBean.DataBean bean : dataBeans) {
            TagView tagView = new TagView(context);
            // Each tag's colour comes from the alarm level and its text from the alarm type, both
            // mapped through WeatherData.
            tagView.setColor(WeatherData.alarmLevel(bean.getAlarmLevel()));
            tagView.setInfo(WeatherData.alarmType(bean.getAlarmType()));
            tagView.setLayoutParams(params);
            alarmLayout.addView(tagView);
        }
    }

    @Override
    public void clearAlarmInfo() {
        ((LinearLayout) viewToday.findViewById(R.id.lnlyt_weather_alarm)).removeAllViews();

    }

    @Override
    public void setFilterObj(int position, FilterObj filterObj) {
        super.setFilterObj(position, filterObj);
    }

    @Override
    public void onReceiveData(int sequenceNo, int pType, Object obj) {
        super.onReceiveData(sequenceNo, pType, obj);
        // Payloads meant for other pages are ignored after the base class has seen them.
        if (sequenceNo == getMyViewPosition()) {
            switch (pType) {
                // Type 1 carries a WeatherBean.DataBean that feeds both today's view and the
                // forecast; the cast throws if another object arrives with this type.
                case 1: {
                    WeatherBean.DataBean weatherBean = (WeatherBean.DataBean) obj;
                    presenter.showTodayWeather(weatherBean);
                    presenter.showForecastView(weatherBean);
                }
                break;
                // Type 12 only asks the manager to refresh; no payload is read.
                case 12:
                    WeatherNewManager.getInstance().updateWeather();
                    break;
                // Type 63 carries a WeatherAlarmBean whose data list goes to the presenter for the
                // alarm row.
                case 63: {
                    WeatherAlarmBean weatherAlarmBean = (WeatherAlarmBean) obj;
                    presenter.showWeatherAlarm(weatherAlarmBean.getData());
                }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    public void showIndex(List<WeatherBean.IndicesBean> indices) {
        // The list is read by fixed index: 0 wear, 1 wash, 2 UV, 3 tourism, 4 traffic, 5 sport. It
        // must hold at least six entries or get() throws IndexOutOfBoundsException.
        String wearBean = indices.get(0).getDesc();
        if (TextUtils.isEmpty(wearBean)) {
            // An empty or null description shows the "unknown" placeholder text instead of
            // blanking the field.
            wearBean = "未知";
        }
        tvIndexWear.setText(wearBean);

        String washBean = indices.get(1).getDesc();
        if (TextUtils.isEmpty(washBean)) {
            washBean = "未知";
        }
        tvIndexWash.setText(washBean);

        String uvRaysBean = indices.get(2).getDesc();
        if (TextUtils.isEmpty(uvRaysBean)) {
            uvRaysBean = "未知";
        }
        tvIndexUVRays.setText(uvRaysBean);

        String tourBean = indices.get(3).getDesc();
        if (TextUtils.isEmpty(tourBean)) {
            tourBean = "未知";
        }
        tvIndexTour.setText(tourBean);

        String trafficBean = indices.get(4).getDesc();
        if (TextUtils.isEmpty(trafficBean)) {
            trafficBean = "未知";
        }
        tvIndexTraffic.setText(trafficBean);

        String sportBean = indices.get(5).getDesc();
        if (TextUtils.isEmpty(sportBean)) {
            sportBean = "未知";
        }
        tvIndexSport.setText(sportBean);
    }

    @Override
    public void showForecast(List<String> dayWeather,
                             List<String> nightWeather,
                             List<Float> dayTemperature,
                             List<Float> nightTemperature,
                             List<Integer> dayIcon,
                             List<Integer> nightIcon) {
        // The six lists are passed to ForecastView unchanged, so it gets them in the order and
        // length the presenter built.
        forecastView.setData(dayWeather, nightWeather,
                dayTemperature, nightTemperature,
                dayIcon, nightIcon);
    }

    @Override
    public void updateRefreshTime(String updateTime) {
        tvUpdateTime.setText(updateTime);
    }

    @Override
    public void showDialog() {
        // Hides the pager, dots and empty panel so only the loading panel is visible; stopDialog
        // alone does not bring them back.
        vpContent.setVisibility(View.GONE);
        lnlytIndicator.setVisibility(View.GONE);
        lnlytEmpty.setVisibility(View.GONE);

        // The visibility check makes a repeated call harmless while the panel is already showing.
        if (mLoadingDialog != null && mLoadingDialog.getVisibility() == View.GONE) {
            mLoadingDialog.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void stopDialog() {
        if (mLoadingDialog != null && mLoadingDialog.getVisibility() == View.VISIBLE) {
            mLoadingDialog.setVisibility(View.GONE);
        }
    }

    @Override
    public void viewWillAppear(int sequenceNo) {
        super.viewWillAppear(sequenceNo);
        // Logs a module-open event under "Weather" each time the page is about to show.
        StatisticsManager.onEvent_ModuleOpen(context, "Weather");
    }

    @Override
    public void viewDidAppear(int sequenceNo) {
        super.viewDidAppear(sequenceNo);
        // The presenter is told after the base class has finished its own appear handling; the
        // same order holds for disappear and destroy below.
        presenter.viewDidAppear();
    }

    @Override
    public void viewWillDisappear(int sequenceNo) {
        super.viewWillDisappear(sequenceNo);
        presenter.viewWillDisappear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The empty-panel text and the refresh icon share one path: offline gives a toast, online
        // starts the permission request.
        switch (v.getId()) {
            case R.id.ll_back:
                goBack();
                break;
            case R.id.tv_weather_empty:
            case R.id.imv_refresh:
                if (!CommonUtil.isNetworkAvailable(context)) {
                    AOAToast.makeText(context, "未获取到天气信息，请检查网络或定位设置后再重试", 2000).show();
                    // The update time is saved even though no data was fetched.
                    WeatherNewManager.getInstance().saveUpdateTime();
                } else {
                    requestLocaltionPermission();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void goBack() {
        // Uses the one-argument showPrevious, while onBack and onKeyDown use the four-argument
        // form with a leading 1.
        anInterface.showPrevious(null);
    }

    private void requestLocaltionPermission() {
        LogManager.e("permissions", "请求定位权限");
        // Request code 105 is passed to XPermissionManager; onShowTips later receives a request
        // code and passes it on to MainActivity.
        XPermissionManager.getInstance(MainActivity.getInstance())
                .requestPermissions(105, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        new XPermissionManager.OnPermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                LogManager.e("permissions", "获取定位权限成功!!!");
                                // The loading panel goes up before the location is read, so both
                                // branches below must end it, by a presenter callback or by
                                // stopDialog.
                                showDialog();

                                Location location = WeatherNewManager.getInstance().getCurLocation();
                                // With no known location the request is dropped: the spinner stops
                                // and the empty panel shows, while the pager stays hidden from
                                // showDialog.
                                if (location != null) {
                                    double longitude = location.getLongitude();
                                    double latitude = location.getLatitude();
                                    try {
                                        // Coordinates are narrowed from double to float before the
                                        // call; a NumberFormatException is caught and printed, and
                                        // the loading panel is left as it is.
                                        presenter.getWeatherInfo((float) longitude, (float) latitude, false);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    stopDialog();
                                    lnlytEmpty.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied, String permissionNames) {
                                stopDialog();
                                // A permanent denial also shows a dialog whose OK opens the system
                                // settings page; a one-time denial only shows the empty panel, so
                                // the user can tap it to retry.
                                if (alwaysDenied) {
                                    lnlytEmpty.setVisibility(View.VISIBLE);
                                    PopDialogManager.getInstance(MainActivity.getInstance())
                                            .showPermissionDialog(103, permissionNames, new OnDialogListener() {
                                                @Override
                                                public void onOk() {
                                                    XPermissionManager.getInstance(MainActivity.getInstance()).openSettingsPage();
                                                }

                                                @Override
                                                public void onCancel() {
                                                }
                                            });
                                } else {
                                    lnlytEmpty.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onShowTips(int requestCode, boolean needShowTips) {
                                LogManager.e("premissions", "onShowTips: requestCode: " + requestCode + ",needShowTips:: " + needShowTips);
                                // Whether the tips view appears is decided by MainActivity from
                                // the request code and flag.
                                MainActivity.getInstance().showPermissionLimitView(requestCode, needShowTips);
                            }
                        });

    }
}
