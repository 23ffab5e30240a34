package com.ellaza.meldeza.launcher.view.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;

import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.bean.message.WeMessage;
import com.meldeza.android.welink.wechat.api.OnWechatLifeListener;
import com.meldeza.android.welink.wechat.api.WechatManager;
import com.meldeza.android.welink.wechat.http.HttpDispatcher;
import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.android.welink.wechat.model.MemberBean;
import com.meldeza.android.welink.wechat.model.MsgInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The app side of the web WeChat client (WechatManager): signs in and out, keeps the contacts,
 * turns received messages into WeMessages for the message actions, and sends replies. Client
 * events arrive on the main thread.
 *
 * Sign-in state goes to MessageListenerManager.onSignStatus: the QR code as a Bitmap, then the
 * client's event codes as Integers (3 confirmed, 4 scanned, 5 QR expired and renewed, 7 error,
 * 8 session expired, 23/24 signed in, 25 signed out, 32 sign-out failed, 34 profile changed,
 * 35 sign-in refused).
 */
public class WebWXPlatform implements OnWechatLifeListener {
	private static final String TAG = "WebWXPlatform";

	private final Context mContext;
	private final PlatformManager mPlatformManager;
	private final WechatManager mWechatManager;
	private final HashMap<String, ContactInfo> mContacts = new HashMap<String, ContactInfo>();
	/** Callbacks of sent messages, oldest first; each send answer (16/17) takes the oldest. */
	private final LinkedList<MessageAction.SendCallback> mSendCallbacks = new LinkedList<MessageAction.SendCallback>();
	private ContactInfo mUserInfo;
	private boolean mLogin = false;
	private boolean mRunning = false;

	WebWXPlatform(Context context, PlatformManager platformManager) {
		mContext = context;
		mPlatformManager = platformManager;
		mWechatManager = WechatManager.getInstance(context);
		mWechatManager.setListener(this);
	}

	/** Starts signing in: with the saved session when there is one, else by QR code. */
	public void login() {
		LogManager.d(TAG, "login running=" + mRunning + " login=" + mLogin);
		mRunning = true;
		mWechatManager.stop();
		// Replies still on their way from the previous attempt must not reach the new one.
		HttpDispatcher.getInstance(mContext).cancelAll();
		mWechatManager.start();
	}

	/** True from login() until release() or sign-out. */
	public boolean isStarted() {
		return mRunning;
	}

	/** Stops the client; a sign-in in progress is abandoned and the state is signed out. */
	public void release() {
		LogManager.d(TAG, "release");
		mRunning = false;
		mLogin = false;
		mWechatManager.stop();
		failPendingSends();
	}

	public void logout() {
		mWechatManager.logout();
	}

	public boolean isLogin() {
		return mLogin;
	}

	public ContactInfo getUserInfo() {
		return mUserInfo;
	}

	public ContactInfo getUserInfoByUserName(String userName) {
		if (userName == null) {
			return null;
		}
		if (mUserInfo != null && userName.equals(mUserInfo.getUserName())) {
			return mUserInfo;
		}
		synchronized (mContacts) {
			return mContacts.get(userName);
		}
	}

	/** The contacts by user name. */
	public HashMap<String, ContactInfo> getContactsMap() {
		synchronized (mContacts) {
			return new HashMap<String, ContactInfo>(mContacts);
		}
	}

	/** Moves the contact to the top of the contact order (after a message to it). */
	public void contactStickTopInArray(ContactInfo contactInfo) {
		if (contactInfo == null) {
			return;
		}
		synchronized (mContacts) {
			ContactInfo target = mContacts.get(contactInfo.getUserName());
			if (target == null) {
				return;
			}
			int oldIndex = target.getIndex();
			for (ContactInfo info : mContacts.values()) {
				if (info != target && info.getIndex() < oldIndex) {
					info.setIndex(info.getIndex() + 1);
				}
			}
			target.setIndex(1);
		}
	}

