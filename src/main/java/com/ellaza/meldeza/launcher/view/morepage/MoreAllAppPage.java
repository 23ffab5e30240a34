/*
 * Shows a full-screen page listing every installed package whose application is not flagged as
 * system, and starts the app that is tapped. Unlike the dialog version, it applies no
 * launcher-activity check and no exclusion list. Loading runs on the thread pool, and results are
 * appended to the adapter's shared list on the UI thread. The back key and the back button both
 * return to the previous page through ActivityInterface.showPrevious(null).
 */
package com.ellaza.meldeza.launcher.view.morepage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.fgfda.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.scale.ScaleGridView;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.util.FullScreenUtil;
import com.ellaza.meldeza.launcher.util.ThreadPoolUtil;
import com.ellaza.meldeza.launcher.view.morepage.adapter.MoreAppAdapter;
import com.ellaza.meldeza.launcher.view.morepage.bean.MoreAppBean;

import java.util.ArrayList;
import java.util.List;

/**
 *  更多 全部应用page
 */
public class MoreAllAppPage extends BasePage  implements View.OnClickListener {
    private Context mContext;
    private ActivityInterface mAif;
    private MainActivity mActivity;
    private View mView;
    private ScaleGridView gridView;
    private MoreAppAdapter moreAppAdapter;
    private List<MoreAppBean> moreAppBeanList = null;

    /**
     * aif must be a MainActivity, since it is cast to one here; rootview must already hold iv_back
     * and grid_view_app.
     */
    public MoreAllAppPage(Context context, View rootview, ActivityInterface aif) {
        super(context,rootview,aif);
        mContext = context;
        mAif = aif;
        mActivity = (MainActivity) mAif;
        mView = rootview;
        // initViews must come first, because the background load writes into the list and adapter
        // it creates.
        initViews();
        initData();
    }

    private void initViews() {
        mView.findViewById(R.id.iv_back).setOnClickListener(this);

        gridView = (ScaleGridView) mView.findViewById(R.id.grid_view_app);
        // The adapter keeps this same instance, so click positions index straight into it.
        moreAppBeanList = new ArrayList<MoreAppBean>();
        moreAppAdapter = new MoreAppAdapter(mContext, moreAppBeanList);
        gridView.setAdapter(moreAppAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String packageName = moreAppBeanList.get(position).getPackageName();
                if (!TextUtils.isEmpty(packageName)) {
                    FullScreenUtil.getInstance().startThirdApp(mActivity, packageName);
                }
            }
        });
    }

    private void initData() {
        ThreadPoolUtil.getsInstance().execute(new Runnable() {
            @Override
            public void run() {
                fillApps();
            }
        });
    }


    private void fillApps() {
        // Flags 0 asks for basic package data only; the applicationInfo of each entry is all that
        // is read below.
        List<PackageInfo> packages = mContext.getPackageManager().getInstalledPackages(0);
        final List<MoreAppBean> loadedList = new ArrayList<MoreAppBean>();
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            //判断系统/非系统应用
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                //非系统应用
                MoreAppBean appBean = new MoreAppBean();
                // Label and icon loading stays on the worker thread so the UI does not block.
                String appName = packageInfo.applicationInfo.loadLabel(mContext.getPackageManager()).toString();
                appBean.setName(appName);
                appBean.setPackageName(packageInfo.packageName);
                Drawable drawable = packageInfo.applicationInfo.loadIcon(mContext.getPackageManager());
                appBean.setDrawable(drawable);
                loadedList.add(appBean);
            }
        }
        // The list the adapter displays is only changed on the UI thread, together with the refresh.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                moreAppBeanList.addAll(loadedList);
                moreAppAdapter.updateData(moreAppBeanList);
            }
        });
    }


    @Override
    public int getMyViewPosition() {
        return 10201;
    }
    /**
     * Returns true for every key, so all key events are reported as handled here; only back has an
     * action.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                   mAif.showPrevious(null);
                    break;
            }
        return true;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                mAif.showPrevious(null);
                break;
        }
    }



}
