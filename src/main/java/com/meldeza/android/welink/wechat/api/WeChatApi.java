/*
 * Drives a web WeChat session. Login runs requestQrLogin, loadQrCode, pollLoginStatus,
 * fetchLoginCookie, then initWechat, or goes straight to initWechat from a saved cookie.
 * initWechat calls statusNotify, which starts the syncCheck long poll, and checkSyncUpdate fetches
 * news when syncCheck reports some. Every request goes through the HttpDispatcher singleton. Each
 * callback checks isRunning and reports numbered events to an OnWechatLifeListener, which may also
 * veto steps through onWeChatAction. Contacts, recent order and group names are shared collections
 * written from callbacks and the single-thread executor, and session tokens live in static fields
 * of WeChatVerifyData.
 */
package com.meldeza.android.welink.wechat.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.meldeza.android.welink.wechat.http.HttpCallback;
import com.meldeza.android.welink.wechat.http.HttpDispatcher;
import com.meldeza.android.welink.wechat.http.WeChatVerifyData;
import com.meldeza.android.welink.wechat.model.AccountState;
import com.meldeza.android.welink.wechat.model.BindInfo;
import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.android.welink.wechat.model.ContactItem;
import com.meldeza.android.welink.wechat.model.GroupItem;
import com.meldeza.android.welink.wechat.model.LocMsgBean;
import com.meldeza.android.welink.wechat.model.MemberBean;
import com.meldeza.android.welink.wechat.model.MsgInfo;
import com.meldeza.android.welink.wechat.model.SyncCheckResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 微信的相关接口 - 获取各项API参数，发送消息，处理返回结果
 */
public class WeChatApi {
	
	final String TAG = WeChatApi.class.getSimpleName();

    /**
     * Contacts keyed by user name, where names starting with "@@" are groups. The map is written
     * both from HTTP callbacks and from the executor thread, hence the concurrent map.
     */
    ConcurrentHashMap<String, ContactItem> contacts = new ConcurrentHashMap<String, ContactItem>();
	/**
	 * Names that GetContactsCallback found invalid; handleStatusNotify skips each one once and
	 * then deletes it from this set.
	 */
	Set<String> removedContacts = Collections.synchronizedSet(new HashSet<String>());
	private Context context;
	
    /**
     * User names in recent-chat order, most recent first; notifyRecentContacts numbers these
     * before the rest of the map.
     */
    List<String> recentContacts = Collections.synchronizedList(new ArrayList<String>());
    /** 群组联系人列表 */
    Set<String> groupUserNames = Collections.synchronizedSet(new HashSet<String>());

    /*扫码后是否已返回用户头像*/
    private boolean avatarShown = false;
    
    /**
     * Becomes true only after initWechat succeeds. It gates syncing, sending, group requests and
     * statusNotify, and is cleared by stop, logout, forceLogout and session errors.
     */
    private boolean isLogin = false;
    
    /**
     * Every HTTP callback checks this flag, so results that arrive after stop are dropped.
     */
    boolean isRunning = false;
    
	/**
	 * Last avatar payload reported while the QR code is being scanned, so the same image is not
	 * decoded and sent again on every poll.
	 */
	private String lastAvatarData = "";
	
	/**
	 * Cleared on each successful init. handleStatusNotify builds the recent list from the first
	 * status notification that has code 4 and a non-empty name list, then ignores later ones.
	 */
	private boolean isInitRecentContacts = false;
	
	/**
	 * Optional group view. When set, handleContactsChanged and GroupJoinCallback push refreshed
	 * group data to it.
	 */
	GroupShareClient navigator ;
	
	/**
	 * Created by startLogin and shut down by stop. The callbacks use it to run contact and sync
	 * processing off the callback thread.
	 */
	ExecutorService executorService;
	
	public final boolean isLogin()
	{
		return isLogin;
	}
	
	/**
	 * 返回码为1100或1101时视为登录失效
	 */
	boolean handleErrorCode(int code, OnWechatLifeListener l)
	{
		// Codes 1100 and 1101 end the session: the stored session is cleared and true is returned
		// so the caller stops its normal path. Pending requests are cancelled and event 8 is sent
		// only when a listener is given; initWechat passes null and handles the failure itself.
		boolean result = false;
		if(code == 1100 || code == 1101)
		{
			result = true;
			isLogin = false;
			HttpDispatcher.getInstance(context).clearSession();
			if(l != null)
			{
				HttpDispatcher.getInstance(context).cancelAll();
				l.onWeChatData(8, null);
			}
		}
		return result;
	}
    
	/**
	 * 启动登录流程
	 */
	public final void startLogin(final OnWechatLifeListener l)
	{
		// Created lazily because stop shuts the executor down and sets it to null. The contact
		// and sync callbacks submit their work to it.
		isRunning = true;
		if(executorService == null){
			WechatLog.error(TAG,"start() called newSingleThreadExecutor");
			executorService = Executors.newSingleThreadExecutor();
		}
		// When already logged in, startLogin only sets isRunning and creates the executor; no
		// request is sent.
		if (!isLogin) {
			// A stored cookie leads to initWechat with the auto-login flag, so a rejected cookie
			// falls back to a fresh QR login instead of an error.
			if (HttpDispatcher.getInstance(context).hasCookie())
			{
				WechatLog.error(TAG,"[wechat]----->login with cookie");
				initWechat(true, l);
			}
			else 
			{
				WechatLog.error(TAG,"[wechat]----->login no cookie");
				requestQrLogin(false, l);
			}
		}
	}
	
	/**
	 * 停止
	 */
	public final void stop()
	{
		WechatLog.error(TAG,"stop() called isRunning="+isRunning);
		// Clearing isRunning makes callbacks still in flight drop their results; requests are not
		// cancelled here. Clearing isLogin stops syncCheck and statusNotify retries that the
		// handler may still deliver.
		isRunning = false;
        isLogin = false;
		if(executorService != null){
			WechatLog.error(TAG,"stop() called executorService shutdown");
			// shutdown lets tasks already submitted finish but refuses new ones; the field is
			// nulled so the next startLogin builds a fresh executor.
			executorService.shutdown();
			executorService = null;
		}
	}
	
	/**
	 * 请求二维码uuid
	 */
	public final void requestQrLogin(final boolean isAutoLoginFail, final OnWechatLifeListener l)
	{
		// The listener must allow both action 1 and action 2, otherwise nothing is reset and no
		// request is sent.
		if(l.onWeChatAction(1, null) && l.onWeChatAction(2, null))
		{
			HttpCallback callback = new HttpCallback() {
				@Override
				public void onSuccess(final Object data) {
					if (WechatLog.isEnabled())
						WechatLog.errorWithDefaultTag("getUUID onSuccess = " + data);
					// Other pending requests are cancelled first, so an old poll cannot continue
					// alongside the new QR code.
					HttpDispatcher.getInstance(context).cancelAll();
					if(isRunning){
						String result = (String) data;
						// The answer must start with "window.QRLogin" and contain "200". Every
						// double-quoted value overwrites the uuid, so the last one wins: for text
						// such as x "a" y "b" the uuid becomes b.
						if (result != null && result.startsWith("window.QRLogin") && result.contains("200")) {
							final Pattern compile = Pattern.compile("\"(.*?)\"");
							final Matcher matcher = compile.matcher(result);
							while (matcher.find()) {
								final String group = matcher.group();
								// The match includes both quote characters, which substring
								// strips.
								WeChatVerifyData.uuid = group.substring(1, group.length() - 1);
							}
							if (!TextUtils.isEmpty(WeChatVerifyData.uuid)) {
								loadQrCode(l);
							}
						}
					}
				}

				@Override
				public void onFail(final Exception exception)
				{
					if (WechatLog.isEnabled())
						WechatLog.errorWithDefaultTag("getUUID onFail = " + exception.getLocalizedMessage());
					if(isRunning){
						l.onWeChatData(7, exception);
					}
				}
			};
			// All session and contact state is reset before the uuid request, so a new QR login
			// starts from empty contacts and tokens.
			isLogin = false;
			WeChatVerifyData.reset();
			avatarShown = false;
			groupUserNames.clear();
			contacts.clear();
			removedContacts.clear();
			recentContacts.clear();
			if (WechatLog.isEnabled())
				WechatLog.error(TAG, "resetData() --> -----" + (TextUtils.isEmpty(readSavedCookie()) ? "no cookie" : "cookie saved"));
			HttpDispatcher.getInstance(context).getUuid(context, isAutoLoginFail, callback);
		}
	}

