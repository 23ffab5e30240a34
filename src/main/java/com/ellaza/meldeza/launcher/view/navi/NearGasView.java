/*
 * Shows a single popup card, anchored above a tapped map marker, that describes a nearby point of
 * interest and lets the user start route planning to it. One shared instance is handed out by
 * getNearGasView. Each updateView call fills a freshly inflated layout from a PoiObj, sizes it,
 * places it and its pointer cursor relative to the anchor view, then shows it. Later distance
 * refreshes arrive through updataDis, which keeps the card only while it still describes the same
 * point. The OK button runs toNavi, which hands the point to NaviManager and closes the card, and
 * isOpen tracks whether the card is showing.
 */
package com.ellaza.meldeza.launcher.view.navi;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fgfda.android.launcher.R;
import com.ellaza.scale.ScaleCalculator;
import com.ellaza.meldeza.launcher.view.navi.bean.PoiObj;
import com.ellaza.meldeza.launcher.view.navi.controler.MapStatus;
import com.ellaza.meldeza.launcher.view.navi.controler.NaviManager;
import com.ellaza.meldeza.launcher.view.navi.utils.Utils;
import com.ellaza.meldeza.launcher.widget.AOAPopWindow;

public class NearGasView extends AOAPopWindow implements View.OnClickListener {
    /**
     * Single shared instance, created with the Context of the first getNearGasView call and
     * returned on every later call, whatever Context those calls pass.
     */
    private static NearGasView mNearGasView;

    /**
     * Set to true by updateView after showing the card and set to false by dismiss, so callers can
     * ask whether the card is on screen.
     */
    private boolean isOpen;
    /**
     * Point currently shown. updataDis and the button handlers read it, so updateView must have
     * run before they do.
     */
    private PoiObj poi;
    private View view;
    /**
     * Search view that opened the card; toNavi stops its search before route planning starts.
     */
    private NearBySearchView mNearBySearchView;
    private Context context;

    private NearGasView(Context context) {
        super(context);
        this.context = context;
    }

