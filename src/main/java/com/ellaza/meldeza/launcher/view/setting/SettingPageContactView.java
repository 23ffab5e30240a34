/*
 * Shows the settings page with contact details and legal links, and lets the user copy a website,
 * QQ group or WeChat ID to the system clipboard. initView inflates the layout once and caches it.
 * findView, called from the constructor, binds the rows and fills the label texts, so mView must
 * already be inflated at that point. A click on a copy row copies that row's text and queues a
 * dialog through PopDialogManager. The phone row only queues a dialog, and the terms and privacy
 * rows ask MainActivity to open a page.
 */
package com.ellaza.meldeza.launcher.view.setting;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fgfda.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.FilterObj;
import com.ellaza.meldeza.launcher.GlobalConfig;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.view.userpage.base.BasePageView;

/**
 * @Description 联系方式
 */
public class SettingPageContactView extends BasePageView implements
		View.OnClickListener {
	private View mView;
	private TextView about_net_adress;// 官方网址
	private TextView about_weixin;// 微信群号
	private TextView about_qq;// QQ群号
	private RelativeLayout about_net_adress_lay;// 复制网址
	private RelativeLayout about_qq_lay;// 复制QQ
	private RelativeLayout about_weixin_lay;// 复制微信
    private TextView about_weixin_account;// 官方微信号
    private RelativeLayout about_phone_lay;// 复制电话
	// 多视图管理类
	private ActivityInterface mAif;
	private TextView phone;// 客服电话
	private TextView qq;// QQ群
	private TextView website;// 官方网址
	private TextView wechat;// 官方微信号
	private ViewGroup lay_service_clause;
	private ViewGroup lay_privacy_policy;

	private MainActivity mBaseActivity;

	public SettingPageContactView(Context context, ActivityInterface paf,
			MainActivity act) {
		super(context);
		mAif = paf;
		this.mBaseActivity = act;
		findView();
	}

	// 返回视图对象
	@Override
	public View initView() {
		// The null check makes repeated calls return the same view, so the widgets bound in
		// findView stay the ones on screen.
		if (mView == null) {
			mView = View.inflate(mContext, R.layout.layout_setting_contact,
					null);
		}
		return mView;
	}

	// 视图初始化
	public void findView() {
		// Every lookup here dereferences mView, so this throws if initView has not yet produced
		// the layout.
		about_net_adress = (TextView) mView.findViewById(R.id.about_net_adress);
		about_weixin_account = (TextView) mView.findViewById(R.id.tv_wx_official_account);
		about_weixin = (TextView) mView.findViewById(R.id.about_weixin);
		about_qq = (TextView) mView.findViewById(R.id.about_qq);
		about_net_adress_lay = (RelativeLayout) mView
				.findViewById(R.id.about_net_adress_relativelay);
		about_qq_lay = (RelativeLayout) mView
				.findViewById(R.id.about_qq_relativelay);
		about_weixin_lay = (RelativeLayout) mView
				.findViewById(R.id.about_winin_relativelay);
		about_phone_lay = (RelativeLayout) mView
                .findViewById(R.id.about_phone_relativelay);
		about_phone_lay.setOnClickListener(this);
		about_net_adress_lay.setOnClickListener(this);
		about_qq_lay.setOnClickListener(this);
		about_weixin_lay.setOnClickListener(this);
		phone = (TextView) mView.findViewById(R.id.setting_contact_key_phone);
		qq = (TextView) mView.findViewById(R.id.setting_contact_key_qq);
		website = (TextView) mView
				.findViewById(R.id.setting_contact_key_website);
		wechat = (TextView) mView.findViewById(R.id.setting_contact_key_wechat);
		String wxName = mContext.getResources().getString(R.string.official_wechat);
		// With new help support, the official-account row and its divider are shown and made
		// clickable, and the QQ and WeChat values are replaced. The WeChat label also switches to
		// the customer-service string. Otherwise these stay as the layout defines them.
		if (GlobalConfig.isNewHelpSupport()) {
		    about_qq.setText(mContext.getResources().getString(R.string.qq_group_number));
		    mView.findViewById(R.id.about_winin_official_account).setVisibility(View.VISIBLE);
		    mView.findViewById(R.id.about_winin_official_account).setOnClickListener(this);
		    mView.findViewById(R.id.iv_line).setVisibility(View.VISIBLE);
		    wxName = mContext.getResources().getString(R.string.official_wechat_customer);
		    about_weixin.setText("welink_cs");
		}
		// wxName holds the default label unless the branch above replaced it.
		wechat.setText(wxName);
		website.setText(mContext.getResources().getString(
				R.string.tv_official_website));
		qq.setText(mContext.getResources().getString(R.string.qq_group));
		phone.setText(mContext.getResources().getString(
				R.string.customer_service_iphone));
		lay_service_clause = (ViewGroup) mView
				.findViewById(R.id.lay_service_clause);
		lay_service_clause.setOnClickListener(this);
		lay_privacy_policy = (ViewGroup) mView.findViewById(R.id.lay_privacy_policy);
		this.lay_privacy_policy.setOnClickListener(this);
	}

	/**
	 * 按钮监听
	 * 
	 * @param vi
	 */
	@Override
	public void onClick(View vi) {
		switch (vi.getId()) {
		// 复制网址
		case R.id.about_net_adress_relativelay:
			// 复制网址
			onClickCopy(about_net_adress);
			// Each copy row copies first and then queues its own dialog ID, from 5 to 8. The phone
			// row below queues 4 without copying anything.
			PopDialogManager.getInstance(mBaseActivity).addDialogID(5);
			break;
		// 复制QQ
		case R.id.about_qq_relativelay:
			onClickCopy(about_qq);
			PopDialogManager.getInstance(mBaseActivity).addDialogID(6);
			break;
		case R.id.about_winin_official_account:
            onClickCopy(about_weixin_account);
			PopDialogManager.getInstance(mBaseActivity).addDialogID(7);
			break;
		// 复制微信
		case R.id.about_winin_relativelay:
			onClickCopy(about_weixin);
			PopDialogManager.getInstance(mBaseActivity).addDialogID(8);
			break;
        // 电话
        case R.id.about_phone_relativelay:
            PopDialogManager.getInstance(mBaseActivity).addDialogID(4);
            break;
		case R.id.lay_service_clause:
			// Terms and privacy open the same page pair and differ only in the FilterObj value: 1
			// for the service terms row and 2 for the privacy policy row.
			mBaseActivity.showPage(10014, 10022, new FilterObj(1),
					false, null, null);
			break;
        case R.id.lay_privacy_policy:
            this.mBaseActivity.showPage(10014, 10022, new FilterObj(2),
                    false, null, null);
            break;
		default:
			break;
		}
	}

	/**
	 * 点击复制
	 * 
	 */
	public void onClickCopy(TextView text_view) {
		// Copies whatever the TextView shows at click time, so any text findView replaced, such as
		// the WeChat value, is what lands on the clipboard.
		ClipboardManager cmb = (ClipboardManager) mContext
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(text_view.getText());
	}
}