	/**
	 * 加载二维码
	 */
	public final void loadQrCode(final OnWechatLifeListener l) 
	{
        // Requires the listener to allow actions 1 and 3. The {uuid} placeholder in the configured
        // QR URL is filled with the uuid from requestQrLogin.
        if(l.onWeChatAction(1, null) && l.onWeChatAction(3, null)){
            HttpCallback callback = new HttpCallback() {
				@Override
				public void onSuccess(final Object data) {
					if (WechatLog.isEnabled())
						WechatLog.errorWithDefaultTag("loadQrCodeImage onSuccess = " + data);
					if(isRunning){
						// The image data goes to the listener as event 2, and only then does
						// polling for the scan result begin.
						l.onWeChatData(2, data);
						pollLoginStatus(l);
					}
				}

				@Override
				public void onFail(final Exception exception)
				{
					if (WechatLog.isEnabled())
						WechatLog.errorWithDefaultTag("loadQrCodeImage onFail = " + exception.getLocalizedMessage());
					if(isRunning)
						l.onWeChatData(7, exception);
				}
            };
            HttpDispatcher.getInstance(context).loadQrCode(callback, WeChatUrlConfig.getInstance().getQrCodeUrl().replace("{uuid}",WeChatVerifyData.uuid));
        }
	}
	
	/**
	 * 轮询扫码结果
	 */
	public final void pollLoginStatus(final OnWechatLifeListener l)
	{
	      // Requires the listener to allow actions 1 and 4. Each answer either finishes login,
	      // schedules the next poll through the handler, or restarts the QR flow.
	      if(l.onWeChatAction(1, null) && l.onWeChatAction(4, null)){
	            HttpCallback callback = new HttpCallback() {
					@Override
					public void onSuccess(final Object data) {
						if(isRunning){
							final String s = (String) data;
							if (WechatLog.isEnabled())
								WechatLog.errorWithDefaultTag("loadUriToken onSuccess = " + data);
							// Splitting on double quotes puts the first quoted value at index 1,
							// which is the redirect URI when the answer carries code 200.
							final String[] split = s.split("\"");
							if ((s.contains("window.code=200"))) {
								WechatLog.error(TAG, "开始登陆");
								HttpDispatcher.getInstance(context).cancelAll();
								WeChatVerifyData.redirectUri = split[1];
								WeChatVerifyData.redirectUri += "&fun=new&version=v2";
								WechatLog.error(TAG, "get 方式请求轮询的地址" + WeChatVerifyData.redirectUri);
								if (!TextUtils.isEmpty(WeChatVerifyData.redirectUri)) {
									
									String[] urls = WeChatVerifyData.redirectUri.split("//");
									String key = urls[0] + "//" + urls[1].split("/")[0];
									WeChatUrlConfig.getInstance().setBaseUrl(key);
									
									// 保存微信服务地址，用于下次登录时跳过二维码登录
									SharedPreferences sharedPreferences12 = context.getSharedPreferences("WeLinkWeChatCookie", Context.MODE_PRIVATE);
									SharedPreferences.Editor edit = sharedPreferences12.edit();
									edit.putString("WeChatWXUrl", key);
									edit.commit();
								}
								// The cookie request is sent before event 3 is reported;
								// fetchLoginCookie reports event 3 again once the tokens arrive.
								fetchLoginCookie(l);
								l.onWeChatData(3, null);
							} else if (s.contains("window.code=201")) { // 扫描成功
								final Message message = new Message();
								message.what = 2;
								message.obj = l;
								handler.sendMessageDelayed(message, 1000L);
								if (s.contains("window.userAvatar")) {
									avatarShown = true;
									// The avatar is the text from "data:img" up to two characters
									// before the end, and its payload is whatever follows the
									// first comma; that payload is Base64-decoded for the
									// listener.
									final String substring = s.substring(s.indexOf("data:img"), s.length() - 2);
									String s2 = substring.substring(substring.indexOf(",") + 1);
									if(WechatLog.isEnabled())
										WechatLog.error(TAG, "onSuccess() --> s = [" + s2 + "]");
									// Only a payload that differs from the last one is decoded and
									// sent; return then skips the null report below. An unchanged
									// or missing avatar reports event 4 with null.
									if (!lastAvatarData.equals(s2)) {
										lastAvatarData = s2;
										l.onWeChatData(4, s2 == null ? null : Base64.decode(s2, Base64.DEFAULT));
										return;
									}
								} 
								l.onWeChatData(4, null);

							} else if (!s.contains("window.code=408") && s.contains("window.code=400")) {
								// 过期,重新加载
								requestQrLogin(false, l);
								// Reached for code 400 without 408. requestQrLogin has already
								// reset the state and asked for a new uuid before event 5 is sent.
								l.onWeChatData(5, null);
							} else {
								// Any other answer, including 408, polls again after one second
								// and reports event 2 with null.
								Message message = new Message();
								message.what = 2;
								message.obj = l;
								handler.sendMessageDelayed(message, 1000L);
								l.onWeChatData(2, null);
							}
						}
					}

					@Override
					public void onFail(final Exception exception) {
						if (WechatLog.isEnabled())
							WechatLog.errorWithDefaultTag("loadUriToken onFail = " + exception.getLocalizedMessage());
						if(isRunning)
							l.onWeChatData(7, null);
					}
	            };
	          // avatarShown turns true once a scan answer carried an avatar, and is reset by
	          // requestQrLogin.
	          HttpDispatcher.getInstance(context).checkLogin(callback, avatarShown);

	    }
	}
	
	/**
	 * 获取登录的cookie
	 */
	public final void fetchLoginCookie(final OnWechatLifeListener l)
	{
		if(l.onWeChatAction(1, null))
		{
            HttpCallback callback = new HttpCallback() {
				@Override
				public void onSuccess(final Object data)
				{
					if(isRunning){
						final String s = (String) data;
						if (WechatLog.isEnabled())
							WechatLog.errorWithDefaultTag("getCookie onSuccess");
						// A ret of "1203" sends the message text as event 35 and stores no tokens;
						// any other answer is read as success.
						final String ret = WeChatTextUtils.matchFirst(s, "<ret>(.*)</ret>"); 
						if (TextUtils.equals(ret,"1203")) {
							final String message = WeChatTextUtils.matchFirst(s, "<message>(.*)</message>");
							l.onWeChatData(35, message);
						} else {
							// Each token is the first capture of its tag in the response text.
							WeChatVerifyData.skey = WeChatTextUtils.matchFirst(s, "<skey>(.*)</skey>");
							WeChatVerifyData.sid = WeChatTextUtils.matchFirst(s, "<wxsid>(.*)</wxsid>");
							WeChatVerifyData.uin = WeChatTextUtils.matchFirst(s, "<wxuin>(.*)</wxuin>");
							WeChatVerifyData.passTicket = WeChatTextUtils.matchFirst(s, "<pass_ticket>(.*)</pass_ticket>");
	
							SharedPreferences sharedPreferences = context.getSharedPreferences("WeLinkWeChatCookie", 0);
							SharedPreferences.Editor edit = sharedPreferences.edit();
							// The full response is saved, not just the tokens, so initWechat can
							// parse the same tags again after a restart.
							edit.putString("WeChatCookie", s); //保存登录时候的cookie信息
							edit.commit();
							
							l.onWeChatData(3, null);
							// Called with false, so a failed init reports event 7 instead of
							// starting a new QR login.
							initWechat(false, l);
						}
					}
				}

				@Override
				public void onFail(final Exception exception) 
				{
					if (WechatLog.isEnabled())
						WechatLog.errorWithDefaultTag("getCookie onFail = " + exception.getLocalizedMessage());
					if(isRunning)
						l.onWeChatData(7, exception);
				}
    			};
            HttpDispatcher.getInstance(context).getLoginCookie(callback);
		}
	}