    public static NearGasView getNearGasView(Context context) {
        if (mNearGasView == null) {
            mNearGasView = new NearGasView(context);
        }
        return mNearGasView;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void toNavi(PoiObj poi) {
        // Planning is refused when the point is closer than 50 distance units to the car position:
        // a too-close toast is shown and the card stays open.
        if (NaviManager.getNaviManager().getDistance(poi.getShowPoint(), NaviManager.getNaviManager().getCarPoint()) < 50) {
            NaviManager.getNaviManager().getmapPage().showMapPageToast("起终点距离太近啦");
        } else {
            // Any existing route is torn down first. A running simulation is ended before the
            // route is removed, and only then is the new plan started from the point's favorite
            // record.
            if (NaviManager.getNaviManager().isRouteExist()) {
                if (NaviManager.getNaviManager().getmNaviSession().isInSimulation()) {
                    NaviManager.getNaviManager().getmNaviSession().endSimulation();
                }
                NaviManager.getNaviManager().removeRoute();
            }
            if (mNearBySearchView != null) {
                mNearBySearchView.stopSearch();
            }
            // Observers are told the nearby search is being left before planning begins.
            NaviManager.getNaviManager().notifyObservers(MapStatus.outCallNearBySearch, null);
            NaviManager.getNaviManager().starRoutPlan(poi.getPoiFavorite());
            dismiss();
        }
    }

    public void updataDis(int index, PoiObj poi) {
        // Acts only when the update is for the list index this card shows; updates for other
        // indexes are ignored.
        if (this.poi.getIndex() == index) {
            // Same name and exactly the same coordinates mean the slot still holds this point, so
            // only the distance text is refreshed. Otherwise the slot now holds another point and
            // the stale card is closed.
            if (poi.getName().equals(this.poi.getName()) && poi.getShowPoint().x == this.poi.getShowPoint().x
                    && poi.getShowPoint().y == this.poi.getShowPoint().y) {
                ((TextView) view.findViewById(R.id.tv_dis)).setText("距离：" + Utils.formatDis(poi.getDis()));
            } else {
                dismiss();
            }
        }
    }

    /**
     * 更新数据
     */
    public void updateView(View parent, PoiObj poi, NearBySearchView nearBySearchView) {
        // The same instance is reused for the new point, so a card that is already showing is
        // closed first.
        if (mNearGasView != null) {
            mNearGasView.dismiss();
        }
        this.poi = poi;
        mNearBySearchView = nearBySearchView;

        // A new layout is inflated on each call, so views from the previous point are discarded
        // and the listener below must be set again.
        view = LinearLayout.inflate(context, R.layout.layout_neargas_view, null);
        int width;
        int height = 0;
        boolean isFromWeiche = false;
        // Points whose source is not "weiche" use the normal width unless they are charging
        // stations. "weiche" points always use the wider size, and only non-charging "weiche"
        // points get the price section and the wide-card cursor offsets.
        if ((poi.getSource() == null) || (poi.getSource() != null && !poi.getSource().equals("weiche"))) {
            if (!poi.isCharging) {
                width = (int) context.getResources().getDimension(R.dimen.navi_nearby_search_popwindow_normal_width);
            } else {
                width = (int) context.getResources().getDimension(R.dimen.navi_nearby_search_popwindow_weiche_width);
            }
        } else {
            if (!poi.isCharging) {
                isFromWeiche = true;
            }
            width = (int) context.getResources().getDimension(R.dimen.navi_nearby_search_popwindow_weiche_width);
        }
        setContentView(view);
        int cursorWidth = 0;
        // Resource dimensions are scaled to the screen, and the height depends on whether
        // simulated or real navigation is running. If anything here throws, the values reached so
        // far are kept, so height can remain 0 and width unscaled.
        try {
            cursorWidth = (int) context.getResources().getDimension(R.dimen
                    .navi_nearby_search_popwindow_cursor_width);
            cursorWidth = ScaleCalculator.getInstance().scaleWidthOrHeight(cursorWidth);
            width = ScaleCalculator.getInstance().scaleWidthOrHeight(width);
            if (NaviManager.getNaviManager().isSimNavi() || NaviManager.getNaviManager().isRealNaving()) {
                height = (int) context.getResources().getDimension(R.dimen
                        .navi_nearby_search_popwindow_height02);
            } else {
                height = (int) context.getResources().getDimension(R.dimen
                        .navi_nearby_search_popwindow_height);
            }
            height = ScaleCalculator.getInstance().scaleWidthOrHeight(height);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        setWidth(width);
        setHeight(height);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);

        ((ImageView) view.findViewById(R.id.iv_icon)).setImageResource(poi.getType());
        ((TextView) view.findViewById(R.id.tv_name)).setText("名称：" + poi.getName());
        // A null, empty or whitespace-only phone or address falls back to a placeholder text.
        if (poi.getPhone() != null && poi.getPhone().trim().length() > 0) {
            ((TextView) view.findViewById(R.id.tv_phone)).setText("电话：" + poi.getPhone());
        } else {
            ((TextView) view.findViewById(R.id.tv_phone)).setText("电话：暂无");
        }
        if (poi.getAddress() != null && poi.getAddress().trim().length() > 0) {
            ((TextView) view.findViewById(R.id.tv_addr)).setText("地址：" + poi.getAddress());
        } else {
            ((TextView) view.findViewById(R.id.tv_addr)).setText("地址：暂无");
        }
        ((TextView) view.findViewById(R.id.tv_dis)).setText("距离：" + Utils.formatDis(poi.getDis()));
        view.findViewById(R.id.btn_ok).setOnClickListener(this);

        // The add-waypoint button is hidden in this card, so only the OK button gets the click
        // listener, although onClick still handles both ids.
        view.findViewById(R.id.btn_addWeyPoint).setVisibility(View.GONE);

        // Each fuel grade shows the cp price as the main figure and the oil price labelled as the
        // market price.
        if (isFromWeiche) {
            view.findViewById(R.id.weicheLayout).setVisibility(View.VISIBLE);

            ((TextView) view.findViewById(R.id.oil92Price)).setText("¥" + poi.getCp92Price());
            ((TextView) view.findViewById(R.id.oil92CpPrice)).setText("市场价¥" + poi.getOil92Price() + "元");

            ((TextView) view.findViewById(R.id.oil95Price)).setText("¥" + poi.getCp95Price());
            ((TextView) view.findViewById(R.id.oil95CpPrice)).setText("市场价¥" + poi.getOil95Price() + "元");
        }

        if (poi.isCharging) {
            view.findViewById(R.id.chargLayout).setVisibility(View.VISIBLE);
            setChargingMsg(poi, (LinearLayout) view.findViewById(R.id.chargLayout));
        }

        // The anchor's on-screen position drives where both the card and its cursor go.
        int[] location = new int[2];
        parent.getLocationOnScreen(location);

        View cursor = view.findViewById(R.id.nearbyCursor);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cursor.getLayoutParams();

        // For each star position the card is shifted so the cursor's center lands on the anchor's
        // horizontal center, that is, x plus the cursor center offset equals location[0] + parent
        // width / 2. Example with the wide card at width 603, an anchor at x 300 that is 40 wide,
        // and star 0: x = 300 - 131 + 20 = 189, and the cursor margin is 131 - cursorWidth/2, so
        // its center sits at 189 + 131 = 320. Star 1 centers the whole card over the anchor. Star
        // values other than 0, 1 or 2 leave x at 0 and the cursor margin as inflated.
        int x = 0;
        if (isFromWeiche) {
            if (poi.getStarIcon() == 0) {
                x = location[0] - width * 131 / 603 + parent.getWidth() / 2;
                lp.leftMargin = width * 131 / 603 - cursorWidth / 2;
            } else if (poi.getStarIcon() == 1) {
                x = location[0] - (width - parent.getWidth()) / 2;
                lp.leftMargin = width / 2 - cursorWidth / 2;
            } else if (poi.getStarIcon() == 2) {
                x = location[0] - width * 475 / 603 + parent.getWidth() / 2;
                lp.leftMargin = width * 475 / 603 - cursorWidth / 2;
            }
        } else {
            // Non-wide cards use their own fractions of the width for the left and right cursor
            // positions; the middle position is computed the same way as for wide cards.
            if (poi.getStarIcon() == 0) {
                x = location[0] - width * 56 / 334 + parent.getWidth() / 2;
                lp.leftMargin = width * 56 / 334 - cursorWidth / 2;
            } else if (poi.getStarIcon() == 1) {
                x = location[0] - (width - parent.getWidth()) / 2;
                lp.leftMargin = width / 2 - cursorWidth / 2;
            } else if (poi.getStarIcon() == 2) {
                x = location[0] - width * 275 / 332 + parent.getWidth() / 2;
                lp.leftMargin = width * 275 / 332 - cursorWidth / 2;
            }
        }

        cursor.setLayoutParams(lp);

        // The card's bottom edge is placed at the anchor's top edge.
        int y = location[1] - height;

        // Gravity 0 makes x and y be taken as absolute coordinates from the top-left.
        showAtLocation(parent, 0, x, y);

        isOpen = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                toNavi(poi);
                break;
            // Waypoints are capped at three. Below that, observers are notified and the point is
            // added; at three or more, a limit toast is shown instead. The card closes in either
            // case.
            case R.id.btn_addWeyPoint:
                // 增加途经点
                if (NaviManager.getNaviManager().getWayPoints().size() < 3) {
                    NaviManager.getNaviManager().notifyObservers(MapStatus.outCallNearBySearch, null);
                    NaviManager.getNaviManager().addWayPoint(poi.getPoiFavorite());
                } else {
                    NaviManager.getNaviManager().getmapPage().showMapPageToast("最多可添加 3 个途经点，请删除已有途经点后重试");
                }
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Keeps isOpen in step with every dismissal, including those made by toNavi, updataDis and
        // updateView.
        isOpen = false;
    }

    private void setChargingMsg(PoiObj poiObj, LinearLayout chargingLayout) {
        if (poiObj.isCharging) {
            // Old content is cleared so that repeated calls do not stack several charging panels.
            chargingLayout.removeAllViews();
            View v = LayoutInflater.from(context).inflate(
                    R.layout.navi_poi_charging_nearby_layout, null);
            chargingLayout.addView(v, -1, -1);// ViewGroup.LayoutParams.MATCH_PARENT
            chargingLayout.setVisibility(View.VISIBLE);
            TextView fastChargeStr = (TextView) v.findViewById(R.id.fastChargeFree);
            TextView fastChargeTotal = (TextView) v.findViewById(R.id.fastChargeTotal);
            TextView slowChargeStr = (TextView) v.findViewById(R.id.slowChargeFree);
            TextView slowChargeTotal = (TextView) v.findViewById(R.id.slowChargeTotal);
            TextView chargefree = (TextView) v.findViewById(R.id.chargefree);
            TextView serverfree = (TextView) v.findViewById(R.id.serverfree);
            TextView payType = (TextView) v.findViewById(R.id.payType);
            TextView runTime = (TextView) v.findViewById(R.id.runTime);

            String unKnown = context.getResources().getString(
                    R.string.navi_result_charg10);// 未知

            StringBuilder fastsb = new StringBuilder();
            String kongStr = context.getResources().getString(
                    R.string.navi_result_charg01);//空闲
            fastsb.append(kongStr);

            // A negative free count is shown as unknown. The fast-charger total is printed as is,
            // while a negative slow-charger total is also shown as unknown.
            if (poiObj.fastChargeFreeNum >= 0) {
                fastsb.append(poiObj.fastChargeFreeNum);
            } else {
                fastsb.append(unKnown);
            }

            fastChargeStr.setText(fastsb.toString());
            String totalStr = context.getResources().getString(
                    R.string.navi_result_charg04);//总计
            fastChargeTotal.setText("/" + totalStr + poiObj.fastChargeNum);

            StringBuilder slowsb = new StringBuilder();
            slowsb.append(kongStr);

            if (poiObj.slowChargeFreeNum >= 0) {
                slowsb.append(poiObj.slowChargeFreeNum);
            } else {
                slowsb.append(unKnown);
            }
            slowChargeStr.setText(slowsb.toString());
            StringBuilder slowsb01 = new StringBuilder();
            slowsb01.append("/").append(totalStr);
            if (poiObj.slowChargeNum >= 0) {
                slowsb01.append(poiObj.slowChargeNum);
            } else {
                slowsb01.append(unKnown);
            }
            slowChargeTotal.setText(slowsb01.toString());

            StringBuilder chargFreesb = new StringBuilder();
            String chargFreeStr = context.getResources().getString(
                    R.string.navi_result_charg05);//充电费
            chargFreesb.append(chargFreeStr).append("：");
            // Fees arrive as strings in which "-1.0" marks an unknown value. The charge-fee line
            // uses only the fast-charge fee.
            if (poiObj.fastChargeFee.equals("-1.0")) {
                chargFreesb.append(unKnown);
            } else {
                chargFreesb.append(poiObj.fastChargeFee);
            }
            String chargFreeStrUtil = context.getResources().getString(
                    R.string.navi_result_charg0602);//元/度
            chargFreesb.append(chargFreeStrUtil);
            chargefree.setText(chargFreesb.toString());

            // When the fast and slow service fees are equal strings, one line with the shared fee
            // and the per-unit suffix is shown. Otherwise two lines are built, the fast fee
            // followed by its suffix, then the slow fee followed by its suffix.
            if (poiObj.fastChargeServiceFee.equals(poiObj.slowChargeServiceFee)) {
                StringBuilder serverFreeSb = new StringBuilder();
                String serverFreeStr = context.getResources().getString(
                        R.string.navi_result_charg07);//服务费

                serverFreeSb.append(serverFreeStr).append("：");
                if (poiObj.fastChargeServiceFee.equals("-1.0")) {
                    serverFreeSb.append(unKnown);
                } else {
                    serverFreeSb.append(poiObj.fastChargeServiceFee);
                }
                serverFreeSb.append(chargFreeStrUtil);
                serverfree.setText(serverFreeSb.toString());

            } else {
                StringBuilder serverFreeSb = new StringBuilder();
                String serverFreeStr = context.getResources().getString(
                        R.string.navi_result_charg07);//服务费

                serverFreeSb.append(serverFreeStr).append("：");
                if (poiObj.fastChargeServiceFee.equals("-1.0")) {
                    serverFreeSb.append(unKnown);
                } else {
                    serverFreeSb.append(poiObj.fastChargeServiceFee);
                }
                String fastFreeStrUtil = context.getResources().getString(
                        R.string.navi_result_charg0601);//快充
                serverFreeSb.append(fastFreeStrUtil).append("\n");

                if (poiObj.slowChargeServiceFee.equals("-1.0")) {
                    serverFreeSb.append(unKnown);
                } else {
                    serverFreeSb.append(poiObj.slowChargeServiceFee);
                }
                String slowFreeStrUtil = context.getResources().getString(
                        R.string.navi_result_charg06);//慢充
                serverFreeSb.append(slowFreeStrUtil);
                serverfree.setText(serverFreeSb.toString());
            }

            StringBuilder payTypeSb = new StringBuilder();
            String payTypeStr = context.getResources().getString(
                    R.string.navi_result_charg11);//支付方式
            payTypeSb.append(payTypeStr).append("：");
            // A null or empty payment method falls back to the unknown text.
            if (poiObj.payment != null && !poiObj.payment.equals("")) {
                payTypeSb.append(poiObj.payment);
            } else {
                payTypeSb.append(unKnown);
            }
            payType.setText(payTypeSb.toString());

            StringBuilder runTimeSb = new StringBuilder();
            String runTimeStr = context.getResources().getString(
                    R.string.navi_result_charg12);//服务时段
            runTimeSb.append(runTimeStr);

            // Known business hours go on a new line after the label; null or empty hours show
            // unknown on the same line.
            if (poiObj.businesshours != null && !poiObj.businesshours.equals("")) {
                runTimeSb.append("：\n").append(poiObj.businesshours);
            } else {
                runTimeSb.append("：").append(unKnown);
            }

            runTime.setText(runTimeSb.toString());
        }
    }

}
