/*
 * Hosts the WeChat conversation list and a sign-in overlay kept in step with the WebWXPlatform
 * sign-in. The constructor rebuilds the list from the database only when the shared intercept list
 * is empty, attaches the list view and registers for sign-status events; onDestroy unregisters
 * before destroying the list. Each time the page appears the list is refreshed, and the overlay is
 * hidden when WeChat is signed in, otherwise shown with a sign-in started. onSignStatus then
 * drives the overlay from those events: a Bitmap is a new QR code, null a failure and an Integer a
 * status code.
 */
package com.ellaza.meldeza.launcher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.view.message.ChildMessageView;
import com.ellaza.meldeza.launcher.view.message.MessageListenerManager;
import com.ellaza.meldeza.launcher.view.message.PlatformManager;
import com.ellaza.meldeza.launcher.view.message.WebWXPlatform;
import com.fgfda.android.launcher.R;

/**
 * The WeChat page (page 4): the conversation list (ChildMessageView), and the QR sign-in while
 * WeChat is not signed in. Opened with action 606; its tag true asks for the sign-in.
 */
public class MessagePage extends BasePage implements ChildMessageView.MessageViewCallback,
		MessageListenerManager.OnSignStatusListener, View.OnClickListener {
	private static final String TAG = "MessagePage";
	/**
	 * Filter action that marks an opening as a sign-in request; setFilterObj only logs it with its
	 * tag.
	 */
	public static final int ACTION_WECHAT_LOGIN = 606;
	/** sendToPage code: the mute setting changed (obj Boolean). */
	public static final int CODE_MUTE = 601;

	private final Context mContext;
	private final PlatformManager mPlatformManager;
	private final ChildMessageView mChildMessageView;
	private final View mPageCard;
	private final View mLoginLayout;
	private final ImageView mQrImage;
	private final TextView mLoginStatus;

	public MessagePage(Context context, View view, ActivityInterface aif) {
		super(context, view, aif);
		mContext = context;
		mPlatformManager = PlatformManager.getInstance(context);
		mPageCard = view.findViewById(R.id.message_page_card);
		mLoginLayout = view.findViewById(R.id.message_login_layout);
		mQrImage = (ImageView) view.findViewById(R.id.message_qr_image);
		mLoginStatus = (TextView) view.findViewById(R.id.message_login_status);
		view.findViewById(R.id.message_login_button).setOnClickListener(this);

		// A cold start rebuilds the conversations from the database; later pages reuse the list
		// the message actions kept.
		boolean restore = mPlatformManager.getInterceptManager().getMessageList().isEmpty();
		mChildMessageView = new ChildMessageView(context, this);
		if (restore) {
			mChildMessageView.resetLocalMessage();
		}
		FrameLayout container = (FrameLayout) view.findViewById(R.id.message_list_container);
		container.addView(mChildMessageView.initView(), new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mPlatformManager.getMessageListenerManager().addSignStatusListener(this);
	}

	@Override
	public int getMyViewPosition() {
		return 4;
	}

	@Override
	public void setFilterObj(int flag, FilterObj filter) {
		super.setFilterObj(flag, filter);
		if (filter != null && filter.getAction() == ACTION_WECHAT_LOGIN) {
			LogManager.d(TAG, "open with login request tag=" + filter.getTag());
		}
	}

	@Override
	public void viewWillAppear(int flag) {
		super.viewWillAppear(flag);
		// The list is refreshed on every appearance, before the sign-in check, so its data is
		// current once the overlay goes.
		mChildMessageView.updateMessageListView();
		mChildMessageView.loadingPageData();
		if (mPlatformManager.isLogin(PlatformManager.PLATFORM_WECHAT)) {
			mLoginLayout.setVisibility(View.GONE);
		} else {
			showLogin();
		}
	}

	@Override
	public void onReceiveData(int position, int code, Object obj) {
		// obj is not read here; the mute change is shown by a redraw of the list alone.
		if (code == CODE_MUTE) {
			mChildMessageView.updateMessageListView();
		}
	}

	@Override
	public void onDestroy() {
		// Unregistering first keeps sign-status events from reaching a list that is being
		// destroyed.
		mPlatformManager.getMessageListenerManager().removeSignStatusListener(this);
		mChildMessageView.destroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.message_login_button) {
			// The button starts a sign-in on every press, without the isStarted check that
			// showLogin makes.
			mPlatformManager.getWebWXPlatform().login();
		}
	}

	@Override
	public void dismissPageCard() {
		mPageCard.setVisibility(View.GONE);
	}

	@Override
	public void showPageCard() {
		mPageCard.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the sign-in and starts it unless it is already running, so a QR code (or the saved
	 * session) comes.
	 */
	private void showLogin() {
		mLoginLayout.setVisibility(View.VISIBLE);
		WebWXPlatform platform = mPlatformManager.getWebWXPlatform();
		// Appearing again while a sign-in runs starts no second one and leaves the status text as
		// the running sign-in set it.
		if (!platform.isStarted()) {
			mLoginStatus.setText(R.string.message_login_scan_tip);
			platform.login();
		}
	}

	@Override
	public void onSignStatus(Object status) {
		if (status instanceof Bitmap) {
			mLoginLayout.setVisibility(View.VISIBLE);
			mQrImage.setImageBitmap((Bitmap) status);
			mLoginStatus.setText(R.string.message_login_scan_tip);
			return;
		}
		if (status == null) {
			mLoginLayout.setVisibility(View.VISIBLE);
			mQrImage.setImageDrawable(null);
			mLoginStatus.setText(R.string.message_login_failed);
			return;
		}
		// Any status that is neither a Bitmap nor null is cast to Integer.
		int code = (Integer) status;
		switch (code) {
		// Codes 3, 4, 5 and 7 change only the status text and leave the overlay and QR image as
		// they are.
		case 3:
			mLoginStatus.setText(R.string.message_login_confirming);
			break;
		case 4:
			mLoginStatus.setText(R.string.message_login_scanned);
			break;
		case 5:
			mLoginStatus.setText(R.string.message_login_expired);
			break;
		case 7:
			mLoginStatus.setText(R.string.message_login_failed);
			break;
		case 8:
			mLoginLayout.setVisibility(View.VISIBLE);
			mLoginStatus.setText(R.string.message_login_session_expired);
			break;
		// Codes 23 and 24 are the only ones that hide the overlay; they also clear the QR image,
		// so an old code is not shown when a later sign-in opens the overlay.
		case 23:
		case 24:
			mLoginLayout.setVisibility(View.GONE);
			mQrImage.setImageDrawable(null);
			mChildMessageView.updateMessageListView();
			break;
		case 25:
			mLoginLayout.setVisibility(View.VISIBLE);
			mQrImage.setImageDrawable(null);
			mLoginStatus.setText(R.string.message_logged_out);
			break;
		case 35:
			mLoginLayout.setVisibility(View.VISIBLE);
			// The refused message takes a format argument, filled here with an empty string.
			mLoginStatus.setText(mContext.getString(R.string.message_login_refused, ""));
			break;
		// Unknown codes change nothing on the page.
		default:
			break;
		}
	}
}
