/*
 * Shows a dialog with a grid of installed apps that are not flagged as system apps, have a
 * launcher activity and are not in FullScreenUtil's excluded list; tapping a cell starts that app.
 * The constructor inflates the layout, wires the grid to an empty shared list, starts loading on
 * the thread pool, then sets the window layout. The worker thread builds the beans and hands them
 * to the UI thread, which appends them to the shared list and refreshes the adapter. show and
 * dismiss keep the global Configs.isShowMoreAllApp flag in step with whether the dialog is
 * visible.
 */
package com.ellaza.meldeza.launcher.view.morepage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.fgfda.android.launcher.R;
import com.ellaza.scale.ScaleGridView;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.util.FullScreenUtil;
import com.ellaza.meldeza.launcher.util.ThreadPoolUtil;
import com.ellaza.meldeza.launcher.view.morepage.adapter.MoreAppAdapter;
import com.ellaza.meldeza.launcher.view.morepage.bean.MoreAppBean;
import com.ellaza.meldeza.launcher.widget.AOADialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 *  更多 全部应用Dialog
 */
public class MoreAllAppDialog extends AOADialog implements View.OnClickListener {
    private Context mContext;
    private View mView;
    private ScaleGridView gridView;
    private MoreAppAdapter moreAppAdapter;
    private List<MoreAppBean> moreAppBeanList = null;
    /**
     * Exact package names to hide, checked with contains during loading.
     */
    private List<String> noShowAppList = Arrays.asList(FullScreenUtil.NO_SHOW_APPS);

    /**
     * The context must be a MainActivity, because the click handler and the loader both cast it to
     * one.
     */
    public MoreAllAppDialog(Context context) {
        super(context, R.style.MyDialog);
        mContext = context;
        mView = LayoutInflater.from(mContext).inflate(R.layout.layout_more_all_app, null);
        setContentView(mView);//布局传上
        //初始化
        initViews();
        // Must run after initViews: the background task appends to moreAppBeanList and refreshes
        // moreAppAdapter, both of which are still null before initViews.
        initData();
        //设置window属性
        setWindowLayout();
    }


    private void initViews() {
        mView.findViewById(R.id.close).setOnClickListener(this);

        gridView = (ScaleGridView) mView.findViewById(R.id.grid_view_app);
        // The adapter is given this same list instance, so grid positions index straight into it.
        moreAppBeanList = new ArrayList<MoreAppBean>();
        moreAppAdapter = new MoreAppAdapter(mContext, moreAppBeanList);
        gridView.setAdapter(moreAppAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position matches the grid because the adapter reads moreAppBeanList itself; an
                // empty package name starts nothing.
                String packageName = moreAppBeanList.get(position).getPackageName();
                if (!TextUtils.isEmpty(packageName)) {
                    FullScreenUtil.getInstance().startThirdApp((MainActivity) mContext, packageName);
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


    /**
     * Wrap-content params anchored to the right are passed on to the dialog; a touch outside or
     * the back key closes it.
     */
    private void setWindowLayout() {
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        p.gravity = Gravity.RIGHT;
        setLayoutParams(p);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    /**
     * Runs on a pool thread. It makes two PackageManager queries, one for all installed
     * applications and one for every activity answering MAIN plus LAUNCHER. An app is kept only if
     * all three tests pass. For example, a launchable app with FLAG_SYSTEM set is dropped, and so
     * is a non-system app with no launcher activity.
     */
    private void fillApps() {
        List<ApplicationInfo> appInfos = mContext.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        List<ApplicationInfo> applicationInfos = new ArrayList<>();
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveinfoList = mContext.getPackageManager().queryIntentActivities(resolveIntent, 0);
        // Several launcher activities from one package collapse into one entry, and lookups below
        // need no list scan.
        Set<String> allowPackages = new HashSet<>();
        final List<MoreAppBean> loadedList = new ArrayList<MoreAppBean>();
        for (ResolveInfo resolveInfo : resolveinfoList) {
            allowPackages.add(resolveInfo.activityInfo.packageName);
        }
        for (ApplicationInfo app : appInfos) {
            // 判断系统/非系统应用
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                // 非系统应用
                if(allowPackages.contains(app.packageName)&&!noShowAppList.contains(app.packageName)) {
                    applicationInfos.add(app);
                    MoreAppBean appBean = new MoreAppBean();
                    // Loading labels and icons here keeps that PackageManager work off the UI
                    // thread.
                    String appName = app.loadLabel(mContext.getPackageManager()).toString();
                    appBean.setName(appName);
                    appBean.setPackageName(app.packageName);
                    Drawable drawable = app.loadIcon(mContext.getPackageManager());
                    appBean.setDrawable(drawable);
                    loadedList.add(appBean);
                }
            }
        }
        // The list the adapter displays is only changed on the UI thread, together with the refresh.
        ((MainActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                moreAppBeanList.addAll(loadedList);
                moreAppAdapter.updateData(moreAppBeanList);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the close button is handled; any other id does nothing.
        int id = v.getId();
        switch (id) {
            case R.id.close:
                this.dismiss();
                break;

        }
    }

    @Override
    public void show() {
        super.show();
        // Set after super.show(), and cleared in dismiss, so the flag is true only while the
        // dialog is showing.
        Configs.isShowMoreAllApp = true;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        Configs.isShowMoreAllApp = false;
    }
}