	private String readSavedCookie()
	{
		// Returns the saved login response, or "" when none was saved; "" sends initWechat back to
		// QR login.
		SharedPreferences cookiePreferences = context.getSharedPreferences("WeLinkWeChatCookie", 0);
		return cookiePreferences.getString("WeChatCookie", "");
	}
	/**
	 * 初始化联系人等
	 */
	public final void initWechat(final boolean isAutoLoginFail, final OnWechatLifeListener l)
	{
		// Tokens are restored from the saved response only when skey is empty, which is the case
		// after a restart. After fetchLoginCookie they are already set, and the restore is
		// skipped.
		if(l.onWeChatAction(1, null))
		{
			if (WechatLog.isEnabled())
				WechatLog.error(TAG, "initWechat() --> WeChatVerifyData.Skey is empty = ["
					+ TextUtils.isEmpty(WeChatVerifyData.skey) + "]");
			if (TextUtils.isEmpty(WeChatVerifyData.skey)) {
				final String result = readSavedCookie();
				if (WechatLog.isEnabled())
					WechatLog.error(TAG, "initWechat() --> result is empty = ["
						+ TextUtils.isEmpty(result) + "]");
				if(TextUtils.isEmpty(result))
				{
					requestQrLogin(false, l);
					return;
				}
				// The base URL is needed too; without a saved one the saved cookie cannot be used,
				// so QR login starts instead.
				if (TextUtils.isEmpty(WeChatUrlConfig.getInstance().getBaseUrl())) {
					final SharedPreferences sharedPreferences = context.getSharedPreferences(
							"WeLinkWeChatCookie", Context.MODE_PRIVATE);
					String baseUrl = sharedPreferences.getString("WeChatWXUrl", "");
					WechatLog.error(TAG, "initWechat() --> baseUrl = "
						+ baseUrl);
					if(TextUtils.isEmpty(baseUrl))
					{
						requestQrLogin(false, l);
						return;
					}
					else
					{
						WeChatUrlConfig.getInstance().setBaseUrl(baseUrl);
					}
				}
				
				WeChatVerifyData.skey = WeChatTextUtils.matchFirst(result, "<skey>(.*)</skey>");
				WeChatVerifyData.sid = WeChatTextUtils.matchFirst(result, "<wxsid>(.*)</wxsid>");
				WeChatVerifyData.uin = WeChatTextUtils.matchFirst(result, "<wxuin>(.*)</wxuin>");
				WeChatVerifyData.passTicket = WeChatTextUtils.matchFirst(result, "<pass_ticket>(.*)</pass_ticket>");
			}
			
			
	        HttpCallback callback = new HttpCallback() {
				@Override
				public void onSuccess(final Object data)
				{
					if(isRunning){
						final JSONObject respWxInitInfo = (JSONObject) data;
						if(WechatLog.isEnabled())
							WechatLog.errorWithDefaultTag("initWechat onSuccess = " + respWxInitInfo);
	
						WeChatVerifyData.webWxInitBean = ResponseParser.parseInitResponse(respWxInitInfo);
						// A null listener keeps handleErrorCode from cancelling requests or
						// sending event 8, so only this branch decides what follows.
						if(handleErrorCode(WeChatVerifyData.webWxInitBean.getBaseResponse().getRet(), null))
						{
							isLogin = false;
							// A rejected saved cookie falls back to a new QR login, passing the
							// true flag on; a failure right after a scan reports event 7.
							if(isAutoLoginFail){
								requestQrLogin(true, l);
							}else{
								l.onWeChatData(7, null);
							}
						}else{
							// Reset so that the next status notification with code 4 rebuilds the
							// recent list for this session.
							isInitRecentContacts = false;
							isLogin = true;
							if(WechatLog.isEnabled())
								WechatLog.error(TAG, "onSuccess() called with: WeChatVerifyData.WebWxInitBean= "+ WeChatVerifyData.webWxInitBean);
							
							// The sync key from init starts syncing; handleContactsChanged
							// replaces it with the key from each later sync result.
							WeChatVerifyData.syncKey = WeChatVerifyData.webWxInitBean.getSyncKey();
							WeChatVerifyData.skey = WeChatVerifyData.webWxInitBean.getSkey();
							WeChatVerifyData.user = WeChatVerifyData.webWxInitBean.getUser();
							// Event 24 follows a cookie login and event 23 a scan, each carrying
							// the account's own contact.
							l.onWeChatData(isAutoLoginFail ? 24 : 23, ContactConverter.toContactInfo(WeChatVerifyData.user));
	
							// Order matters: the init contacts are loaded first, then
							// statusNotify starts the sync loop, and only then is the full
							// contact list fetched in the background.
							loadContactList(WeChatVerifyData.webWxInitBean.getContactList(), l);
							addGroupUserNames(WeChatVerifyData.webWxInitBean.getChatSet());
	
							statusNotify(l);
						    // isLogin is checked again because statusNotify or a listener
						    // callback may have changed it.
						    if(isLogin && l.onWeChatAction(1, null) && l.onWeChatAction(6, null)){
					            GetContactsCallback o1 = new GetContactsCallback(WeChatApi.this, l);
					            HttpDispatcher.getInstance(context).getContacts(o1);
						    }
						}
					}
				}

				@Override
				public void onFail(final Exception exception)
				{
					if(WechatLog.isEnabled())
						WechatLog.errorWithDefaultTag("initWechat onFail = " + exception.getLocalizedMessage());
					if(isRunning){
						if(isAutoLoginFail){
							requestQrLogin(true, l);
						}else{
							l.onWeChatData(7, exception);
						}
					}
				}
	        };
	
	        HttpDispatcher.getInstance(context).initWechat(callback);
		}
	}

	private void addGroupUserNames(final String b) {
		if (!TextUtils.isEmpty(b)) {
			final String[] split = b.split(",");
			for (String s : split) {
				if (!TextUtils.isEmpty(s) && s.startsWith("@@")) {
					groupUserNames.add(s);
				}
			}
		}
	}
	
	/**
	 * Delayed retries are posted here: what 1 repeats syncCheck, 2 repeats pollLoginStatus, 3
	 * repeats statusNotify. message.obj must be the listener.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message message) {
			// The no-argument Handler binds to the looper of the thread that created this object,
			// so these retries run on that thread.
			switch (message.what) {
			case 1:
				syncCheck((OnWechatLifeListener) message.obj);
				break;
			case 2:
				pollLoginStatus((OnWechatLifeListener) message.obj);
				break;
			case 3:
				statusNotify((OnWechatLifeListener) message.obj);
				break;
			}
		}
	};
	
	/**
	 * Appends only names not yet present, so each name keeps the position of its first sighting.
	 */
	private void addRecentContact(final String s) {
		if (!recentContacts.contains(s)) {
			recentContacts.add(s);
		}
	}

	/**
	 * Replaces the whole contact map with the valid contacts from init, numbered from 1 in list
	 * order. Each one is also added to the recent list, and groups to the group set. The map is
	 * then reported as event 20. A null or empty list leaves the map as it was and sends nothing.
	 */
	private void loadContactList(final List<ContactItem> list, final OnWechatLifeListener l) {
		int index = 0;
		if (list != null && !list.isEmpty()) {
			final HashMap<String, ContactInfo> hashMap = new HashMap<String, ContactInfo>();
			contacts.clear();
			for (ContactItem ContactItem : list) {
				if (ContactConverter.isValidContact(ContactItem.getContactFlag(), ContactItem.getUserName())) {
					ContactItem.setIndex(++index);
					contacts.put(ContactItem.getUserName(), ContactItem);
					if (ContactItem.getUserName().startsWith("@@")) {
						groupUserNames.add(ContactItem.getUserName());
					}
					addRecentContact(ContactItem.getUserName());
					final ContactInfo contactInfo = ContactConverter.toContactInfo(ContactItem);
					hashMap.put(ContactItem.getUserName(), contactInfo);
				}
			}
			if (!hashMap.isEmpty()) {
        l.onWeChatData(20, hashMap);
			}
		}
	}

	/**
	 * Puts the name at index 0 and returns whether the order changed. From [a,b,c], b gives
	 * [b,a,c] and true, a leaves the list as is and returns false, and d gives [d,a,b,c] and true.
	 */
	private boolean moveToFront(final String s) {
		final int index = recentContacts.indexOf(s);
		if (index < 0) {
			recentContacts.add(0, s);
		} else if (index > 0) {
			recentContacts.remove(index);
			recentContacts.add(0, s);
		}
		return index != 0;
	}

	/**
	 * 拉取同步数据
	 */
	public final void checkSyncUpdate(final OnWechatLifeListener l) {
		// Sent only while logged in and with action 1 allowed; SyncCheckCallback handles the
		// answer and restarts syncCheck.
		if(isLogin && l.onWeChatAction(1, null)) {
			SyncCheckCallback o1 = new SyncCheckCallback(this, l);
			HttpDispatcher.getInstance(context).webWxSync(o1);
		}
	}