	/** Sends a text to wMessage's destination; the callback gets the server's answer. */
	public void sendMessage(WeMessage wMessage, MessageAction.SendCallback callback) {
		String to = wMessage.getDestinationId();
		String text = wMessage.getContent();
		// The client sends nothing, and never answers, without a recipient, a text or a session.
		if (!mLogin || TextUtils.isEmpty(to) || TextUtils.isEmpty(text)) {
			LogManager.d(TAG, "sendMessage refused login=" + mLogin + " to=" + to);
			if (callback != null) {
				callback.onFailure();
			}
			return;
		}
		synchronized (mSendCallbacks) {
			mSendCallbacks.add(callback);
		}
		mWechatManager.sendMsg(to, text);
	}

	public void showGroupWith(String groupUserName) {
		mWechatManager.showGroupWith(groupUserName);
	}

	public void updateLocWith(double lat, double lng) {
		mWechatManager.updateLocWith(lat, lng);
	}

	public void stopGroupShare() {
		mWechatManager.stopGroupShare();
	}

	// ------------------------------------------------------------ OnWechatLifeListener

	@Override
	public boolean onWeChatAction(int action, Object extras) {
		// Every step may run while the platform is started.
		return mRunning;
	}

	@Override
	public void onWeChatData(int status, Object data) {
		LogManager.d(TAG, "onWeChatData status=" + status);
		MessageListenerManager listeners = mPlatformManager.getMessageListenerManager();
		switch (status) {
		case 2:
			if (data instanceof byte[]) {
				byte[] bytes = (byte[]) data;
				Bitmap qr = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				if (qr != null) {
					listeners.onSignStatus(qr);
				}
			}
			break;
		case 3:
		case 4:
		case 5:
		case 7:
		case 35:
			listeners.onSignStatus(status);
			break;
		case 8:
			// The session ended on the server: sign in again by QR code.
			mLogin = false;
			clearContacts();
			failPendingSends();
			listeners.onSignStatus(status);
			if (mRunning) {
				login();
			}
			break;
		case 9:
			onMessages(data);
			break;
		case 16:
			finishSend(false);
			break;
		case 17:
			finishSend(true);
			break;
		case 18:
			// The voice could not be loaded: the message is still announced, without its audio.
			receive(toWeMessage((MsgInfo) data, null));
			break;
		case 19:
			MsgInfo voice = (MsgInfo) data;
			receive(toWeMessage(voice, saveVoice(voice)));
			break;
		case 20:
			onContacts(data);
			break;
		case 21:
			LogManager.e(TAG, "contact error " + data);
			break;
		case 23:
		case 24:
			mLogin = true;
			mUserInfo = (ContactInfo) data;
			listeners.onSignStatus(status);
			break;
		case 25:
			mLogin = false;
			mUserInfo = null;
			clearContacts();
			failPendingSends();
			mRunning = false;
			mWechatManager.stop();
			listeners.onSignStatus(status);
			break;
		case 32:
			listeners.onSignStatus(status);
			break;
		case 33:
			ContactInfo group = (ContactInfo) data;
			synchronized (mContacts) {
				mContacts.remove(group.getUserName());
			}
			listeners.onReceive(null, 2);
			break;
		case 34:
			mUserInfo = (ContactInfo) data;
			listeners.onSignStatus(status);
			break;
		default:
			break;
		}
	}

	@Override
	public void onGroupResponse(int status, Object data, String errorMsg) {
		LogManager.d(TAG, "onGroupResponse status=" + status + " error=" + errorMsg);
	}

	@Override
	public void onDeviceResponse(int status, Object data) {
		LogManager.d(TAG, "onDeviceResponse status=" + status);
	}

	// ------------------------------------------------------------ internals

	/** Event 20 carries the whole contact list as a map, or one new group as a ContactInfo. */
	@SuppressWarnings("unchecked")
	private void onContacts(Object data) {
		synchronized (mContacts) {
			if (data instanceof Map) {
				mContacts.clear();
				mContacts.putAll((Map<String, ContactInfo>) data);
			} else if (data instanceof ContactInfo) {
				ContactInfo info = (ContactInfo) data;
				mContacts.put(info.getUserName(), info);
			}
		}
		mPlatformManager.getMessageListenerManager().onReceive(null, 2);
	}

