/*
 * Shows the chat conversation list for platform 0, read from the shared message list held by
 * PlatformManager's intercept manager, where each entry is a map from one conversation key (the
 * source id) to that conversation's messages. Incoming events from MessageListenerManager add or
 * delete messages in that shared list and save it back. updateMessageListView then reloads the
 * list, splits it into pages in messageMap and hands the current page to MessageListAdapter. The
 * adapter draws one row per conversation and routes the row buttons to reply, voice broadcast,
 * delete and group navigation actions, which go through VoiceBroadcast, the databases and
 * PopDialogManager. initView must run before the page label and arrow buttons exist; until then
 * the page updates skip them.
 */
package com.ellaza.meldeza.launcher.view.message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fgfda.android.launcher.R;
import com.ellaza.android.aitalk.AitalkManager;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.bean.message.WeMessage;
import com.ellaza.meldeza.launcher.db.DatabaseManager;
import com.ellaza.meldeza.launcher.db.WXContactDB;
import com.ellaza.meldeza.launcher.db.WeMessageDB;
import com.ellaza.meldeza.launcher.manager.MyPreferenceManager;
import com.ellaza.meldeza.launcher.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.pcm.audioMix.AudioStateManager;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.PCMManager;
import com.ellaza.meldeza.launcher.pcm.soundRescourceReq.VoiceSourceRequestManager;
import com.ellaza.meldeza.launcher.util.AppUtils;
import com.ellaza.meldeza.launcher.util.CommonUtil;
import com.ellaza.meldeza.launcher.util.StringUtil;
import com.ellaza.meldeza.launcher.view.navi.controler.OutCallNaviManager;
import com.ellaza.meldeza.launcher.views.widget.SenderDialog;
import com.ellaza.meldeza.launcher.widget.AOAToast;
import com.ellaza.meldeza.launcher.widget.CircularImageV2;
import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.android.welink.wechat.model.MemberBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Receives message events registered under receiver code 7, mute changes as the single disturb
 * listener, and clicks on its own previous and next page arrows.
 */