	/**
	 * Falls back to the logged-in user, so messages whose sender is the account itself still
	 * resolve even though its entry is kept out of the map. WeChatVerifyData.user must be set,
	 * which initWechat does.
	 */
	private ContactItem findContact(final String key) {
		ContactItem result = contacts.get(key);
		if(result == null){
			if(key.equals(WeChatVerifyData.user.getUserName())){
				result = WeChatVerifyData.user;
			}
		}
		return result;
	}

	/**
	 * 处理同步数据中联系人的删除和修改，随后处理消息
	 */
	void handleContactsChanged(final AccountState syncJson, final OnWechatLifeListener l) {
		// A result whose sync key has a count of 0 is skipped entirely, including its messages.
		if (syncJson.getSyncKey().getCount() != 0) {
			// Stored first so the next webWxSync request carries the new key.
			WeChatVerifyData.syncKey = syncJson.getSyncKey();
			boolean contactsChanged = false;
			boolean navGroupChanged = false;
			WechatLog.error(TAG, "handleContactsChanged()--------------------------------------------------------------------");
			String navGroupName;
			if (navigator != null) {
				navGroupName = navigator.getGroupName();
			} else {
				navGroupName = "";
			}
			if (syncJson.getDelContactCount() > 0) {
				WechatLog.error(TAG, "handleContactsChanged()------>DelContactCount[" + syncJson.getDelContactCount());
				// Only names present in the map count as changes; unknown deleted names are
				// ignored.
				for (ContactItem delContact : syncJson.getDelContactList()) {
					String userName = delContact.getUserName();
					if (contacts.containsKey(userName)) {
						if (WechatLog.isEnabled())
							WechatLog.error(TAG, "handleContactsChanged() called with: 删除联系人 = [" + userName + "]"
									+ contacts.get(userName).getUserName());
						recentContacts.remove(userName);
						contacts.remove(userName);
						contactsChanged = true;
					}
				}
			}
			if (syncJson.getModContactCount() > 0) {
				WechatLog.error(TAG, "handleContactsChanged()------>ModContactCount[" + syncJson.getModContactCount());
				StringBuilder changedGroups = new StringBuilder();
				for (ContactItem modContact : syncJson.getModContactList()) {
					String userName = modContact.getUserName();
					WechatLog.error(TAG, "handleContactsChanged()------>ModContactCount WeChatContacts[" + modContact);
					// Invalid modified contacts are not stored, but the member chatroom fix-up
					// below still runs for them.
					if (ContactConverter.isValidContact(modContact.getContactFlag(), userName)) {
						// A contact not yet known is moved to the front of the recent list and
						// queued for a detail fetch. Every new name is appended, but
						// getGroupContacts keeps only the "@@" ones.
						if (!contacts.containsKey(userName)) {
							moveToFront(userName);
							changedGroups.append(userName).append(",");
						} else {
							// A known group that arrives without a chatroom id keeps the stored id
							// and is fetched again.
							if (userName.startsWith("@@") && TextUtils.isEmpty(modContact.getChatroomId())) {
								modContact.setChatroomId(contacts.get(userName).getChatroomId());
								changedGroups.append(userName).append(",");
							}
							// The updated flag stays set until notifyRecentContacts clears it
							// while rebuilding the list.
							modContact.setUpdated(true);
						}
						contacts.put(userName, modContact);
						contactsChanged = true;
						// navGroupChanged turns true when the modified contact is the navigator's
						// group itself, or a member of it. In the member case that member's head
						// URL is updated in place. Once it is true, later contacts skip these
						// checks.
						if (!navGroupChanged) {
							navGroupChanged = userName.equals(navGroupName);
							if (!navGroupChanged && navigator != null) {
								List<MemberBean> navMembers = navigator.getMemberList();
								if (navMembers != null && navMembers.size() > 0) {
									// 更新正在导航的群组中该成员的头像
									for (MemberBean bean : navMembers) {
										if (bean != null && TextUtils.equals(bean.getUserName(), userName)) {
											bean.setHeadUrl(modContact.getHeadImgUrl());
											navGroupChanged = true;
											break;
										}
									}
								}
							}
						}
					}
					// Members without a chatroom id take the group's id, and their head URL is
					// rebuilt from the member name and that id.
					List<MemberBean> memberList = modContact.getMemberList();
					if (memberList != null && memberList.size() > 0) {
						for (MemberBean bean : memberList) {
							if (bean != null) {
								String memberUserName = bean.getUserName();
								String chatroomId = bean.getChatroomId();
								WechatLog.error(TAG, "handleContactsChanged()------>contacts chatroomId[" + modContact.getChatroomId());
								WechatLog.error(TAG, "handleContactsChanged()------>MemberBean chatroomId[" + chatroomId);
								if (TextUtils.isEmpty(chatroomId)) {
									String groupChatroomId = modContact.getChatroomId();
									bean.setChatroomId(groupChatroomId);
									bean.setHeadUrl(ResponseParser.buildMemberHeadUrl(memberUserName, groupChatroomId));
									WechatLog.error(TAG, "handleContactsChanged()------>MemberBean url[" + bean.getHeadUrl());
								}
							}
						}
					}
				}
				// The trailing comma is removed, so "@@a,b," becomes "@@a,b", from which
				// getGroupContacts requests only @@a.
				if (!TextUtils.isEmpty(changedGroups)) {
					changedGroups.deleteCharAt(changedGroups.length() - 1);
					WechatLog.error(TAG, "handleContactsChanged()------>ModContactCount chgGroupList[" + changedGroups);
					getGroupContacts(l, changedGroups.toString());
				}
			}
			if (navigator != null && navGroupChanged) {
				ContactItem navGroup = contacts.get(navGroupName);
				String navGroupDesc = navGroup == null ? "null" : navGroup.toString();
				WechatLog.error(TAG, "handleContactsChanged()------>loginOrUpdateGroupInfo WeChatContacts[" + navGroupDesc);
				// The navigator gets the current entry, which is null if its group was deleted
				// above, together with the whole map.
				navigator.loginOrUpdateGroupInfo(navGroup, contacts, false);
			}
			if (contactsChanged) {
				if (WechatLog.isEnabled())
					WechatLog.error(TAG, "联系人状态已改变,需要重新排序");
				// The recent list is sent once per sync result, no matter how many contacts
				// changed.
				notifyRecentContacts(l);
			}
			ContactItem profile = syncJson.getProfile();
			// Profile changes apply only to the logged-in user. A new avatar source or a new
			// converted head URL updates the stored user, and event 34 is sent once.
			if (profile != null && WeChatVerifyData.user != null
					&& WeChatVerifyData.user.getUserName().equals(profile.getUserName())) {
				boolean profileChanged = false;
				String avatarSource = profile.getAvatarSource();
				if (!TextUtils.isEmpty(avatarSource) && !avatarSource.equals(WeChatVerifyData.user.getAvatarSource())) {
					WeChatVerifyData.user.setAvatarSource(avatarSource);
					profileChanged = true;
				}
				String headImgUrl = profile.getHeadImgUrl();
				// Compared in converted form because the stored head URL was saved already
				// converted.
				if (!TextUtils.isEmpty(headImgUrl) && !ContactConverter.convertHeadUrl(headImgUrl).equals(WeChatVerifyData.user.getHeadImgUrl())) {
					WeChatVerifyData.user.setHeadImgUrl(ContactConverter.convertHeadUrl(headImgUrl));
					profileChanged = true;
				}
				if (profileChanged) {
					l.onWeChatData(34, ContactConverter.toContactInfo(WeChatVerifyData.user));
				}
			}
			// Messages are handled after the contact changes, so senders added or modified by this
			// same result are found.
			handleSyncInfo(syncJson, l);
		}
	}