	@SuppressWarnings("unchecked")
	private void onMessages(Object data) {
		String self = mUserInfo == null ? "" : mUserInfo.getUserName();
		for (MsgInfo info : (List<MsgInfo>) data) {
			// Messages the own account sent from another device are not announced.
			if (TextUtils.equals(info.getFromUserName(), self)) {
				continue;
			}
			if (info.getType() == 2) {
				// Voice messages are announced once their audio is loaded (19) or failed (18).
				mWechatManager.loadVoice(info);
			} else {
				receive(toWeMessage(info, null));
			}
		}
	}

	private void receive(WeMessage message) {
		mPlatformManager.getInterceptManager().receive(message);
	}

	private WeMessage toWeMessage(MsgInfo info, String voicePath) {
		WeMessage m = new WeMessage();
		m.setId(info.getMsgId());
		m.setPlatform(0);
		m.setContentType(info.getType());
		String sourceId = info.getFromUserName();
		m.setSourceId(sourceId);
		m.setDestinationId(sourceId);
		m.setCreatedTime(info.getCreateTime());
		m.setContent(info.getContent());
		ContactInfo from = getUserInfoByUserName(sourceId);
		if (sourceId != null && sourceId.startsWith("@@")) {
			// Group message: the source is the member who spoke, the group its context.
			String member = info.getSayUserName();
			m.setSourceId2(member);
			m.setSourceGroup(from == null ? "" : from.getNickName());
			String memberName = "";
			if (member != null) {
				ContactInfo contact = getUserInfoByUserName(member);
				MemberBean bean = from == null ? null : from.getMemberMaps().get(member);
				if (bean != null) {
					memberName = TextUtils.isEmpty(bean.getDisplayName()) ? bean.getNickName() : bean.getDisplayName();
				} else if (contact != null) {
					memberName = contact.getNickName();
				}
			}
			m.setSource(memberName);
		} else {
			m.setSource(from == null ? "" : from.getNickName());
			m.setSourceGroup("");
		}
		if (info.getType() == 3) {
			Point point = info.getPoint();
			if (point != null) {
				// x is the longitude, y the latitude, both in millionths of a degree.
				m.setDestination((point.x / 1e6) + ":" + (point.y / 1e6));
			}
			m.setLocationName(info.getPoiname());
			m.setLocationAddress(info.getAddress());
			// The map image of the location.
			m.setExtra(info.getUrl());
		} else if (info.getType() == 2) {
			m.setExtra(voicePath);
		}
		return m;
	}

	/** Writes the voice to the cache; its path, or null when there is nothing to write. */
	private String saveVoice(MsgInfo info) {
		byte[] data = info.getByteData();
		if (data == null || data.length == 0) {
			return null;
		}
		File dir = new File(mContext.getCacheDir(), "wechat_voice");
		dir.mkdirs();
		File file = new File(dir, info.getMsgId() + ".mp3");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
			return file.getAbsolutePath();
		} catch (Exception e) {
			LogManager.e(TAG, "saveVoice failed", e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	private void finishSend(boolean ok) {
		MessageAction.SendCallback callback;
		synchronized (mSendCallbacks) {
			callback = mSendCallbacks.poll();
		}
		if (callback != null) {
			if (ok) {
				callback.onSuccess();
			} else {
				callback.onFailure();
			}
		}
	}

	private void failPendingSends() {
		List<MessageAction.SendCallback> pending;
		synchronized (mSendCallbacks) {
			pending = new ArrayList<MessageAction.SendCallback>(mSendCallbacks);
			mSendCallbacks.clear();
		}
		for (MessageAction.SendCallback callback : pending) {
			if (callback != null) {
				callback.onFailure();
			}
		}
	}

	private void clearContacts() {
		synchronized (mContacts) {
			mContacts.clear();
		}
	}
}