public class ChildMessageView extends AbsChildView implements
		MessageListenerManager.OnReceiverListener, MessageListenerManager.OnDisturbListener, View.OnClickListener {

	private Context mContext = null;
	private View mView = null;
	private ListView mListView = null;
	private MessageListAdapter mMessageListAdapter = null;
	private MessageViewCallback mMessageViewCallback = null;
	/**
	 * Shows the page position as "current/total", for example "2/3".
	 */
	private TextView tv_search_result_page;// 分页显示
	private ImageView ivNextPage, ivUpPage;
	private static final int PRE_PAGE_NUMBER = 4;// 每页显示四条消息

	/**
	 * Page size actually used by splitMessageData: the whole conversation count when paging is
	 * off, otherwise PRE_PAGE_NUMBER.
	 */
	private int prePageMessageNum = PRE_PAGE_NUMBER;
	private int totalMessagePageNum;
	/**
	 * One-based page index into messageMap; cargoLimit, a new message and clearing all reset it to
	 * 1.
	 */
	private int currentMessagePageNum = 1;
	private View right_layout;
	/**
	 * Key of the conversation whose broadcast area was tapped last, set in actionMessageBroadcast
	 * after the 400 ms click filter.
	 */
	private String clickSourceId;

	/**
	 * The adapter is built here, before any view exists, so it can register as a broadcast
	 * callback at once. addListener then subscribes this view to message and mute events, which
	 * can arrive before initView.
	 */
	public ChildMessageView(Context context, MessageViewCallback callback) {
		super();
		mContext = context;
		mMessageViewCallback = callback;
		mMessageListAdapter = new MessageListAdapter(mContext, callback);
		initData();
		addListener();
	}

	@Override
	public View initView() {
		// Log lines go to the "wechat_link_log" text file through AppUtils, and this file uses
		// that same tag for its other log lines.
		AppUtils.writeTxtToFile("wechat_link_log", "initView");
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.layout_message_list_view, null, false);

		mListView = (ListView) mView.findViewById(R.id.list_message_view);
		ivNextPage = (ImageView) mView.findViewById(R.id.iv_next_page);
		ivUpPage = (ImageView) mView.findViewById(R.id.iv_up_page);
		tv_search_result_page = (TextView) mView
				.findViewById(R.id.tv_search_result_page);
		right_layout = mView.findViewById(R.id.message_right_layout);
		ivNextPage.setOnClickListener(this);
		ivUpPage.setOnClickListener(this);
		mListView.setItemsCanFocus(true);

		// Filling the adapter before setAdapter makes the list's first layout already show page 1
		// instead of an empty list.
		updateMessageListView();
		mListView.setAdapter(mMessageListAdapter);
		return mView;
	}

	/**
	 * Full refresh: cargoLimit re-reads the shared list, resets to page 1 and re-splits it, and
	 * then the page is bound. A user on page 3 is therefore sent back to page 1 by any add or
	 * delete event.
	 */
	public void updateMessageListView() {
		cargoLimit(Configs.IS_LIMIT);
		// Null when the list is empty, because splitMessageData makes no page 1 entry then; the
		// adapter's getCount treats a null list as 0 rows.
		List<Map<String, List<WeMessage>>> maps = messageMap
				.get(currentMessagePageNum);

		AppUtils.writeTxtToFile("wechat_link_log", "updateMessageListView maps: " + maps);
		if (tv_search_result_page != null) {
			tv_search_result_page.setText(currentMessagePageNum + "/"
					+ totalMessagePageNum);
		}
		if (ivNextPage != null && ivUpPage != null) {
			setNextUpEnable();
		}
		mMessageListAdapter.setMessageList(maps);
		mMessageListAdapter.notifyDataSetChanged();
	}

	/**
	 * Light refresh used by the page arrows: it keeps currentMessagePageNum and the existing
	 * messageMap and only rebinds the chosen page.
	 */
	public void updateMessageListView2() {
		List<Map<String, List<WeMessage>>> maps = messageMap
				.get(currentMessagePageNum);
		if (tv_search_result_page != null) {
			tv_search_result_page.setText(currentMessagePageNum + "/"
					+ totalMessagePageNum);
		}
		if (ivNextPage != null && ivUpPage != null) {
			setNextUpEnable();
		}
		mMessageListAdapter.setMessageList(maps);
		mMessageListAdapter.notifyDataSetChanged();
	}

	/**
	 * True means paging is off, so every conversation sits on one page and the arrow area is
	 * hidden.
	 */
	private boolean canSliding = !Configs.IS_LIMIT;

	/**
	 * 是否限制消息分页
	 * 
	 * @param isLimit
	 *            true-限制分页， false-不限制分页
	 */

	public void cargoLimit(boolean isLimit) {
		// A limit of true turns paging on and shows right_layout with the arrows; false hides it.
		canSliding = !isLimit;
		if (right_layout != null)
			if (canSliding) {
				right_layout.setVisibility(View.GONE);
			} else {
				right_layout.setVisibility(View.VISIBLE);
			}
		currentMessagePageNum = 1;
		// The list read here is kept in messageList; actionMessageGroupDeleteFinal later checks
		// that field to decide whether to show the page card.
		messageList = PlatformManager.getInstance(mContext)
				.getInterceptManager().getMessageList();
		AppUtils.writeTxtToFile("wechat_link_log", "cargoLimit messageList: " + messageList);
		// An empty list asks the callback to show the page card; dismissal happens in onReceive
		// once the adapter has rows.
		if (messageList.size() <= 0) {
			mMessageViewCallback.showPageCard();
		}
		splitMessageData(messageList);
	}

	/**
	 * Example with 3 pages: on page 1 only next is enabled, on page 3 only up is enabled, and on
	 * page 2 both are enabled. With a single page both stay disabled.
	 */
	private void setNextUpEnable() {// 更新 上一页，下一页的可用逻辑
		if (totalMessagePageNum == 1) {
			// 一共只有一页，两个按钮都不可用
			ivUpPage.setEnabled(false);
			ivNextPage.setEnabled(false);
		} else if (currentMessagePageNum == 1) {
			// 多页情况下，如果是第一页 上一页不可用
			ivUpPage.setEnabled(false);
			ivNextPage.setEnabled(true);
		} else if (currentMessagePageNum == totalMessagePageNum) {
			// 多页情况下，如果是最后一页 下一页不可用
			ivNextPage.setEnabled(false);
			ivUpPage.setEnabled(true);
		} else {
			// 中间页 两个都可用
			ivUpPage.setEnabled(true);
			ivNextPage.setEnabled(true);
		}

	}

	/**
	 * Page number (from 1) mapped to the conversations on that page; splitMessageData rebuilds it
	 * from scratch each time.
	 */
	HashMap<Integer, List<Map<String, List<WeMessage>>>> messageMap = new HashMap<Integer, List<Map<String, List<WeMessage>>>>();

	/**
	 * 消息分页显示，限制分页时每一页四条消息，否则全部显示在一页
	 * 
	 * @param datas
	 *            全部会话
	 */
	private void splitMessageData(List<Map<String, List<WeMessage>>> datas) {
		if (messageMap != null) {
			messageMap.clear();
		}
		int count = datas.size();
		// With paging off, a count of 0 still gets a page size of 1, so the divisions below never
		// divide by zero.
		if (canSliding) {
			prePageMessageNum = (count == 0 ? 1 : count);
		} else {
			prePageMessageNum = PRE_PAGE_NUMBER;
		}
		// Rounds up to whole pages. For example, 10 conversations at 4 per page gives 10 / 4 = 2
		// remainder 2, so 3 pages holding 4, 4 and 2. An empty list still counts as 1 page but has
		// no entry in messageMap.
		if (count % prePageMessageNum == 0) {
			totalMessagePageNum = Math.max(1, count / prePageMessageNum);
		} else {
			totalMessagePageNum = count / prePageMessageNum + 1;
		}
		int page = 1;
		// Fills the current page until it holds prePageMessageNum entries, then opens the next
		// page. With 10 items and a size of 4, items 1 to 4 go to page 1, 5 to 8 to page 2, and 9
		// and 10 to page 3.
		for (int i = 0; i < count; i++) {
			Map<String, List<WeMessage>> data = datas.get(i);
			if (messageMap.get(page) == null) {
				List<Map<String, List<WeMessage>>> list = new ArrayList<Map<String, List<WeMessage>>>();
				list.add(data);
				messageMap.put(page, list);
			} else if (messageMap.get(page).size() < prePageMessageNum) {
				messageMap.get(page).add(data);
			} else if (messageMap.get(page).size() == prePageMessageNum) {
				page++;
				List<Map<String, List<WeMessage>>> list = new ArrayList<Map<String, List<WeMessage>>>();
				list.add(data);
				messageMap.put(page, list);
			}
		}
	}

	List<Map<String, List<WeMessage>>> messageList = null;

	/**
	 * The list is not stored here; messageList is first filled when cargoLimit runs.
	 */
	private void initData() {
		PlatformManager.getInstance(mContext)
				.getInterceptManager().getMessageList();
	}

	/**
	 * Rebuilds the conversation list from the database. Stored messages are grouped in the order
	 * of getSourceIdsByTimestamp, a placeholder with content type 0 stands in for an id that has
	 * no messages, and messages matching no id are added at the end. Each platform 0 message is
	 * then handed to addRefresh, the location queue or the live broadcast queue.
	 */
	public void resetLocalMessage() {
		List<WeMessage> arrays = new ArrayList<WeMessage>();
		List<WeMessage> allData = DatabaseManager.getInstance(mContext)
				.getWeMessageDB().getAll();
		String[] sourceIdsByTimestamp = DatabaseManager.getInstance(mContext)
				.getSourceIdsByTimestamp();

		AppUtils.writeTxtToFile("wechat_link_log", "resetLocalMessage allData: " + allData);
		if (sourceIdsByTimestamp != null) {
			for (String id : sourceIdsByTimestamp) {
				AppUtils.writeTxtToFile("wechat_link_log", "resetLocalMessage sourceIdsByTimestamp id=" + id);
				List<WeMessage> temp = new ArrayList<WeMessage>();
				if (allData != null) {
					Iterator<WeMessage> iterator = allData.iterator();
					while (iterator.hasNext()) {
						WeMessage message = iterator.next();
						AppUtils.writeTxtToFile("wechat_link_log", "resetLocalMessage allData item: " + message);
						if (message == null)
							continue;
						String databaseSid = message.getSourceId();
						if (TextUtils.equals(databaseSid, id)) {
							temp.add(message);
							// Removing matched messages means no message is matched twice, and
							// whatever is left in allData afterwards matched no id.
							iterator.remove();
						}
					}
				}
				AppUtils.writeTxtToFile("wechat_link_log", "resetLocalMessage temp: " + temp);
				if (temp.size() > 0) {
					arrays.addAll(temp);
				} else if (!TextUtils.isEmpty(id)) {
					WeMessage emptyMsg = new WeMessage();
					emptyMsg.setSourceId(id);
					emptyMsg.setContentType(0);
					arrays.add(emptyMsg);

					AppUtils.writeTxtToFile("wechat_link_log", "resetLocalMessage emptyMsg: " + emptyMsg);
				}
			}
		}

		if (allData != null && allData.size() > 0) {
			arrays.addAll(allData);
		}
		AppUtils.writeTxtToFile("wechat_link_log", "resetLocalMessage arrays=" + arrays);

		if (arrays.size() > 0) {
			for (WeMessage weMessage : arrays) {
				AppUtils.writeTxtToFile("wechat_link_log", "resetLocalMessage arrays item | " + weMessage);
				if (weMessage == null)
					continue;
				int platform = weMessage.getPlatform();
				// Only platform 0 messages are processed; other platforms are skipped.
				if (platform == 0) {
					// 判断是否是位置信息。微信位置信息不需要展示成一条消息
					if (weMessage.getContentType() == 3) {
						List<WeMessage> locationQueue = VoiceBroadcast
								.getInstance(mContext)
								.getLocationBroadcastQueue();
						locationQueue.add(weMessage);
						continue;

					} else {
						// addRefresh puts each conversation it touches at index 0, so the
						// conversation processed last ends up at the top. For ids A then B, B's
						// group comes first.
						addRefresh(weMessage);
						// Placeholders only create the empty row; they neither notify the page nor
						// enter the voice queue.
						if (weMessage.getContentType() != 0) {// 如果是空消息，则不进行后续操作
							// 通知UI刷新
							if (mContext instanceof MainActivity) {
								((MainActivity) mContext).sendToPage(
										1, 227, null);
							}
							// Hint voice mode is the flag onMute(true) stores. While it is set, or
							// when the message is muted, the message is shown but not queued for
							// reading aloud.
							if (!MyPreferenceManager.getInstance(mContext)
									.getHintVoiceMode()
									&& !weMessage.isMute()) {
								List<WeMessage> liveBroadcastQueue = VoiceBroadcast
										.getInstance(mContext)
										.getLiveBroadcastQueue();
								liveBroadcastQueue.add(weMessage);
							}
						}
					}

				}
			}
		}
	}

	private void addListener() {
		// Clearing first leaves this view as the only disturb listener, so only this instance gets
		// onMute calls.
		PlatformManager.getInstance(mContext).getMessageListenerManager()
				.clearDisturbListener();
		PlatformManager.getInstance(mContext).getMessageListenerManager()
				.addDisturbListener(this);
		PlatformManager
				.getInstance(mContext)
				.getMessageListenerManager()
				.addReceiverListener(7,
						ChildMessageView.this);
	}

	/**
	 * Checks the shared list directly, not messageMap, so it stays accurate even when the pages
	 * have not been rebuilt yet.
	 */
	public boolean isEmpty() {
		List<Map<String, List<WeMessage>>> list = PlatformManager
				.getInstance(mContext).getInterceptManager().getMessageList();
		return list.size() == 0;
	}

	@Override
	public void loadingPageData() {
	}

	@Override
	public void destroy() {
	}

	/**
	 * Code 0 deletes a message, code 1 adds one and returns to page 1, and code 2 only re-checks
	 * the mute state of the playing conversation. Codes 0, 1 and any other value fall through to
	 * the page notice and a full reload, but code 2 returns early without reloading.
	 */
	@Override
	public void onReceive(WeMessage wMessage, int code) {
		switch (code) {
		case 0:
			deleteRefresh(wMessage);
			break;
		case 1:
			addRefresh(wMessage);
			currentMessagePageNum = 1;
			break;
		case 2:
			if (!isEmpty()) {
				mMessageListAdapter.notifyDataSetChanged();
				onWechatMuteRefresh();
			}
			return;
		}
		if (mContext instanceof MainActivity) {
			((MainActivity) mContext).sendToPage(1, 227,
					null);
		}

		updateMessageListView();
		// Rows exist again after an add, so the empty-page card is dismissed; showing it is left
		// to cargoLimit.
		if (mMessageViewCallback != null && mMessageListAdapter != null
				&& mMessageListAdapter.getCount() > 0) {
			mMessageViewCallback.dismissPageCard();
		}

		// Only a new message scrolls to the top, where addRefresh has just placed its
		// conversation.
		if (code == 1 && this.mListView != null) {
			this.mListView.smoothScrollToPosition(0);
		}
	}

	@Override
	public void onMute(boolean isMute) {
		// Turning mute on stores the flag, releases audio focus, empties the broadcast queue,
		// tells the car side to stop PCM playback, stops the current broadcast and redraws the
		// rows so no row keeps a playing animation. Turning mute off only stores the flag.
		if (isMute) {
			MyPreferenceManager.getInstance(mContext)
					.setHintVoiceMode(isMute);

			AudioManager audioM = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
			audioM.abandonAudioFocus(AitalkManager.getInstance(mContext).mAudioFocusChangeListener);
			
			VoiceBroadcast.getInstance(mContext).clearMessageQueue();
			PCMManager.getInstance(mContext).notifyCarStopPlayPCM(2);
			VoiceBroadcast.getInstance(mContext).stop();
			VoiceBroadcast.getInstance(mContext).clearPlayingSid();
			mMessageListAdapter.onStatus();
		} else {
			MyPreferenceManager.getInstance(mContext).setHintVoiceMode(isMute);
		}

	}

	/**
	 * Removes platform 0 conversations from the shared list and reloads from page 1.
	 */
	public void clearWechatMessage() {
		AppUtils.writeTxtToFile("wechat_link_log", "clearWechatMessage");
		clearCache(0);
		currentMessagePageNum = 1;
		updateMessageListView();
	}

	/**
	 * Only platform id 0 does anything. It removes each group whose key is empty or starts with
	 * "@", then saves the list back.
	 */
	public void clearCache(int platformId) {
		switch (platformId) {
		case 0:
			List<Map<String, List<WeMessage>>> adapterList = PlatformManager
					.getInstance(mContext).getInterceptManager()
					.getMessageList();
			Iterator<Map<String, List<WeMessage>>> iterator = adapterList
					.iterator();
			while (iterator.hasNext()) {
				Map<String, List<WeMessage>> groups = iterator.next();
				// Removing through the outer iterator inside this loop depends on each group map
				// holding one key; a second removal for the same group would throw
				// IllegalStateException.
				for (Map.Entry<String, List<WeMessage>> entry : groups
						.entrySet()) {
					String key = entry.getKey();
					if (TextUtils.isEmpty(key)) {
						iterator.remove();
					} else {
						if (key.startsWith("@"))
							iterator.remove();
					}
				}
			}

			AppUtils.writeTxtToFile("wechat_link_log", "clearCache result: "
					+ adapterList);
			PlatformManager.getInstance(mContext).getInterceptManager()
					.saveMessageList(adapterList);
			break;
		default:
			break;
		}
	}

	/**
	 * Child views of one row, looked up once in createWechatView and kept as the row view's tag so
	 * recycled rows skip findViewById.
	 */
	class WechatViewHolder {
		LinearLayout messageTTS;
		Button messageDel;
		CircularImageV2 messageAvatar;
		TextView messageUserName;
		RelativeLayout messageFocus;
		ImageView messageStatus;
		ImageView messageType;
		TextView messageCounter;
		Button messageReply;
		TextView messageDate;
		ImageView messageGroupLoc;
	}

	/**
	 * Deletes one message from the database and from its conversation in the shared list, then
	 * saves the list. A failed database delete is only logged and the list is still changed. The
	 * conversation row stays even when its last message is removed.
	 */
	public void deleteRefresh(WeMessage wMessage) {
		if (wMessage == null)
			return;

		String sourceId = wMessage.getSourceId();

		boolean delete = DatabaseManager.getInstance(mContext)
				.getWeMessageDB().delete(wMessage);
		if (!delete) {
			AppUtils.writeTxtToFile("wechat_link_log", "deleteRefresh database delete failure");
		}


			List<Map<String, List<WeMessage>>> adapterList = PlatformManager
					.getInstance(mContext).getInterceptManager()
					.getMessageList();
			AppUtils.writeTxtToFile("wechat_link_log", "deleteRefresh " + wMessage
					+ " | list=" + adapterList);
			Iterator<Map<String, List<WeMessage>>> iterator = adapterList
					.iterator();
			while (iterator.hasNext()) {
				Map<String, List<WeMessage>> group = iterator.next();
				for (Map.Entry<String, List<WeMessage>> entry : group.entrySet()) {
					String key = entry.getKey();
					if (TextUtils.equals(key, sourceId)) {
						List<WeMessage> children = entry.getValue();
						// An empty or missing message list has nothing to delete for this key.
						if (children == null || children.size() <= 0) {
							continue;
						}

						Iterator<WeMessage> childItero = children.iterator();
						while (childItero.hasNext()) {
							WeMessage next = childItero.next();
							String deleteId = next.getId();
							String currentId = wMessage.getId();
							
							AppUtils.writeTxtToFile("wechat_link_log", "deleteRefresh list item: " + next);
							// Messages are matched by id, not by object identity.
							if (TextUtils.equals(deleteId, currentId)) {
								AppUtils.writeTxtToFile(
										"wechat_link_log", "deleteRefresh Delete A Message In ListView: "
												+ wMessage.toString());
								childItero.remove();
								// Only the first message with a matching id is removed.
								break;
							}
						}
					}

				}
			}

			PlatformManager.getInstance(mContext).getInterceptManager()
					.saveMessageList(adapterList);
		
	}

	/**
	 * Adds a message to the shared list and moves its conversation to the front. Example: with [A,
	 * B, C], a message for C gives [C, A, B], and a message for an unknown D gives [D, C, A, B].
	 */
	public void addRefresh(WeMessage wMessage) {
		if (wMessage == null)
			return;

		String sourceId = wMessage.getSourceId();
			List<Map<String, List<WeMessage>>> adapterList = PlatformManager
					.getInstance(mContext).getInterceptManager()
					.getMessageList();
			
			AppUtils.writeTxtToFile("wechat_link_log", "addRefresh msg="+wMessage+" | list=" + adapterList);
			
			// A content type 0 placeholder always inserts a new empty group at the front without
			// looking for an existing group with the same key.
			if (wMessage.getContentType() == 0) {
				Map<String, List<WeMessage>> newGroup = new HashMap<String, List<WeMessage>>();
				List<WeMessage> arrays = new ArrayList<WeMessage>();
				newGroup.put(sourceId, arrays);
				adapterList.add(0, newGroup);
			} else {
				Iterator<Map<String, List<WeMessage>>> iterator = adapterList
						.iterator();

				Map<String, List<WeMessage>> tempGroup = null;
				while (iterator.hasNext()) {
					Map<String, List<WeMessage>> group = iterator.next();
					
					AppUtils.writeTxtToFile("wechat_link_log", "addRefresh group=" + group);
					for (Map.Entry<String, List<WeMessage>> entry : group
							.entrySet()) {
						String key = entry.getKey();
						AppUtils.writeTxtToFile("wechat_link_log", "addRefresh group key=" + key);
						// Every group whose key matches gets the message and is removed; tempGroup
						// keeps the last of them, which is put back at index 0 below.
						if (TextUtils.equals(sourceId, key)) {
							List<WeMessage> array = entry.getValue();
							array.add(wMessage);
							tempGroup = group;
							iterator.remove();
						}
					}

				}
				if (tempGroup != null) {
					AppUtils.writeTxtToFile("wechat_link_log", "addRefresh tempGroup=" + tempGroup);
					adapterList.add(0, tempGroup);
				} else {
					AppUtils.writeTxtToFile("wechat_link_log", "addRefresh newGroup=");
					Map<String, List<WeMessage>> newGroup = new HashMap<String, List<WeMessage>>();
					List<WeMessage> arrays = new ArrayList<WeMessage>();
					arrays.add(wMessage);
					newGroup.put(sourceId, arrays);
					adapterList.add(0, newGroup);
				}
				// The list is saved here only; the placeholder branch above changes it without
				// saving.
				PlatformManager.getInstance(mContext).getInterceptManager()
						.saveMessageList(adapterList);
			}
		
	}

	/**
	 * Binds one page of conversation groups to rows. As a VoiceBroadcast callback it redraws every
	 * row whenever the broadcast state changes, so the playing animation follows the current
	 * conversation.
	 */
	public class MessageListAdapter extends BaseAdapter implements
			VoiceBroadcast.BroadcastCallback {
		private Context mContext = null;
		private List<Map<String, List<WeMessage>>> mMessageList = null;
		/**
		 * Shows hour and minute, two spaces, then month and day.
		 */
		private SimpleDateFormat format = new SimpleDateFormat("HH:mm  MM/dd");
		private MessageViewCallback mMessageViewCallback = null;

		public MessageListAdapter(Context context,
				MessageViewCallback callback) {

			mContext = context;
			mMessageViewCallback = callback;
			VoiceBroadcast.getInstance(mContext).addBroadcastCallback(this);
		}

		public MessageListAdapter(Context context) {
			this(context, null);
		}

		public void setMessageList(List<Map<String, List<WeMessage>>> messageList) {
			mMessageList = messageList;
		}

		public List<Map<String, List<WeMessage>>> getMessageList() {
			return mMessageList;
		}

		@Override
		public int getCount() {
			return mMessageList == null ? 0 : mMessageList.size();
		}

		@Override
		public Map<String, List<WeMessage>> getItem(int position) {
			// A position past the end is clamped to the last item, so this expects a non-null list
			// with at least one entry.
			if (position >= mMessageList.size()) {
				return mMessageList.get(mMessageList.size() - 1);
			} else {
				return mMessageList.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled convertView keeps its holder tag, so only binding runs for it; binding always
		 * runs, so every field must be set again for each position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, List<WeMessage>> messageGroup = (Map<String, List<WeMessage>>) getItem(position);

			View rtnView = null;

			if (convertView == null) {
				rtnView = createWechatView(position, parent);
			} else {
				rtnView = convertView;
			}

			bindWechatView(position, rtnView, messageGroup);

			return rtnView;
		}

		/**
		 * The four action views share wechatClickListener, which reads the conversation from each
		 * view's tag, set in bindWechatView.
		 */
		private View createWechatView(int position, ViewGroup parents) {
			WechatViewHolder holder = new WechatViewHolder();
			View v = LayoutInflater.from(mContext).inflate(
					R.layout.item_msg_wx_list, parents, false);
			holder.messageCounter = (TextView) v
					.findViewById(R.id.content_item_message);
			holder.messageDel = (Button) v.findViewById(R.id.action_message_delete);
			holder.messageAvatar = (CircularImageV2) v.findViewById(R.id.action_message_avatar);
			holder.messageUserName = (TextView) v
					.findViewById(R.id.title_item_message);
			holder.messageFocus = (RelativeLayout) v
					.findViewById(R.id.action_message_tts_focus);
			holder.messageStatus = (ImageView) v.findViewById(R.id.message_tts_status);
			holder.messageReply = (Button) v.findViewById(R.id.action_message_reply);
			holder.messageType = (ImageView) v
					.findViewById(R.id.messasge_type);
			holder.messageDate = (TextView) v
					.findViewById(R.id.message_content_date);
			holder.messageGroupLoc = (ImageView) v.findViewById(R.id.action_group_location);
			holder.messageReply.setOnClickListener(wechatClickListener);
			holder.messageFocus.setOnClickListener(wechatClickListener);
			holder.messageDel.setOnClickListener(wechatClickListener);
			holder.messageGroupLoc.setOnClickListener(wechatClickListener);
			v.setTag(holder);
			return v;
		}

		/**
		 * The row's conversation key is the group's first key, and the shown message is the last
		 * item of its list, which is the newest because addRefresh appends.
		 */
		private void bindWechatView(int position, View convertView,
				Map<String, List<WeMessage>> groups) {
			WechatViewHolder holder = (WechatViewHolder) convertView.getTag();
			WeMessage weMessage;
			String sourceId = groups.keySet().iterator().next();
			List<WeMessage> children = groups.get(sourceId);
			int size = children.size();
			if (size > 0) {
				weMessage = children.get(size - 1);
			} else {
				weMessage = null;
			}

			WebWXPlatform webWXPlatform = PlatformManager.getInstance(mContext)
					.getWebWXPlatform();
			ContactInfo friend = webWXPlatform
					.getUserInfoByUserName(sourceId);
			// 内存中找不到联系人时从数据库中查找
			if (friend == null) {
				WXContactDB wxContactDB = DatabaseManager.getInstance(mContext)
						.getWXContactDB();
				friend = wxContactDB.getByUsername(sourceId);
			}

			// 处理群导航还是群响应的按钮显示控制
			int groupLocVisible = View.INVISIBLE;
			String groupId = sourceId;
			// The group navigation button shows only for keys starting with "@@" whose member map
			// contains the logged-in user's name. Otherwise it stays INVISIBLE, which keeps its
			// space in the row layout.
			if (!TextUtils.isEmpty(groupId) && groupId.startsWith("@@")
					&& friend != null) {
				HashMap<String, MemberBean> memberMaps = friend
						.getMemberMaps();
				ContactInfo userInfo = webWXPlatform.getUserInfo();
				String selfUserName = userInfo == null ? "" : userInfo
						.getUserName();
				if (memberMaps != null && memberMaps.size() > 0) {
					MemberBean memberBean = memberMaps.get(selfUserName);
					if (memberBean != null) {
						groupLocVisible = View.VISIBLE;
									
					}
				}

			}

			holder.messageGroupLoc.setVisibility(groupLocVisible);
			
			String nickName = friend == null ? "" : friend.getNickName();
			// The nickname is cut to at most 20 bytes; if the cut result is empty, the full
			// nickname is shown instead.
			nickName = StringUtil
					.subStringByBytes(nickName, 20);

			if (!TextUtils.isEmpty(nickName)) {
				holder.messageUserName.setText(nickName);
			} else {
				holder.messageUserName
						.setText(friend == null ? ""
								: (friend.getNickName() == null ? "" : friend
										.getNickName()));
			}

			String messageCount = size <= 0 ? "0条未读消息" : size + "条未读消息";
			// The suffix after the number is five characters long, so cutting it off leaves just
			// the digits to colour. A size of 12 gives "12", and the blue span covers those two
			// characters.
			String rendering = messageCount.substring(0, messageCount.length()
					- 5);
			SpannableString ss = new SpannableString(messageCount);
			ForegroundColorSpan foreground = new ForegroundColorSpan(
					Color.parseColor("#4476F3"));
			ss.setSpan(foreground, 0, rendering.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.messageCounter.setText(ss);

			
			// The time shown is the newest message's creation time, or else the contact's stored
			// timestamp when it is above 0, and otherwise the current time.
			long createdTime = System.currentTimeMillis();
			
			if(weMessage != null){
				createdTime = weMessage.getCreatedTime();
			}else{
				//如果对话列表中没有消息，则去数据库中获取时间戳
				long timestamp = DatabaseManager.getInstance(mContext).getWXContactDB().getTimestampByUsername(sourceId);
				if(timestamp > 0){
					createdTime = timestamp;
				}
			}
			String formatTime = format.format(new Date(createdTime));
			holder.messageDate.setText(formatTime);
			holder.messageAvatar.setDefaultImageResId(R.drawable.iv_user_login);
			if (friend != null) {
				holder.messageAvatar.setImageUrl(friend.getHeadImgUrl());
			}
			holder.messageType.setBackground(mContext.getResources().getDrawable(R.drawable.icon_wechat));
			holder.messageReply.setTag(groups);
			holder.messageFocus.setTag(groups);
			holder.messageDel.setTag(groups);
			holder.messageGroupLoc.setTag(groups);

			// TTS 状态绘制
			holder.messageStatus.setBackground(mContext.getResources().getDrawable(
					R.drawable.broadcast3st));
			if(VoiceBroadcast.getInstance(mContext).isTTsStopped()){
				AnimationDrawable animationDrawable = (AnimationDrawable) holder.messageStatus
						.getDrawable();
				if (animationDrawable != null)
					animationDrawable.stop();
			}
			if (VoiceBroadcast.getInstance(mContext).isTTsStarted()) {
				if (VoiceBroadcast.getInstance(mContext).isPlayingSourceId(
						sourceId)) {
					AnimationDrawable animationDrawable = (AnimationDrawable) (mContext
							.getResources()
							.getDrawable(R.drawable.audio_broadcast_frame));
					holder.messageStatus.setBackground(animationDrawable);
					animationDrawable.start();
				}
			}

		}
		/**
		 * Reply goes through checks in order: network (dialog 2), the connected car screen being
		 * in the foreground, login on platform 0 and an active phone call. Only after all of them
		 * does it open the sender dialog for the contact. The contact is looked up in memory only,
		 * and dialog 21 is shown when it is missing.
		 */
		private void actionMessageSend(Map<String, List<WeMessage>> group) {
			if (!CommonUtil.isNetworkAvailable(mContext)) {
				PopDialogManager.getInstance(mContext).addDialogID(
						2);
			} else if (Configs.isConnectCar
					&& !((MainActivity) mContext).isCarLifeForeground()) {
				((MainActivity) mContext)
						.showAlert(R.string.message_send_unavailable);
			} else {
				boolean logined = PlatformManager
						.getInstance(mContext).isLogin(
								0);
				if (logined == false) {
					((MainActivity) mContext).showAlert("请先登录微信");
					return;
				}
				if (CommonUtil.isTelPhoneState(mContext)) {
					AOAToast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.welink_mix_telphone_str),
							2000).show();
					return;
				}
				Iterator<String> iterator = group.keySet().iterator();
				String sourceId = iterator.next();
				ContactInfo contact = PlatformManager.getInstance(mContext)
						.getWebWXPlatform().getUserInfoByUserName(sourceId);
				if (contact == null) {
					PopDialogManager.getInstance(mContext).addDialogID(
							21);
				} else {
					SenderDialog.getInstance(mContext)
							.showFullScreenWithPremission(contact);
				}
			}
		}
		/**
		 * Time of the last accepted broadcast tap; starting at -1 lets the first tap pass.
		 */
		private long mLastClickTimestamp = -1;
		/**
		 * Reading a conversation aloud is refused, each with its own toast, while navigation audio
		 * plays or Configs.navi_Brocast is set, or when isRvcState, isLocalVRState or
		 * isTelphoneState is set, checked in that order. A tap on the conversation already playing
		 * does nothing.
		 */
		private void actionMessageBroadcast(Map<String, List<WeMessage>> group) {
			boolean naviPlaying = AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER
					.checkNaviPlaying();
			if(naviPlaying||Configs.navi_Brocast){
				AOAToast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.welink_mix_navi_str), 2000)
						.show();
			} else if (Configs.isRvcState) {
				AOAToast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.welink_mix_rvc_str), 2000)
						.show();
			} else if (Configs.isLocalVRState) {
				AOAToast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.welink_mix_local_vr_str),
						2000).show();
			} else if (Configs.isTelphoneState) {
				AOAToast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.welink_mix_telphone_str),
						2000).show();
			} else {
				final long now = System.currentTimeMillis();
				// 400毫秒内的重复点击不处理
				if (now - mLastClickTimestamp > 400) {
					mLastClickTimestamp = now;
					Iterator<String> iterator = group.keySet().iterator();
					clickSourceId = iterator.next();
					boolean playingSourceId = VoiceBroadcast.getInstance(
							mContext).isPlayingSourceId(clickSourceId);
					if (!playingSourceId) {
						List<WeMessage> playList = group.get(clickSourceId);
						// With no messages, a spoken "no voice message" prompt plays only if the
						// voice assistant, a pending audio request of type 2 and other chat
						// playback are all idle; otherwise nothing is said.
						if (playList == null || playList.isEmpty()) {
							boolean wxSendReq = VoiceSourceRequestManager
									.getInstance(mContext).checkAudioReqState(
											2);
							if (!AitalkManager.getInstance(mContext)
									.isPlaying()
									&& !wxSendReq
									&& !AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER
											.checkWxPlaying()) {
								Configs.isNoWxMessagePlaying = true;
								AitalkManager.getInstance(mContext).play(
										"当前无语音消息", 2);
							}
						} else {
							// breakIn receives the conversation's whole message list, in stored
							// order.
							VoiceBroadcast.getInstance(mContext).breakIn(
									playList);
						}
					}
				}

			}
		}

		@Override
		public void onStatus() {
			this.notifyDataSetChanged();
		}

		/**
		 * A conversation with messages asks for confirmation first; an empty one is removed right
		 * away and the pages reloaded.
		 */
		private void actionMessageDelete(Map<String, List<WeMessage>> contentGroup) {
			Iterator<String> iterator = contentGroup.keySet().iterator();
			String deleteGroupId = iterator.next();
			if(!TextUtils.isEmpty(deleteGroupId)){
				List<WeMessage> messages = contentGroup.get(deleteGroupId);
				if(messages != null && messages.size() > 0){
					actionMessageDeleteWithTips(contentGroup);
				}else{
					actionMessageGroupDeleteFinal(contentGroup);
					updateMessageListView();
				}
			} 
		}

		/**
		 * The group is captured for the dialog callback, so the delete runs later, only if the
		 * user confirms; cancel leaves everything unchanged.
		 */
		private void actionMessageDeleteWithTips(final Map<String, List<WeMessage>> contentGroup) {
			// 弹框提示删除会话
			PopDialogManager.getInstance(mContext).setMessageDeleteCallback(
					new MsgDeleteCallback() {

						@Override
						public void delete() {
							actionMessageGroupDeleteFinal(contentGroup);
							updateMessageListView();
						}

						@Override
						public void cancel() {
						}
					});
			PopDialogManager.getInstance(mContext).addDialogID(
					38);
		}

		// 删除一条会话记录，不再提示
		private void actionMessageGroupDeleteFinal(
				Map<String, List<WeMessage>> deleteGroup) {
			// Removes a whole conversation: it stops the broadcast if this conversation is
			// playing, drops it from the TTS queue, deletes its messages and its contact row from
			// the database, then removes it from the shared list and saves. Playback is stopped
			// before the data goes so nothing keeps reading a removed conversation.
			String deleteGroupId = deleteGroup.keySet().iterator().next();
			if (!TextUtils.isEmpty(deleteGroupId)) {
					List<Map<String, List<WeMessage>>> adapterList = PlatformManager
							.getInstance(mContext).getInterceptManager()
							.getMessageList();
					Iterator<Map<String, List<WeMessage>>> iterator = adapterList
							.iterator();
					while (iterator.hasNext()) {
						Map<String, List<WeMessage>> currentGroup = iterator
								.next();
						for (Map.Entry<String, List<WeMessage>> entry : currentGroup
								.entrySet()) {
							String currentGroupId = entry.getKey();
							if (TextUtils.equals(deleteGroupId, currentGroupId)) {
								// 停止播放当前正在播放的
								boolean playingSid = VoiceBroadcast
										.getInstance(mContext)
										.isPlayingSourceId(deleteGroupId);
								if (playingSid) {
									VoiceBroadcast.getInstance(mContext).stop();
									VoiceBroadcast.getInstance(mContext)
											.resetBroadcastingFlag();
								}
								// 从TTS播放队列中删除
								VoiceBroadcast.getInstance(mContext)
										.deleteMessage(deleteGroupId);

								// 先删除数据库
								List<WeMessage> valueList = entry.getValue();
								if(valueList != null && valueList.size() > 0){
									AppUtils.writeTxtToFile("**********WechatMsg**********database delete failure : " + deleteGroupId + "(" + valueList.size() + "条)");
									WeMessageDB database = DatabaseManager.getInstance(mContext).getWeMessageDB();
									database.delete(valueList);
								}
								
								// 从联系人表中删除该会话
								WXContactDB wxContactDB = DatabaseManager.getInstance(
										mContext).getWXContactDB();
								wxContactDB.delete(deleteGroupId);
								iterator.remove();
								PlatformManager
										.getInstance(mContext)
										.getInterceptManager()
										.saveMessageList(adapterList);
								// This break leaves only the entry loop; the outer loop keeps
								// scanning the remaining groups.
								break;
							}
						}
					}

				AudioManager audioM = (AudioManager) mContext
						.getSystemService(Context.AUDIO_SERVICE);
				audioM.abandonAudioFocus(AitalkManager.getInstance(mContext).mAudioFocusChangeListener);
				
				// messageList is the outer view's list from the last cargoLimit call, so this
				// check sees the list as it stood at that reload.
				if (messageList.size() <= 0) {
					mMessageViewCallback.showPageCard();
				}

				if (mContext instanceof MainActivity) {
					((MainActivity) mContext).sendToPage(
							1, 227, null);
				}
			}
		}

		/**
		 * One listener for all row buttons. The conversation comes from the view tag, so a view
		 * clicked before being bound, or one with an empty group, is ignored.
		 */
		View.OnClickListener wechatClickListener = new View.OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				Map<String, List<WeMessage>> group = (Map<String, List<WeMessage>>) v
						.getTag();
				if (group == null || group.size() == 0)
					return;
				switch (v.getId()) {
				case R.id.action_message_reply:
					StatisticsManager.onEvent_View_OnClick(mContext,
							"Launcher_Message_Return");// 回复
					actionMessageSend(group);
					break;
				case R.id.action_message_tts_focus:
					actionMessageBroadcast(group);
					break;
				case R.id.action_message_delete:
					StatisticsManager.onEvent_View_OnClick(mContext,
							"Launcher_Message_Delete");// 删除
					actionMessageDelete(group);
					break;
				// Group navigation compares the tapped group with the group currently being
				// navigated for. With no navigation running, or with the same group, dialog 40 is
				// shown; a different group gets dialog 41. The tapped group is handed to
				// PopDialogManager first so the dialog can name it.
				case R.id.action_group_location:
					String groupNewContactInfoId = null;
					String groupId = group.keySet().iterator().next();
					// 当点击了微信群发导航图标时， 当前微信群信息
					ContactInfo groupNewContactInfo = PlatformManager
							.getInstance(mContext).getWebWXPlatform()
							.getUserInfoByUserName(groupId);
					if (groupNewContactInfo != null) {
						groupNewContactInfoId = groupNewContactInfo
								.getUserName();
						AppUtils.writeTxtToFile("**********Wechat**********start navi contactInfo ="
								+ groupNewContactInfo.getNickName());
					}

					// 正在进行微信群发导航的群
					ContactInfo groupNavContactInfo = OutCallNaviManager
							.getWxGroupNaviContactInfo();
					// 用于提示
					PopDialogManager.getInstance(mContext)
							.setGroupNaviContactInfo(groupNewContactInfo);
					if (groupNavContactInfo == null) {
						PopDialogManager.getInstance(mContext).addDialogID(
								40);
						return;
					}

					if (!TextUtils.equals(groupNavContactInfo.getUserName(),
							groupNewContactInfoId)) {
						PopDialogManager.getInstance(mContext).addDialogID(
								41);
					} else {
						PopDialogManager.getInstance(mContext).addDialogID(
								40);
					}

					break;
				}
			}
		};

	}

	/**
	 * Handles only this view's page arrows; row buttons use wechatClickListener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_up_page:
			upPage();
			break;
		case R.id.iv_next_page:
			nextPage();
			break;
		default:
			break;
		}

	}

	// 上一页
	private void upPage() {
		// Stops at page 1; the arrow is also disabled there by setNextUpEnable.
		if (currentMessagePageNum - 1 == 0) {
			return;
		}
		currentMessagePageNum--;
		updateMessageListView2();
	}

	// 下一页
	private void nextPage() {
		// Stops at the last page, so currentMessagePageNum never passes totalMessagePageNum.
		if (currentMessagePageNum < totalMessagePageNum) {
			currentMessagePageNum++;
			updateMessageListView2();
		}

	}

	/**
	 * Lets the host show a placeholder card when the list is empty and hide it once rows exist.
	 */
	public interface MessageViewCallback {
		public void dismissPageCard();

		public void showPageCard();
	}

	/**
	 * Re-checks whether the conversation being broadcast was just muted. The stored flag for its
	 * key is the old state, and the contact's current mute state is then stored. Playback stops
	 * only when the state goes from unmuted to muted: stored false and now muted stops it, while
	 * stored true does not.
	 */
	public void onWechatMuteRefresh() {
		String sourceId = VoiceBroadcast.getInstance(mContext).getmPlayingSid();
		boolean isMuted = MyPreferenceManager.getInstance(mContext)
				.getBoolean(sourceId, false);
		ContactInfo friend = PlatformManager.getInstance(mContext)
				.getUserInfoByUserName(sourceId);
		if (friend != null) {
			MyPreferenceManager.getInstance(mContext).commitBoolean(sourceId,
					friend.isMuted());
			
			AppUtils.writeTxtToFile("friend.isMuted():"+friend.isMuted());
			if (!isMuted && friend.isMuted()) {
				AudioManager audioM = (AudioManager) mContext
						.getSystemService(Context.AUDIO_SERVICE);
				audioM.abandonAudioFocus(AitalkManager.getInstance(mContext).mAudioFocusChangeListener);
				VoiceBroadcast.getInstance(mContext).stop();
				VoiceBroadcast.getInstance(mContext).clearPlayingSid();
				mMessageListAdapter.onStatus();
			}
		}
	}

	/**
	 * Set on PopDialogManager by actionMessageDeleteWithTips; delete() runs when the user confirms
	 * the delete dialog and cancel() when they decline.
	 */
	public interface MsgDeleteCallback {
		public void delete();

		public void cancel();
	}
}