	/**
	 * Turns the messages of a sync result into MsgInfo objects and sends them as one event 9 list.
	 * On the way, it updates the recent order, handles status notifications (type 51) and system
	 * messages (type 10000). Text and location messages (type 1) and voice messages (type 34)
	 * produce output only when findContact knows the sender.
	 */
	void handleSyncInfo(final AccountState syncJson, final OnWechatLifeListener l) {
    final List<GroupItem> syncInfoList = syncJson.getAddMsgList();
    // Processing is gated on addMsgCount, not the list size; ContactDetailCallback relies on this
    // by setting the count to match its list.
    if(syncJson.getAddMsgCount() > 0){
        List<MsgInfo> tempMsgJsonList = new LinkedList<MsgInfo>();
        // Ensures at most one detail fetch per unknown group in each call.
        Set<String> fetchedGroups = new HashSet<String>();
        for(GroupItem messageJson : syncInfoList){
        	if(WechatLog.isEnabled())
        		WechatLog.error(TAG, "handleSyncInfo() called with: messageJson = [" + messageJson + "]");
            switch (messageJson.getMsgType()) {
                case 1:
                    // Messages from "newsapp" and those with app message type 2001 are ignored.
                    if(!"newsapp".equals(messageJson.getFromUserName()) && messageJson.getAppMsgType() != 2001){
                        String groupUsename = messageJson.getFromUserName();
						ContactItem addChatContactItem = findContact(groupUsename);
                        WechatLog.error(TAG, "handleSyncInfo() called with: fromContacts = [" + addChatContactItem + "]");
                        // Messages from an unknown group trigger one detail fetch, at the group's
                        // first message; ContactDetailCallback stores the group and runs
                        // handleSyncInfo again on that group's messages of this sync result.
                        // Messages from other unknown senders are dropped.
                        if (addChatContactItem == null) {
                            if (!TextUtils.isEmpty(groupUsename) && groupUsename.startsWith("@@")) {
                            	WechatLog.error(TAG, "getContact() called with: username = [" + groupUsename + "] & isLogin=" + isLogin);
                            	// The fetch carries only this group's messages. When
                            	// ContactDetailCallback runs handleSyncInfo again after storing
                            	// the group, the group is found and those messages produce output.
                            	if(isLogin && fetchedGroups.add(groupUsename)){
                            		List<GroupItem> groupMsgList = new LinkedList<GroupItem>();
                            		for (GroupItem groupMsg : syncInfoList) {
                            			if (groupUsename.equals(groupMsg.getFromUserName())) {
                            				groupMsgList.add(groupMsg);
                            			}
                            		}
                            		AccountState groupSync = new AccountState();
                            		groupSync.setAddMsgList(groupMsgList);
                            		groupSync.setAddMsgCount(groupMsgList.size());
						            ContactDetailCallback o1 = new ContactDetailCallback(WeChatApi.this, l, groupUsename, groupSync);
						            HttpDispatcher.getInstance(context).batchGetContact(o1, 1, groupUsename);
                            	}
                            }
                            continue;
                        }
                        if (messageJson.getSubMsgType() == 48) {
                            //位置消息
                            if(WechatLog.isEnabled())
                                WechatLog.error(TAG, "handleSyncInfo222() --> messageJson = [" + messageJson + "]");
                            MsgInfo info = MsgInfoFactory.create(3, messageJson);
                            if(WechatLog.isEnabled())
                                WechatLog.error(TAG, "handleSyncInfo222() --> msgInfo111 = [" + info + "]");
                            boolean isContainsAt = info.getFromUserName().contains("@@");
                            String addContent = info.getContent().replace("<br/>", "");
                            // The coordinates follow the marker in the url as "lat,lng" and are
                            // scaled to micro-degrees: "31.5,121.25" gives latitude 31500000 and
                            // longitude 121250000. The Point stores longitude as x and latitude as
                            // y.
                            if (info.getUrl().contains(WeChatTextUtils.LOCATION_URL_MARK)) {
                                String[] location = info.getUrl()
                                        .substring(info.getUrl().indexOf(WeChatTextUtils.LOCATION_URL_MARK) + WeChatTextUtils.LOCATION_URL_MARK.length(),
                                        info.getUrl().length()).split(",");
                                if (location.length > 1) {
                                    if(WechatLog.isEnabled())
                                        WechatLog.error("MsgUtils", "dataFilterLocationMsg() called with: " + location[0] + "---" + location[1]);
                                    Long latitude = Math.round(Double.parseDouble(location[0]) * 1E06);
                                    Long longitude = Math.round(Double.parseDouble(location[1]) * 1E06);
                                    info.setPoint(new Point(longitude.intValue(), latitude.intValue()));
                                }
                            }
                            // In a one-to-one chat the content is split on ":". The first part is
                            // the text, and the second part is the url, made absolute with the
                            // host when it has no scheme. For example, "Park:/map?q" gives the
                            // text "Park" and the url host + "/map?q".
                            if (!isContainsAt) {
                                String[] parts = addContent.split(":");
                                if (parts.length > 0) {
                                    info.setContent(parts[0]);
                                    if (parts.length > 1) {
                                        if (!parts[1].startsWith("https://") && !parts[1].startsWith("http://")) {
                                            info.setUrl(WeChatUrlConfig.getInstance().getHost() + parts[1]);
                                        } else {
                                            info.setUrl(parts[1]);
                                        }
                                    }
                                }
                            } else {
                                // In a group the first part is the sender's member key, looked up
                                // in the group's member map; the second part is the text and the
                                // third part the url.
                                String[] parts = addContent.split(":");
                                if (parts.length > 1) {
                                    final String sayName = parts[0];
                                    if(WechatLog.isEnabled())
                                        WechatLog.error("MsgUtils", "dataFilterLocationMsg() --> sayUsername = [" + sayName + "]");
                                    if(WechatLog.isEnabled())
                                        WechatLog.error("MsgUtils", "dataFilterLocationMsg() --> sayUsername2 = ["
                                                + (addChatContactItem.getMemberMap() != null) + "]");
                                    if(WechatLog.isEnabled() && addChatContactItem.getMemberMap() != null)
                                        WechatLog.error("MsgUtils", "dataFilterLocationMsg() --> sayUsername3 = ["
                                                + addChatContactItem.getMemberMap().containsKey(sayName) + "]");
                                    if(WechatLog.isEnabled() && addChatContactItem.getMemberMap() != null
										&& addChatContactItem.getMemberMap().containsKey(sayName))
                                        WechatLog.error("MsgUtils", "dataFilterLocationMsg() --> sayUsername4 = ["
                                                + ((MemberBean) addChatContactItem.getMemberMap().get(sayName)).getNickName() + "]");
                                    if (addChatContactItem.getMemberMap() != null
										&& addChatContactItem.getMemberMap().containsKey(sayName)) {
                                        info.setSayUserName(((MemberBean) addChatContactItem.getMemberMap().get(sayName)).getUserName());
                                    }
                                    info.setContent(parts[1]);
                                    if (parts.length > 2) {
                                        if (!parts[2].startsWith("https://") && !parts[2].startsWith("http://")) {
                                            info.setUrl(WeChatUrlConfig.getInstance().getHost() + parts[2]);
                                        } else {
                                            info.setUrl(parts[2]);
                                        }
                                    }
                                }
                            }
                            String fromUserName = info.getFromUserName();
                            String toUserName = info.getToUserName();
                            // A location message the account sent to another chat is kept only
                            // when the target is a group. It is then shown as coming from the
                            // group, with the account as the speaker.
                            if (TextUtils.equals(fromUserName, WeChatVerifyData.user.getUserName())
                                    && !TextUtils.equals(fromUserName, toUserName)) {
                                //自己发出的位置消息只保留群聊中的
                                if (TextUtils.isEmpty(toUserName) || !toUserName.startsWith("@@")) {
                                    continue;
                                }
                                info.setFromUserName(toUserName);
                                info.setSayUserName(fromUserName);
                            }
                            // The place name and address come from the message's original XML
                            // content.
                            LocMsgBean bean = LocationParser.parse(messageJson.getOriContent());
                            info.setPoiname(bean.getPoiname());
                            info.setAddress(bean.getLabel());
                            if(WechatLog.isEnabled())
                                WechatLog.error(TAG, "handleSyncInfo222() --> msgInfo = [" + info + "]");
                            tempMsgJsonList.add(info);
                        } else {
                            MsgInfo info = MsgInfoFactory.create(1, messageJson);
                            // For a group text such as "@abc:hi<br/>there", the speaker key is
                            // "@abc" and the content becomes "hithere". The speaker is set only
                            // when the member map holds that key.
                            boolean isContainsAt3 = info.getFromUserName().contains("@@");
                            String addContent3 = info.getContent();
                            if (isContainsAt3) {
                                int sayNameIndex = addContent3.indexOf(":");
                                if (addContent3.startsWith("@") && sayNameIndex > 0) {
                                    final String sayName = addContent3.substring(0, sayNameIndex);
                                    if (addChatContactItem.getMemberMap() != null
										&& addChatContactItem.getMemberMap().containsKey(sayName)) {
                                        info.setSayUserName(((MemberBean) addChatContactItem.getMemberMap().get(sayName)).getUserName());
                                    }
                                    info.setContent(addContent3.substring(sayNameIndex + 1).replace("<br/>", ""));
                                }
                            }
                            if(WechatLog.isEnabled())
                                WechatLog.error("MsgUtils", "updateSyncKey() called with: msgInfo=" + info.toString());
                            tempMsgJsonList.add(info);
                        }
                        // The conversation moved to the front is the receiver when the account
                        // sent the message, otherwise the sender.
                        moveToFront(messageJson.getFromUserName().equals(WeChatVerifyData.user.getUserName()) ? messageJson.getToUserName() : messageJson.getFromUserName());
					}
                    break;
                case 34: {
                    // Voice messages from unknown senders are dropped without any detail fetch.
                    ContactItem sayContactItem = findContact(messageJson.getFromUserName());
                    if(sayContactItem != null){
                        // Fills the voice URL template with the message id and skey; loadVoice
                        // later sends it with "@" encoded.
                        messageJson.setVoiceUrl(WeChatUrlConfig.getInstance().getVoiceUrl().replace("{msgid}", messageJson.getMsgId()).replace("{skey}", WeChatVerifyData.skey.replace("@", "@")));
                        if(WechatLog.isEnabled())
                            WechatLog.errorWithDefaultTag("voiceUrl=" + messageJson.getVoiceUrl());
                        MsgInfo info = MsgInfoFactory.create(2, messageJson);
                        boolean isContainsAt2 = info.getFromUserName().contains("@@");
                        String addContent2 = info.getContent();
                        if (isContainsAt2) {
                            int sayNameIndex = addContent2.indexOf(":");
                            if (addContent2.startsWith("@") && sayNameIndex > 0) {
                                final String sayName = addContent2.substring(0, sayNameIndex);
                                if (sayContactItem.getMemberMap() != null
									&& sayContactItem.getMemberMap().containsKey(sayName)) {
                                    info.setSayUserName(((MemberBean) sayContactItem.getMemberMap().get(sayName)).getUserName());
                                }
                            }
                        }
                        // Voice content is cleared; the audio is fetched later from the url
                        // through loadVoice.
                        info.setContent("");
                        tempMsgJsonList.add(info);
                        moveToFront(messageJson.getFromUserName().equals(WeChatVerifyData.user.getUserName()) ? messageJson.getToUserName() : messageJson.getFromUserName());
                    }
                    break;
                }
                case 51:
                	handleStatusNotify(messageJson, l);
                    break;
                case 10000:
					// Only system messages addressed to the account are read. Removal and
					// verification notices for a known chat send event 33.
					if(messageJson.getToUserName().equals(WeChatVerifyData.user.getUserName()))
					{
						if(messageJson.getContent().contains(WeChatTextUtils.KICK_OUT_MARK) || messageJson.getContent().contains(WeChatTextUtils.VERIFY_MARK))
						{
							//移出群聊、好友验证
			                final String groupUsename = messageJson.getFromUserName();
			    			WechatLog.error(TAG, "handleSysMsg----->移出群聊、好友验证 groupUsername["+groupUsename);
							if(contacts.containsKey(groupUsename))
							{
								l.onWeChatData(33, ContactConverter.toContactInfo(contacts.get(groupUsename)));
							}
						}
						else if(messageJson.getContent().contains(WeChatTextUtils.JOIN_GROUP_MARK))
						{
							//DATA_TYPE_ESTABLISH_GROUP_CONTENT 加入群聊 
			                final String groupUsename = messageJson.getFromUserName();
			    			WechatLog.error(TAG, "handleSysMsg----->DATA_TYPE_ESTABLISH_GROUP_CONTENT 加入群聊 groupUsername["+groupUsename);

			                // A join notice fetches the group's detail; GroupJoinCallback stores
			                // it and refreshes the navigator.
			                GroupJoinCallback o1 = new GroupJoinCallback(WeChatApi.this, l, groupUsename);
			                HttpDispatcher.getInstance(context).getGroupContact(o1, groupUsename);
						}
					}
					break;
                default:
                    break;
            }
        }
        WechatLog.error(TAG,"handleSyncInfo() tempMsgJsonList"+tempMsgJsonList);
        // No event is sent when no message produced output.
        if(!tempMsgJsonList.isEmpty())
          l.onWeChatData(9, tempMsgJsonList);
    }
	}

