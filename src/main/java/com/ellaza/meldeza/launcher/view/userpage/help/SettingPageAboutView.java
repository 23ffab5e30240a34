/*
 * Inflates layout_setting_about_view and fills it with the app version and the car link state.
 * BasePageView's constructor calls initView, which finds both text views. This constructor then
 * calls updateInfo with Configs.isConnectCar, and callers can call updateInfo again to refresh
 * both lines.
 */
package com.ellaza.meldeza.launcher.view.userpage.help;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fgfda.android.launcher.R;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.util.AppUtils;
import com.ellaza.meldeza.launcher.view.userpage.base.BasePageView;

/**
 * 个人中心-关于: the app's version and whether a car is connected.
 */
public class SettingPageAboutView extends BasePageView {

    /**
     * These fields must stay without initializers: initView assigns them while the superclass
     * constructor runs, and an initializer would reset them to null once it returns.
     */
    private View mView;
    private TextView about_version;
    private TextView about_car_state;

    public SettingPageAboutView(Context context) {
        super(context);
        updateInfo(Configs.isConnectCar);
    }

    @Override
    public View initView() {
        mView = View.inflate(mContext, R.layout.layout_setting_about_view, null);
        about_version = (TextView) mView.findViewById(R.id.about_version);
        about_car_state = (TextView) mView.findViewById(R.id.about_car_state);
        return mView;
    }

    /** Shows the version and the car link state; connected is true after 212, false after 213. */
    public void updateInfo(boolean connected) {
        about_version.setText(mContext.getString(R.string.about_version, AppUtils.getVersion(mContext)));
        about_car_state.setText(connected ? R.string.about_car_connected : R.string.about_car_disconnected);
    }
}
