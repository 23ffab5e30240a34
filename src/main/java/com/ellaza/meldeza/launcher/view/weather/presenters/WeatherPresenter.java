/*
 * Drives the weather screen: it registers one callback with the WeatherNewManager singleton and
 * turns the weather and alarm data delivered there into lists and beans for an IWeatherView. It
 * also keeps a relative "updated ... ago" label current. Data reaches the view only through
 * weatherCallback, whether it came from a local read via getWeatherInfo() or a server fetch via
 * getWeatherInfo(lng, lat, ...). A Handler message with what 0 forms a self-repeating refresh
 * timer: showTodayWeather and viewDidAppear start it, while errors, viewWillDisappear and
 * onDestroy remove pending messages to stop it.
 */
package com.ellaza.meldeza.launcher.view.weather.presenters;

import android.os.Handler;
import android.os.Message;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.view.weather.interfaces.IWeatherView;
import com.ellaza.meldeza.launcher.view.weather.models.api.WeatherCallback;
import com.ellaza.meldeza.launcher.view.weather.models.bean.WeatherAlarmBean;
import com.ellaza.meldeza.launcher.view.weather.models.bean.WeatherBean;
import com.ellaza.meldeza.launcher.view.weather.models.dao.WeatherData;
import com.ellaza.meldeza.launcher.view.weather.models.dao.WeatherNewManager;
import com.ellaza.meldeza.launcher.view.weather.util.WeatherUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WeatherPresenter {
	/**
	 * Built with the no-Looper constructor, so it binds to the constructing thread's Looper, and
	 * handleMessage and the view calls inside it run on that thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String mString = WeatherUtil.getUpdateTime(WeatherNewManager.getInstance().getUpdateTime());
			weatherView.updateRefreshTime(mString);
			// Re-posting here is what makes the timer periodic; without it the label would change
			// only once per onTik call.
			handler.sendEmptyMessageDelayed(0, 60 * 1000);
			return true;
		}
	});
	private IWeatherView weatherView;
	private ActivityInterface anInterface;
	/**
	 * One callback object serves both the manager registration and the local read in
	 * getWeatherInfo(), so both paths render the same way.
	 */
	private WeatherCallback weatherCallback = new WeatherCallback() {
		@Override
		public void onWeatherNotify(WeatherBean.DataBean bean) {
			super.onWeatherNotify(bean);
			// The forecast and today's panels are rendered independently, and showForecastView
			// swallows its own failures, so a bad forecast still lets today's data show.
			weatherView.showEmptyView(false);
			showForecastView(bean);
			showTodayWeather(bean);
		};
		
		@Override
		public void onWeatherError(String err) {
			super.onWeatherError(err);
			// Stop the timer first so the label is not refreshed while the empty view is shown,
			// then drop the manager's stored info.
			cancelTik();
			weatherView.showEmptyView(true);
			WeatherNewManager.getInstance().clearLastInfo();
		};

		@Override
		public void onWeatherAlarmNotify(WeatherAlarmBean bean) {
			super.onWeatherAlarmNotify(bean);
			showWeatherAlarm(bean.getData());
		};

		@Override
		public void onWeatherAlarmError(String err) {
			super.onWeatherAlarmError(err);
			// A null list makes showWeatherAlarm clear the alarm area instead of leaving earlier
			// alarms visible.
			showWeatherAlarm(null);
			WeatherNewManager.getInstance().clearLastInfo();
		};
	};
	
	public WeatherPresenter(IWeatherView view, ActivityInterface anInterface) {
		this.weatherView = view;
		this.anInterface = anInterface;
		// Server results requested through getWeatherInfo(lng, lat, ...) can only come back
		// through this registration, because that method passes no callback.
		WeatherNewManager.getInstance().addWeatherCallback(weatherCallback);
	}

	public void showPage() {
		getWeatherInfo();
	}

	private void onTik(int delayMillis) {
		handler.sendEmptyMessageDelayed(0, delayMillis);
	}

	private void cancelTik() {
		// Removes every pending what-0 message, the only kind this presenter posts.
		handler.removeMessages(0);
	}
	
	/**
	 * Fills six parallel lists in formatForecast and hands them on only if that finished without
	 * an exception. Any failure is swallowed and the view's forecast is left untouched, whether it
	 * is an empty history list, a time without "T" or a temperature that is not a number.
	 */
	public void showForecastView(WeatherBean.DataBean bean) {
		List<String> day = new ArrayList<>();
		List<String> night = new ArrayList<>();
		List<Float> dayTemperature = new ArrayList<>();
		List<Float> nightTemperature = new ArrayList<Float>();
		List<Integer> dayIcon = new ArrayList<>();
		List<Integer> nightIcon = new ArrayList<>();
		boolean isException = false;
		try {
			formatForecast(bean, day, night, dayTemperature, nightTemperature, dayIcon, nightIcon);
		} catch (Exception e1) {
			isException = true;
		}
		if(!isException){
			weatherView.showForecast(day, night, dayTemperature, nightTemperature, dayIcon, nightIcon);
		}
	}

	/**
	 * The index panel is drawn only when the bean has an index, but the main info, the label and
	 * the timer restart happen either way.
	 */
	public void showTodayWeather(WeatherBean.DataBean bean) {
		WeatherBean.IndexBean indexBean = bean.getIndex();
		if(indexBean != null){
			List<WeatherBean.IndicesBean> indicesBeans = indexBean.getIndices();
			// Index entries go into six fixed slots by type: 19 to slot 0, 9 to 1, 33 to 2, 3 to
			// 3, 31 to 4 and 32 to 5. Other types are dropped, and a repeated type keeps its last
			// entry. Empty slots get a blank IndicesBean so the view always receives six items.
			WeatherBean.IndicesBean[] mayBeins = new WeatherBean.IndicesBean[6];
			if (indicesBeans != null && indicesBeans.size() > 0) {
				for (WeatherBean.IndicesBean indicate : indicesBeans) {
					switch (indicate.getType()) {
					case 3:
						mayBeins[3] = indicate;
						break;
					case 9:
						mayBeins[1] = indicate;
						break;
					case 19:
						mayBeins[0] = indicate;
						break;
					case 31:
						mayBeins[4] = indicate;
						break;
					case 32:
						mayBeins[5] = indicate;
						break;
					case 33:
						mayBeins[2] = indicate;
						break;
					}
				}
			}
			for (int i = 0; i < 6; i++) {
				if(mayBeins[i] == null){
					mayBeins[i] = new WeatherBean.IndicesBean();
				}
			}
			weatherView.showIndex(Arrays.asList(mayBeins));
		}
		weatherView.showWeatherInfo(bean);
		String mString = WeatherUtil.getUpdateTime(WeatherNewManager.getInstance().getUpdateTime());
		weatherView.updateRefreshTime(mString);
		// Cancelling before posting keeps repeated notifications from stacking several timer
		// chains. The first tick comes after 10 minutes, exactly where getUpdateTime stops
		// returning its "just updated" text, then once a minute.
		cancelTik();
		onTik(10 * 60 * 1000);
	}

	public void showWeatherAlarm(List<WeatherAlarmBean.DataBean> beans) {
		if (beans == null) {
			weatherView.clearAlarmInfo();
		} else {
			weatherView.showAlarmInfo(beans);
		}
	}

	
	/**
	 * Appends one entry per day to every list in the same order, so index i of all six lists
	 * describes the same day: first the first historical day, then each forecast day.
	 */
	private void formatForecast(WeatherBean.DataBean bean, List<String> day, List<String> night, List<Float> dayTemperature,
			List<Float> nightTemperature, List<Integer> dayIcon, List<Integer> nightIcon) {
		if (day == null || night == null || dayTemperature == null || nightTemperature == null || dayIcon == null
				|| nightIcon == null)
			return;
		if (bean == null) {
			return;
		}
		// Only stored for WeatherUtil; the labels below are computed against the first forecast
		// day's time instead.
		WeatherUtil.setToday(bean.getServerDate());
		List<WeatherBean.HisforecastBean> hisforecastBeans = bean.getHisforecast();
		//历史天气只取第一天;
		WeatherBean.HisforecastBean hisforecastBean = hisforecastBeans.get(0);
		if (hisforecastBean != null) {
			String time = hisforecastBean.getTime();
			// Cutting at "T" leaves the yyyy-MM-dd part for formatDate. A time without "T" makes
			// indexOf return -1 and substring throw, which showForecastView catches.
			time = time.substring(0, time.indexOf("T"));
			// The returned pair holds the label text at index 0 and the icon id at index 1. It is
			// called with false for day entries and true for night entries.
			Object[] weatherInfoDay = WeatherData.weatherInfo(hisforecastBean.getDayWeather(), false);
			String dayStr = WeatherUtil.formatDate(bean.getForecast().get(0).getTime(), time);
			dayStr += "\n" + weatherInfoDay[0];
			if (LogManager.isLoggable()) {
			}
			day.add(dayStr);
			dayTemperature.add(Float.valueOf(hisforecastBean.getDayTemperature()));
			dayIcon.add((Integer) weatherInfoDay[1]);

			Object[] weatherInfoNight = WeatherData.weatherInfo(hisforecastBean.getNightWeather(), true);
			// Night label has three lines: weather text, wind direction, then wind power followed
			// by "级".
			String nightStr = weatherInfoNight[0] + "\n"
					+ WeatherData.windDirection(hisforecastBean.getNightWindDirection()) + "\n"
					+ hisforecastBean.getNightWindPower() + "级";
			night.add(nightStr);
			nightTemperature.add(Float.valueOf(hisforecastBean.getNightTemperature()));
			nightIcon.add((Integer) weatherInfoNight[1]);
		}

		List<WeatherBean.ForecastBean> forecastBeans = bean.getForecast();
		for (WeatherBean.ForecastBean forecastBean : forecastBeans) {
			Object[] weatherInfoDay = WeatherData.weatherInfo(forecastBean.getDayWeather(), false);
			String time = forecastBean.getTime();
			time = time.substring(0, time.indexOf("T"));
			// Each label is relative to the first forecast day, so that day gets the today label,
			// the next one the tomorrow label, and the history day the yesterday label.
			String dayStr = WeatherUtil.formatDate(bean.getForecast().get(0).getTime(), time);
			dayStr += "\n" + weatherInfoDay[0];
			if (LogManager.isLoggable()) {
			}
			day.add(dayStr);
			dayTemperature.add(Float.valueOf(forecastBean.getDayTemperature()));
			dayIcon.add((Integer) weatherInfoDay[1]);

			Object[] weatherInfoNight = WeatherData.weatherInfo(forecastBean.getNightWeather(), true);
			String nightStr = weatherInfoNight[0] + "\n"
					+ WeatherData.windDirection(forecastBean.getNightWindDirection()) + "\n"
					+ forecastBean.getNightWindPower() + "级";
			night.add(nightStr);
			nightTemperature.add(Float.valueOf(forecastBean.getNightTemperature()));
			nightIcon.add((Integer) weatherInfoNight[1]);
		}
	}

	public void getWeatherInfo() {
		WeatherNewManager.getInstance().getInfoFromLocal(weatherCallback);
	}

	public void getWeatherInfo(float lng, float lat, boolean isNotLocated) {
		// The not-located flag is only ever set to true here; passing false leaves the manager's
		// current value as it is.
		if (isNotLocated) {
			WeatherNewManager.getInstance().setNotLocate(isNotLocated);
		}
		WeatherNewManager.getInstance().getInfoFromServer(lng, lat);
	}

	public void viewDidAppear() {
		String mString = WeatherUtil.getUpdateTime(WeatherNewManager.getInstance().getUpdateTime());
		weatherView.updateRefreshTime(mString);
		// Only the minutes range (10 to 59 minutes old) starts a per-minute tick here.
		if (mString.contains("分钟")) {
			onTik(60 * 1000);
		}
	}

	public void viewWillDisappear() {
		cancelTik();
	}

	public void onDestroy() {
		cancelTik();
	}

}