  /**
   * Runs for every status notification, but acts only on the first one after init that has code 4.
   * Its comma-separated names become the recent list, and names in removedContacts are skipped
   * once. Details for every known group are then requested, even when the name list was empty.
   */
  private void handleStatusNotify(GroupItem messageJson, OnWechatLifeListener l) {
  	boolean dataUpdated = false;
    if(!isInitRecentContacts) {
      //根据状态通知(51)中的用户名建立最近会话列表
      if(messageJson.getStatusNotifyCode() == 4){
    	  String mStatusNotifyUserName = messageJson.getStatusNotifyUserName();
    	  if(WechatLog.isEnabled())
              WechatLog.error(TAG, "onSuccess() 51 called with: mStatusNotifyUserName = [" + mStatusNotifyUserName + "]");
    	  if(WechatLog.isEnabled())
              WechatLog.error(TAG, "onSuccess() 51 called with: isInitRecentContacts = [" + isInitRecentContacts + "]");
          if(!TextUtils.isEmpty(mStatusNotifyUserName)) {
        	  isInitRecentContacts = true;
              String[] arrayOfString = mStatusNotifyUserName.split(",");
              for(String user : arrayOfString){
            	    if(removedContacts.contains(user))
            	    {
            	    	removedContacts.remove(user);
            	    	continue;
            	    }
                    if(user.startsWith("@@")){
                        groupUserNames.add(user);
                    }
                    addRecentContact(user);
                    dataUpdated = true;
              }
              if(dataUpdated){
	              notifyRecentContacts(l);
	          }  
          }
          if(!groupUserNames.isEmpty()){
              StringBuilder sb = new StringBuilder();
              for(String groupName : groupUserNames){
                  sb.append(groupName).append(",");
              }
              sb.deleteCharAt(sb.length() - 1);
              getGroupContacts(l, sb.toString());
          }
      }
    }
  }

	/**
	 * 同步检查更新
	 */
	public final void syncCheck(final OnWechatLifeListener l) 
	{
		// Runs only while logged in and with action 1 allowed, so clearing isLogin ends the loop.
		if(isLogin && l.onWeChatAction(1, null))
		{
            HttpCallback callback = new HttpCallback() {
                @Override
                public void onSuccess(final Object data) {
                    if(WechatLog.isEnabled())
                	WechatLog.errorWithDefaultTag("syncCheckWX onSuccess = " + data);
                    final SyncCheckResult syncData = SyncCheckResult.parse((String) data);
                    assert syncData != null;

                    // The retcode is parsed as a number for handleErrorCode and compared as text
                    // below.
                    int code = Integer.parseInt(syncData.getRetcode());
					if(!handleErrorCode(code, l))
					{
	                    if(isRunning){
							// Retcode 0 with one of these selectors starts a full sync; any other
							// answer with retcode 0 starts the next check right away, and a
							// non-zero retcode retries after one second.
							if ("0".equals(syncData.getRetcode()) && ("7".equals(syncData.getSelector()) || "3".equals(syncData.getSelector()) || "4".equals(syncData.getSelector()) || "2".equals(syncData.getSelector()) || "6".equals(syncData.getSelector()) ||"1".equals(syncData.getSelector())))
							{
								checkSyncUpdate(l);
							} else if ("0".equals(syncData.getRetcode())) {
								syncCheck(l);
							} else {
								// The retry is delayed through handler message 1, which calls
								// syncCheck with the listener from obj.
								Message message = new Message();
								message.what = 1;
								message.obj = l;
								handler.sendMessageDelayed(message, 1000);
							}
						}
					}
                }

                @Override
                public void onFail(final Exception exception) {
                    if(WechatLog.isEnabled())
                        WechatLog.errorWithDefaultTag("syncCheckWX onFail = " + exception.getLocalizedMessage());
                    
                    // A failed check also retries after one second, but only while running.
                    if(isRunning){
	                    Message message = new Message();
	                    message.what = 1;
	                    message.obj = l;
	                    handler.sendMessageDelayed(message, 1000);
                    }
                }
            };
            
            HttpDispatcher.getInstance(context).syncCheck(callback);
		}
	}

