/*
 * Disclaimer overlay that asks the user to accept the terms before going on. Its two links open
 * DisclaimerClausePage (position 10022) with flag 1 for the service clause or flag 2 for the
 * privacy policy. The agree button saves the "don't show again" checkbox, hides the overlay and
 * tells MainActivity to move on and refresh its bottom tab. The context must be a MainActivity,
 * since every click casts it.
 */
package com.ellaza.meldeza.launcher.view.disclaimer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fgfda.android.launcher.R;
import com.ellaza.android.model.FilterObj;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.manager.MyPreferenceManager;
import com.ellaza.meldeza.launcher.view.userpage.base.BasePageView;

/**
 * 免责
 */
public class DisclaimerView extends BasePageView implements View.OnClickListener {


    private ViewGroup lnlyt_disclaimer;
    private TextView tv_clause;
    private TextView tv_privacy_policy;
    protected CheckBox chkbx_nothint;
    protected Button btn_agree;

    public DisclaimerView(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        View mView = View.inflate(mContext, R.layout.layout_disclaimer, null);
        lnlyt_disclaimer = (ViewGroup) mView.findViewById(R.id.lnlyt_disclaimer);
        tv_clause = (TextView) mView.findViewById(R.id.tv_clause);
        tv_clause.setOnClickListener(this);
        tv_privacy_policy = (TextView) mView.findViewById(R.id.tv_privacy_policy);
        tv_privacy_policy.setOnClickListener(this);

        chkbx_nothint = (CheckBox) mView.findViewById(R.id.chkbx_nothint);
        btn_agree = (Button) mView.findViewById(R.id.btn_agree);
        btn_agree.setOnClickListener(this);
        return mView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Flag 0x0001 makes DisclaimerClausePage.setFilterObj load the service clause; 0x0002
            // below loads the privacy policy.
            case R.id.tv_clause:
                ((MainActivity)mContext).showPage(10014, 10022, new FilterObj(0x0001), false, null, null);
                break;
            case R.id.tv_privacy_policy:
                ((MainActivity) mContext).showPage(10014, 10022, new FilterObj(0x0002), false, null, null);
                break;
            case R.id.btn_agree:
                //判断是否选中不再提示按钮
                boolean isSelected =  chkbx_nothint.isChecked();
                // Only the checkbox state is saved, under "disclaimer_selected"; the agreement
                // itself is recorded only in Configs.
                MyPreferenceManager.getInstance(mContext).commitBoolean("disclaimer_selected", isSelected);
                // Set whether or not the box is checked, so the overlay stays hidden for this run
                // even when the user asked to see it again.
                Configs.isHideDisclaimer = true;
                // After hiding, page message 61 is sent to page 1 and the bottom tab is shown or
                // hidden again to match.
                lnlyt_disclaimer.setVisibility(View.GONE);
                ((MainActivity) mContext).sendToPage(1, 61, null);
                //更新底部栏显示状态
                ((MainActivity)mContext).bottomTabShowOrNot();
                break;
        }
    }
}
