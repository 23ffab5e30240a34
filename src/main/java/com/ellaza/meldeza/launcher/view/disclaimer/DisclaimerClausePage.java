/*
 * Shows one of two legal texts, the service clause or the privacy policy, chosen by the flag in
 * the FilterObj the page receives. The constructor finds the views and picks one of two layouts
 * from GlobalConfig.canScrollText(): a paged ReadView with previous and next buttons, or a
 * scrolling TextView. setFilterObj then puts the title and text into whichever views that layout
 * left visible. The back image and the BACK key both return to the previous page through the
 * ActivityInterface.
 */
package com.ellaza.meldeza.launcher.view.disclaimer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fgfda.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.meldeza.launcher.GlobalConfig;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.widget.ReadView;

/**
 * 免责条款
 */
@SuppressLint("NewApi")
public class DisclaimerClausePage extends BasePage implements View.OnClickListener {

    /**
     * Each page keeps its own context and interface.
     */
    private Context mContext;
    /**
     * The same object is cast to MainActivity in the constructor, so an interface that is not a
     * MainActivity throws ClassCastException there.
     */
    private ActivityInterface mAif; //全局Aif
    private View mView;
    // -------------------title-----------------------
    private ImageView img_pageback;// 返回
    /**
     * Gets the article title as well, so the title bar names the open text.
     */
    private TextView submitbacklayout;
    // -------------------content-----------------------
    private LinearLayout llAllContent;
    //分页显示 begin
    private TextView articleTitle;
    private Button pre_page;
    private Button next_page;
    private TextView curr_page;
    private ReadView content_view;
    //分页显示 end
    //滚动显示 begin
    private TextView tvArticleTitle;
    private TextView tvArticleContent;
    private ScrollView svArticleContent;
    //滚动显示 end

    private MainActivity mMainActivity;


    public DisclaimerClausePage(Context context, View myview, ActivityInterface anInterface) {
        super(context, myview, anInterface);
        mContext = context;
        mAif = anInterface;
        mView = myview;
        mMainActivity = (MainActivity) mAif;

        initView(myview);
    }


    /**
     * mView was assigned from the same argument before this call, so both names refer to one view.
     */
    private void initView(View rootview) {

        img_pageback = (ImageView) mView.findViewById(R.id.img_pageback);
        img_pageback.setOnClickListener(this);
        submitbacklayout = (TextView) mView.findViewById(R.id.submitbacklayout);

        llAllContent = (LinearLayout) mView.findViewById(R.id.ll_all_content);

        tvArticleTitle = (TextView) mView.findViewById(R.id.tv_article_title);
        tvArticleContent = (TextView) mView.findViewById(R.id.tv_article_content);
        svArticleContent = (ScrollView) mView.findViewById(R.id.sv_article_content);

        // In scroll mode the paging views are never looked up and stay null, which the title and
        // content setters allow for with their null checks.
        if (!GlobalConfig.canScrollText()) {
            llAllContent.setVisibility(View.VISIBLE);
            tvArticleTitle.setVisibility(View.GONE);
            svArticleContent.setVisibility(View.GONE);

            articleTitle = (TextView) mView.findViewById(R.id.articleTitle);
            pre_page = (Button) mView.findViewById(R.id.pre_page);
            curr_page = (TextView) mView.findViewById(R.id.curr_page);
            next_page = (Button) mView.findViewById(R.id.next_page);
            content_view = (ReadView) mView.findViewById(R.id.content_view);
            next_page.setOnClickListener(this);
            pre_page.setOnClickListener(this);
            content_view.setOnPageChangeListener(new ReadView.OnPageChangeListener() {
                @Override
                public void onPageChage(int currPage, int totalPage) {
                    // Shows for example "2/5"; on page 1 of 1 both buttons are disabled at once.
                    curr_page.setText(currPage + "/" + totalPage);
                    if (currPage == 1) {// 第一页
                        pre_page.setClickable(false);
                        pre_page.setBackgroundResource(R.drawable.setting_help_ic_n_up);
                    } else if (!pre_page.isClickable()) {
                        pre_page.setClickable(true);
                        pre_page.setBackgroundResource(R.drawable.setting_help_last_page);
                    }
                    if (currPage == totalPage) {// 最后一页
                        next_page.setClickable(false);
                        next_page.setBackgroundResource(R.drawable.setting_help_ic_n_down);
                    } else if (!next_page.isClickable()) {
                        next_page.setClickable(true);
                        next_page.setBackgroundResource(R.drawable.setting_help_next_page);
                    }
                }
            });
        } else {
            llAllContent.setVisibility(View.GONE);
            tvArticleTitle.setVisibility(View.VISIBLE);
            svArticleContent.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void setFilterObj(int key, final FilterObj filterObj) {
        super.setFilterObj(key, filterObj);

        // Null objects, flags not above zero, and positive flags other than 1 and 2 leave the
        // texts unchanged.
        if (filterObj != null && filterObj.getFlag() > 0) {
            switch (filterObj.getFlag()) {
                case 0x0001: // 服务协议
                    setTextTitle(R.string.str_welink_service_clause);
                    setArticleContent(R.string.str_clause_content);
                    break;
                case 0x0002: // 隐私政策
                    setTextTitle(R.string.str_welink_privacy_policy);
                    setArticleContent(R.string.str_privacy_policy_content);
                    break;
            }
        }

    }

    private void setTextTitle(final int resId) {
        // All three title views are tried, but only those that exist and are visible in the
        // current mode receive the text.
        setTextForTextView(submitbacklayout, resId);
        setTextForTextView(articleTitle, resId);
        setTextForTextView(tvArticleTitle, resId);
    }

    private void setArticleContent(final int resId) {
        setTextForTextView(tvArticleContent, resId);
        // In paged mode the reader shows the text; it splits it into pages at its next layout.
        if (content_view != null) {
            content_view.updateText(mContext.getString(resId));
        }
    }

    private void setTextForTextView(TextView view, final int resId) {
        // Skipping null and hidden views lets one setter serve both layouts.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.setText(resId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void viewDidAppear(int type) {
        super.viewDidAppear(type);
    }

    @Override
    public void viewDidDisappear(int type) {
        super.viewDidDisappear(type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_pageback:
                onBack();
                break;
            case R.id.pre_page:
                content_view.prePage();
                break;
            case R.id.next_page:
                content_view.nextPage();
                break;
            default:
                break;
        }
    }

    public void onBack() {
        mAif.showPrevious(-1, null, null, null);
    }

    @Override
    public int getMyViewPosition() {
        // DisclaimerView opens this page by passing 10022 as the target position to showPage.
        return 10022;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBack();
                break;
            default:
                break;
        }
        // Returning true consumes every key, so only BACK does anything and no key reaches the
        // default handling.
        return true;
    }
}