	/**
	 * 发送文字消息
	 */
	public final void sendTextMessage(final OnWechatLifeListener l, String ToUserName, String text) 
	{
        // Requires login, a target, non-empty text and action 1; otherwise the call does nothing.
        if(isLogin && !TextUtils.isEmpty(ToUserName) && !TextUtils.isEmpty(text) && l.onWeChatAction(1, null))
        {
            try {
				long time = System.currentTimeMillis();
				double random = Math.random();
				// The id is the current time in milliseconds, used both as ClientMsgId and
				// LocalID.
				String clientMsgId = "" + (time + (long) (0 * random));
				String FromUserName = "";
				if (WeChatVerifyData.user != null) {
					FromUserName = WeChatVerifyData.user.getUserName();
				}
				String ContentString = text;

                JSONObject SendTextJSON = new JSONObject();
                JSONObject SendTextBaseRequestJSON = new JSONObject();
                SendTextBaseRequestJSON.put("DeviceID", WeChatVerifyData.deviceId);
                SendTextBaseRequestJSON.put("Sid", WeChatVerifyData.sid);
                SendTextBaseRequestJSON.put("Skey", WeChatVerifyData.skey);
                SendTextBaseRequestJSON.put("Uin", WeChatVerifyData.uin);
                SendTextJSON.put("BaseRequest", SendTextBaseRequestJSON);
                JSONObject SendTextMsgJSON = new JSONObject();
                SendTextMsgJSON.put("ClientMsgId", clientMsgId);
                SendTextMsgJSON.put("Content", ContentString);
                SendTextMsgJSON.put("FromUserName", FromUserName);
                SendTextMsgJSON.put("LocalID", clientMsgId);
                SendTextMsgJSON.put("ToUserName", ToUserName);
                SendTextMsgJSON.put("Type", "1");
                SendTextJSON.put("Msg", SendTextMsgJSON);

				// JSONObject escapes "/" as "\/", and the escape is undone before posting.
				String text2 = SendTextJSON.toString().replace("\\/", "/");
                HttpCallback callback = new HttpCallback() {
					@Override
					public void onSuccess(final Object data) {
						if(WechatLog.isEnabled())
							WechatLog.errorWithDefaultTag("sendWeChatMsg onSuccess = " + data);
						if(isRunning){
							BindInfo info = ResponseParser.parseBaseResponse((JSONObject) data);
							// Event 17 on success. A lost session reports event 16 with an error,
							// after handleErrorCode has sent event 8.
							if(!handleErrorCode(info.getRet(), l))
							{
								l.onWeChatData(17, null);
							}
							else
							{
								l.onWeChatData(16, new Exception("发送消息失败,异地登录"));
							}
						}
					}

					@Override
					public void onFail(final Exception exception) {
						if(WechatLog.isEnabled())
							WechatLog.errorWithDefaultTag("sendWeChatMsg onFail = " + exception.getLocalizedMessage());
						if(isRunning)
							l.onWeChatData(16, exception);
					}
                };
    			// The skey in the URL has "@" encoded as "%40".
    			HttpDispatcher.getInstance(context).post(WeChatUrlConfig.getInstance().getSendMsgUrl().replace("{skey}", WeChatVerifyData.skey.replace("@", "%40")), text2, callback);
            } catch (Exception e) {
                e.printStackTrace();
                l.onWeChatData(16, e);
            }
        }
	}
	
	/**
	 * 发送位置消息
	 */
	public final void sendLocationMessage(final OnWechatLifeListener l, final String toUserName,  final LocMsgBean bean) 
	{
        if(isLogin && bean != null && l.onWeChatAction(1, null))
        {
            try {
				long time = System.currentTimeMillis();
				double random = Math.random();
				String clientMsgId = "" + (time + (long) (0 * random));
				String FromUserName = "";
				if (WeChatVerifyData.user != null) {
					FromUserName = WeChatVerifyData.user.getUserName();
				}
				int scale = 16; // 视野

				JSONObject locJSON = new JSONObject();
				JSONObject locBaseRequestJSON = new JSONObject();
				locBaseRequestJSON.put("DeviceID", WeChatVerifyData.deviceId);
				locBaseRequestJSON.put("Sid", WeChatVerifyData.sid);
				locBaseRequestJSON.put("Skey", WeChatVerifyData.skey);
				locBaseRequestJSON.put("Uin", WeChatVerifyData.uin);
				locJSON.put("BaseRequest", locBaseRequestJSON);
				JSONObject locMsgJSON = new JSONObject();
				locMsgJSON.put("ClientMsgId", clientMsgId);
				String poiname = bean.getPoiname();
				// The label falls back to "[位置]" when there is no place name, and the address to
				// "" when missing. Both are HTML-encoded into the XML attributes.
				String labelStr = "[位置]";
				if(!TextUtils.isEmpty(poiname)){
					labelStr = poiname;
				}
				
				String addrStr = bean.getLabel();
				if(TextUtils.isEmpty(addrStr)){
					addrStr = "";
				}
				
				String msgContent = "<?xml version=\"1.0\"?>\n" +
						"<msg>\n" +
						"\t<location x=\"" + bean.getX() + "\" y=\"" + bean.getY() + "\" scale=\"" + scale + "\" label=\""+ TextUtils.htmlEncode(addrStr) + "\" maptype=\"0\" poiname=\"" + TextUtils.htmlEncode(labelStr) + "\"/>\n" +
						"</msg>\n";
				locMsgJSON.put("Content",msgContent);
				locMsgJSON.put("FromUserName", FromUserName);
				locMsgJSON.put("LocalID", clientMsgId);
				locMsgJSON.put("ToUserName", toUserName);
				// Type 48 is the same sub type that handleSyncInfo reads as a location message.
				locMsgJSON.put("Type", "48");
				
				new JSONObject();
                locJSON.put("Msg", locMsgJSON);
                locJSON.put("Scene", 0);
				  String text2 = locJSON.toString().replace("\\/", "/");
 				HttpCallback callback = new HttpCallback() {
					@Override
					public void onSuccess(final Object data) {
						if(WechatLog.isEnabled())
							WechatLog.errorWithDefaultTag("sendWeChatMsg onSuccess = " + data);
						if(isRunning){
							BindInfo info = ResponseParser.parseBaseResponse((JSONObject) data);
							if(!handleErrorCode(info.getRet(), l))
							{
								l.onWeChatData(17, null);
							}
							else
							{
								l.onWeChatData(16,  new Exception("发送消息失败,异地登录"));
							}
						}
					}

					@Override
					public void onFail(final Exception exception) {
						if(WechatLog.isEnabled())
							WechatLog.errorWithDefaultTag("sendWeChatMsg onFail = " + exception.getLocalizedMessage());
						if(isRunning)
							l.onWeChatData(16, exception);
					}
                };
    			// The location URL takes the pass ticket, not the skey used for text messages.
    			HttpDispatcher.getInstance(context).post(WeChatUrlConfig.getInstance().getSendLocationUrl().replace("{pass_ticket}",WeChatVerifyData.passTicket), text2, callback);

            
            } catch (Exception e) {
                e.printStackTrace();
                l.onWeChatData(16, e);
            }
        }

	}

	public final void loadVoice(final OnWechatLifeListener l, final MsgInfo msg) {

        // Requires login, action 1 and a message id. The url is the one handleSyncInfo put on the
        // voice message.
        if(isLogin && l.onWeChatAction(1, null) && !TextUtils.isEmpty(msg.getMsgId())){
		String voiceUrl = msg.getUrl();
		// Only an "@" directly after "skey=" is encoded.
		final String ServerHost = voiceUrl
			.replace("skey=@", "skey=%40");
		if (WechatLog.isEnabled())
		WechatLog.error(TAG, "loadVoice() called with: VoiceUrl =" + ServerHost);

            try {
                HttpCallback callback = new HttpCallback() {
                    @Override
                    public void onSuccess(final Object data) {
                        if (WechatLog.isEnabled())
                            WechatLog.errorWithDefaultTag("loadVoice onSuccess = " + data);
                        if (isRunning) {
                            // The audio bytes are stored on the message itself and reported as
                            // event 19; a failure reports event 18 with the same message.
                            msg.setByteData((byte[]) data);
                            l.onWeChatData(19, msg);
                        }
                    }

                    @Override
                    public void onFail(final Exception exception) {
                        if (WechatLog.isEnabled())
                            WechatLog.errorWithDefaultTag("loadVoice onFail = " + exception.getLocalizedMessage());
                        if (isRunning)
                            l.onWeChatData(18, msg);
                    }
                };
                HttpDispatcher.getInstance(context).loadVoice(callback, ServerHost);
            } catch (Exception ex) {
                l.onWeChatData(18, msg);
                	
            }
          }
	}


	/**
	 * 获取群组中的联系人信息
	 */
	public final void getGroupContacts(final OnWechatLifeListener l, final String username){
    // Requires login and action 1. The names are filtered to "@@" groups and sent in batches
    // through GetAllContactsCallback.
    if(isLogin && l.onWeChatAction(1, null)){
		try {
			String key;
			if (TextUtils.isEmpty(username)) {
				key = "";
			} else {
				String[] arrayOfString = username.split(",");
				StringBuilder localStringBuilder = new StringBuilder();
				for (String userName : arrayOfString) {
					if (userName.startsWith("@@")) {
						localStringBuilder.append(userName).append(",");
					}
				}
				
				int arrayLength = localStringBuilder.length();
				/*去掉最后一个逗号*/
				if (arrayLength > 0) {
					localStringBuilder.deleteCharAt(arrayLength - 1);
				}
				key = localStringBuilder.toString();
			}

			if (!TextUtils.isEmpty(key)) {
				final String[] arrayOfString = key.split(",");
				int len = arrayOfString.length;
				int page = 0;
                HttpCallback callback = new GetAllContactsCallback(WeChatApi.this, l);
				// 每页请求50个
				for (int i = page; i < len; i += 50) {
					page++;
            		HttpDispatcher.getInstance(context).batchGetContact(callback, page, key);
				}
				if(WechatLog.isEnabled())
					WechatLog.error(TAG, "getAllContact() --> arrayOfString--len = [" + len + "]");
			}
		} catch (Exception e) {
			// Any exception while building the requests is reported as event 21.
			l.onWeChatData(21, e);
		}
	}
	}

	/**
	 * Builds the contact map for the listener and sends it as event 20. Recent names that start
	 * with "@" and are in the map come first, then all other contacts, numbered 1..n through
	 * setIndex. The updated flag is cleared on each entry. The result is a HashMap, so the order
	 * travels only in the index.
	 */
	final void notifyRecentContacts(OnWechatLifeListener l)
	{
		int index = 0;
		final HashMap<String, ContactInfo> recentContactList = new HashMap<String, ContactInfo>();
		for (String key : recentContacts) {
			if(key.startsWith("@")){
				if (contacts.containsKey(key)) {
					ContactItem ContactItem = contacts.get(key);
					ContactItem.setIndex(++index);
					ContactInfo ContactInfo = ContactConverter.toContactInfo(ContactItem);
					ContactItem.setUpdated(false);
					recentContactList.put(key, ContactInfo);
				}
			}
		}
		// The remaining contacts are the map's keys minus every recent name.
		ArrayList<String> keys2 = new ArrayList<String>(contacts.keySet());
		keys2.removeAll(recentContacts);
		for (String key : keys2) {
			ContactItem ContactItem3 = contacts.get(key);
			ContactItem3.setIndex(++index);
			final ContactInfo ContactInfo2 = ContactConverter.toContactInfo(ContactItem3);
			ContactItem3.setUpdated(false);
			recentContactList.put(ContactItem3.getUserName(), ContactInfo2);
			if(WechatLog.isEnabled())
				WechatLog.error(TAG, "run() --> mContacts=" + ContactInfo2 );
		}
		if(WechatLog.isEnabled())
			WechatLog.error(TAG, "run() --> mRecentContactsList-------=" + recentContactList.size());
		l.onWeChatData(20, recentContactList);
	}


  /**
   * 微信注销
   */
  public final void logout(final OnWechatLifeListener l){
  	WechatLog.error(TAG, "logout() called with: listener = [" + l + "] & isLogin[" + isLogin + "]");
  	// When not logged in, event 25 is sent at once without a request.
  	if(!isLogin){
  		l.onWeChatData(25, null);
  	}else{
      // Pending requests are cancelled before the logout request. If action 1 is vetoed, event 32
      // is sent.
      HttpDispatcher.getInstance(context).cancelAll();
  		if(!l.onWeChatAction(1, null)){
  			l.onWeChatData(32, null);
  		}else{
	      	HttpCallback callback = new HttpCallback() {
	      		@Override
	      		public void onSuccess(final Object data){
	      			WechatLog.error(TAG, "logout() called with onSuccess()data = [" + data + "]");
	      			// On success the login flag and stored session are cleared and event 25 is
	      			// sent; a failure sends event 32 and keeps the session.
	      			isLogin = false;
	      			HttpDispatcher.getInstance(context).clearSession();
	            	l.onWeChatData(25, null);
	            }

	            @Override
	            public void onFail(final Exception exception) {
	                WechatLog.error(TAG, "logout() called with onFail()exception = [" + exception + "]");
	                l.onWeChatData(32, null);
	            }
	        };
	
	        HttpDispatcher.getInstance(context).logout(callback);
  		}
  	}
	}

  /**
   * 强制退出
   */
  public final void forceLogout(){
  	WechatLog.error(TAG, "forceLogout() called");
  	// Local only: no logout request is sent and the listener is not told.
  	HttpDispatcher.getInstance(context).cancelAll();
  	isLogin = false;
    HttpDispatcher.getInstance(context).clearSession();
  }

  /**
   * 状态通知，成功后开始同步检查
   */
	public final void statusNotify(final OnWechatLifeListener l) {
		// Runs only while logged in. Success starts the syncCheck loop, and failure retries after
		// 500 ms through handler message 3.
		if(isLogin){
			if(WechatLog.isEnabled())
				WechatLog.error(TAG, "statusNotify() called with: ");
			HttpCallback callback = new HttpCallback() {
				@Override
				public void onSuccess(final Object data) {
					if(isRunning)
						syncCheck(l);
				}

				@Override
				public void onFail(final Exception exception) {
					if(isRunning)
					{
						Message message = new Message();
						message.what = 3;
						message.obj = l;
						handler.sendMessageDelayed(message, 500);
					}
				}
			};
			HttpDispatcher.getInstance(context).statusNotify(callback);
		}
	}

		/**
		 * @param chatroomName 需要进群查看成员的名字
		 */
		public final void getGroupMembers(String chatroomName) {
			// The group must be in the map with a member list. One request is sent per started
			// block of 50 members, with 1-based page indices: 101 members give pages 1, 2 and 3.
			// Results are only logged.
			ContactItem contactItem = contacts.get(chatroomName);
			String chatroomId = contactItem.getChatroomId();
	
			int memberListSize = contactItem.getMemberList().size();
	
			HttpCallback callback = new HttpCallback() {
	
				@Override
				public void onSuccess(final Object data) {
					if (WechatLog.isEnabled())
						WechatLog.error(TAG, "getGroupMember onSuccess() called with: data = [" + data + "]");
				}
	
				@Override
				public void onFail(final Exception exception) {
					if (WechatLog.isEnabled())
						WechatLog.error(TAG, " getGroupMember onFail() called with: paramVolleyError = [" + exception + "]");
				}
			};
	
			for (int i = 0; i < memberListSize; i += 50) {
				int index = i / 50 + 1;
				HttpDispatcher.getInstance(context).getGroupMembers(callback, index, contactItem.getMemberList(), chatroomId);
			}

	}

	public final ContactItem getContact(String username)
	{
		return contacts.get(username);
	}
	
	/**
	 * Returns the live shared map, not a copy.
	 */
	public final ConcurrentHashMap<String, ContactItem> getContactMap()
	{
		return contacts;
	}

	public static ContactInfo getSelfContact()
	{
		// Built from the static user that initWechat sets.
		return ContactConverter.toContactInfo(WeChatVerifyData.user);
	}
	
	public final GroupShareClient getNavigator() {
		return navigator;
	}

	public final void setNavigator(GroupShareClient navigator) {
		this.navigator = navigator;
	}

    /**
     * 根据图片Url加载图片
     */
	public final void loadImage(  final String imgUrl,final OnWechatImageListener l) {
	       // Event 1 carries the loaded data and event 2 signals failure; a null listener is
	       // allowed.
	       HttpCallback callback = new HttpCallback() {
	       	@Override
			public void onSuccess(final Object data) {

	             if(l!=null)
			 l.onWeChatData(1,data);

	           }

	           @Override
	           public void onFail(final Exception exception) {

	           if(l!=null){
			       l.onWeChatData(2,null);
                  }
	           }
	       };
	       HttpDispatcher.getInstance(context).loadImage( imgUrl, callback);
       }



	public WeChatApi(Context context) {
		// The context is used for the dispatcher singleton and the saved login preferences.
		this.context = context;
	}

}
