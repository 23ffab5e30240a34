/*
 * Turns one recognized speech result (an intention, an intent and named semantic slots) into a
 * spoken reply plus an optional action payload. Each reply goes out through
 * SoundRecordManager.playSceneData, which takes the text or Dialogue, a PlayData payload or null,
 * and a type number. dealIntention is the entry point. isSupportCommandsState checks the intention
 * against the current scene; a rejected one goes to dealNotSupportCommand, which re-prompts or
 * gives up. Otherwise dealAllCommand hands it to one parse method per domain. Map, radio, phone
 * and chat searches run asynchronously and store their results in this singleton's list fields;
 * the select, confirm and page-title methods later read those lists by position.
 */
package com.ellaza.meldeza.launcher.view.aitalkpage.service;

import android.Manifest;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fgfda.android.launcher.R;
import com.ellaza.android.aitalk.AiuiResultAdapter;
import com.ellaza.android.aitalk.SpeechResult;
import com.ellaza.android.aitalk.bean.AiuiSemanticBean;
import com.ellaza.android.model.OnProviderListener;
import com.ellaza.android.model.ProviderResult;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.GlobalConfig;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.bean.WechatSearchBean;
import com.ellaza.meldeza.launcher.manager.XPermissionManager;
import com.ellaza.meldeza.launcher.provider.SearchProvider;
import com.ellaza.meldeza.launcher.util.AppUtils;
import com.ellaza.meldeza.launcher.util.CommonUtil;
import com.ellaza.meldeza.launcher.util.OutRecordingManager;
import com.ellaza.meldeza.launcher.util.Utils;
import com.ellaza.meldeza.launcher.view.aitalkpage.WmAitalkManager;
import com.ellaza.meldeza.launcher.view.aitalkpage.base.Dialogue;
import com.ellaza.meldeza.launcher.view.aitalkpage.model.DriveResult;
import com.ellaza.meldeza.launcher.view.aitalkpage.model.PhoneContact;
import com.ellaza.meldeza.launcher.view.aitalkpage.model.PlayData;
import com.ellaza.meldeza.launcher.view.aitalkpage.model.Poi;
import com.ellaza.meldeza.launcher.view.message.PlatformManager;
import com.ellaza.meldeza.launcher.view.navi.bean.City;
import com.ellaza.meldeza.launcher.view.navi.bean.DistrictSwap;
import com.ellaza.meldeza.launcher.view.navi.bean.PoiObj;
import com.ellaza.meldeza.launcher.view.navi.bean.SearchResult;
import com.ellaza.meldeza.launcher.view.navi.controler.OutCallNaviManager;
import com.ellaza.meldeza.launcher.view.navi.controler.UserMsg;
import com.ellaza.meldeza.launcher.view.navi.search.ISearchListener;
import com.ellaza.meldeza.launcher.view.navi.search.SearchParamBean;
import com.ellaza.meldeza.launcher.view.qplaypage.QPlayUtil;
import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.xima.bean.XiMaMusicAlbumInfo;
import com.meldeza.welink.music.xima.bean.XiMaMusicInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton holding both the per-request parsing logic and the result lists that
 * follow-up commands ("the second one", "confirm") index into, so a search and its later selection
 * must go through the same instance.
 */
public class AitalkParseData {
	/**
	 * Lazily created by getInstence and never replaced afterwards.
	 */
	private static AitalkParseData aitalkParseData;
	/**
	 * Reassigned on every dealIntention call; the other public entry points (parsePhoneBookData's
	 * permission check, wechatSearchResult, the paging methods) use this field, so dealIntention
	 * must have run at least once before them.
	 */
	private SoundRecordManager soundRecordManager;
	/**
	 * Map search results. getPoi's callback appends to it, and dealNaviScene, dealInstructiontoYes
	 * (index 0), dealInstructiontoSelect (spoken number minus one) and the page-title setters read
	 * it.
	 */
	private List<Poi> vPois = null;
	/**
	 * Phone matches. Set by parsePhoneBookData from a name lookup, or replaced by a one-element
	 * list when a number is dialed directly; dealInstructiontoSelect indexes into it.
	 */
	private List<PhoneContact> contacts = null;
	/**
	 * Type and keyword of the last map search, kept so the getPoi callback can repeat the same
	 * search restricted to a city.
	 */
	private String searcType, searcName;
	/**
	 * Topic key for the next map search. getSearchType sets it from the "endLoc.topic" slot;
	 * parseCar and parseGasStation set it directly, and parseSmapData maps it to a search type.
	 */
	private String searchName = "";
	/**
	 * Receiver name taken from the chat slots; searchWxPeople passes it to the contact search.
	 */
	private String sogouName;
	/**
	 * Radio search results, rebuilt on every getFMData response; its order matches
	 * QPlayUtil.xiMaVoiceCopy because both are filled in the same loop.
	 */
	private List<XiMaMusicAlbumInfo> xiMaMusicZhuanJiInfoList;
	/**
	 * Replaced on every wechatSearchResult with the platform's contacts map, keyed by user name,
	 * and used to turn search hits into ContactInfo objects.
	 */
	private HashMap<String, ContactInfo> map_wechat_contacts = new HashMap<String, ContactInfo>();
	/**
	 * Chat contacts matched by the last search, in the search result's order; selection and
	 * confirmation read it by position.
	 */
	private List<ContactInfo> wechat_contacts = new ArrayList<ContactInfo>();
	/**
	 * Provider of the most recent radio request, kept so releasProvider can cancel it.
	 */
	private SearchProvider provider;
	/**
	 * Only assigned when the "endLoc.ori_loc" slot is present, so without that slot it still holds
	 * the destination from an earlier request.
	 */
	private String navName;// 导航目的地

	private AitalkParseData() {
	}

	/**
	 * Double-checked creation: the outer check skips the lock once the instance exists, and the
	 * inner check stops two threads that both passed the outer check from each creating one.
	 */
	public static AitalkParseData getInstence() {
		if (aitalkParseData == null) {
			synchronized (AitalkParseData.class) {
				if (aitalkParseData == null) {
					aitalkParseData = new AitalkParseData();
				}
			}
		}

		return aitalkParseData;
	}

	/**
	 * 听不懂
	 */
	public void noSupportIndex() {
		// Null check because the field is only set inside dealIntention; before the first call
		// this reply is silently skipped. It plays a random phrase from the not-supported list
		// with type 24.
		if (soundRecordManager != null) {
			soundRecordManager.playSceneData(
					AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NOSUPPORT), null, 24);
		}
	}

	/**
	 * 处理 intention
	 *
	 * @param context
	 * @param sougouBean
	 */
	public void dealIntention(Context context, SpeechResult<AiuiSemanticBean> sougouBean) {
		// Refreshed on every request so every handler below uses the manager's current instance.
		soundRecordManager = SoundRecordManager.getSoundRecordManager();
		// An empty intention means the recognizer found no skill, so the reply is the generic
		// not-understood phrase.
		if (TextUtils.isEmpty(sougouBean.getIntention())) {
			noSupportIndex();
		} else if (sougouBean.getIntention().equals("OS1195258364.INSTRUCTION")
				&& "EXIT".equals(sougouBean.getIntent())) {
			// Exit is handled before the scene check, so "exit" works even in scenes that reject
			// every other instruction.
			soundRecordManager.playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_EXITAITALK),
					null, 28);
		} else {
			// Only intentions allowed in the current scene reach the dispatcher; the rest get a
			// scene-specific re-prompt.
			if (!isSupportCommandsState(sougouBean)) {
				dealNotSupportCommand(context);
			} else {
				dealAllCommand(context, sougouBean);
			}
		}
	}

	/**
	 * 判断当前场景下是否支持该指令
	 *
	 * @param sougouBean
	 * @return
	 */
	private boolean isSupportCommandsState(SpeechResult sougouBean) {
		// Starts as true, so any scene not listed in the switches below accepts every command.
		boolean dealOK = true;
		Log.e("message",
				"isSupportCommandsState: intention:" + sougouBean.getIntention() + ",currentScene:" + soundRecordManager.getCurScene());
		switch (sougouBean.getIntention()) {
			case "OS1195258364.INSTRUCTION":
				// For the INSTRUCTION intention the scene decides which intents pass. Example: in
				// scene 3 a "CONFIRM" is rejected because only CANCEL, SELECT, PREPAGE and
				// NEXTPAGE are listed there, while scene 2 accepts it.
				switch (soundRecordManager.getCurScene()) {
					case 2:
					case 8:
					case 9:
					case 13:
					case 16:
						if ("CANCEL".equals(sougouBean.getIntent()) || "CONFIRM".equals(sougouBean.getIntent())) {
							dealOK = true;
						} else {
							dealOK = false;
						}
						break;
					case 3:
					case 6:
					case 11:
					case 17:
					case 33:
						if ("CANCEL".equals(sougouBean.getIntent()) || "SELECT".equals(sougouBean.getIntent())
								|| "PREPAGE".equals(sougouBean.getIntent()) || "NEXTPAGE".equals(sougouBean.getIntent())) {
							dealOK = true;
						} else {
							dealOK = false;
						}
						break;
					case 15:
						if ("CANCEL".equals(sougouBean.getIntent())) {
							dealOK = true;
						} else {
							dealOK = false;
						}
						break;
					default:
						break;
				}
				break;
			// A new map request is blocked in the listed scenes but allowed in scenes 2 and 3, so
			// a fresh destination can be asked for while a navigation choice list is on screen.
			case "mapU":
				switch (soundRecordManager.getCurScene()) {
					case 6:
					case 7:
					case 8:
					case 9:
					case 11:
					case 13:
					case 15:
					case 16:
					case 17:
					case 32:
					case 33:
						dealOK = false;
						break;

					default:
						break;
				}
				break;
			case "OS1195258364.NEWSPAUSE":
				if (soundRecordManager.getCurScene() == 7) {
					if ("CANCEL".equals(sougouBean.getIntent()) || "SELECT".equals(sougouBean.getIntent())) {
						dealOK = true;
					} else {
						dealOK = false;
					}
					break;
				}
				// 其他场景按默认规则处理
			default:
				// Every other intention, and NEWSPAUSE outside scene 7, is refused in these
				// scenes. Example: asking for the weather in scene 16 returns false and goes to
				// dealNotSupportCommand.
				switch (soundRecordManager.getCurScene()) {
					case 2:
					case 3:
					case 6:
					case 7:
					case 8:
					case 9:
					case 11:
					case 13:
					case 15:
					case 16:
					case 17:
					case 20:
					case 21:
					case 32:
					case 33:
						dealOK = false;
						break;
					default:
						break;
				}
				break;
		}

		return dealOK;
	}

	/**
	 * Two levels of retry per scene: the first unsupported command replays a narrower prompt and
	 * passes a follow-up type that is itself a case here, and the second miss gives up. Example in
	 * scene 2: type 169 replays "请说确认或取消" with 171; another miss hits case 171, clears the list
	 * and plays with 178.
	 */
	private void dealNotSupportCommand(Context context) {
		int mCurSceneType = soundRecordManager.getCurSceneType();
		Log.e("message", "不支持指令处理" + "======" + mCurSceneType);
		switch (soundRecordManager.getCurScene()) {
			case 2:
			case 3:
				switch (mCurSceneType) {
					case 169:
						soundRecordManager.playSceneData("请说确认或取消", null, 171);
						break;
					case 171:
					case 175:
					case 176:
						// loadDialogue(null) removes the choice list from the dialog before giving
						// up, so a later "the first one" cannot pick from a stale list.
						WmAitalkManager.getInstance(context).aitalkDialogue.loadDialogue(null);
						soundRecordManager.playSceneData("没听清，您还有什么需要", null, 178);
						break;
					case 172:
						soundRecordManager.playSceneData("请说第几个或取消", null, 176);
						break;
					default:
						noSupportIndex();
						break;
				}
				break;
			case 6:
				switch (mCurSceneType) {
					case 51:
						soundRecordManager.playSceneData("请说第几个或取消", null, 58);
						break;
					case 54:
					case 58:
						WmAitalkManager.getInstance(context).aitalkDialogue.loadDialogue(null);
						soundRecordManager.playSceneData("没听清，您还有什么需要", null, 59);
						break;
					default:
						noSupportIndex();
						break;
				}
				break;
			// Scene 7 never falls back to noSupportIndex; every type other than 601 plays the same
			// random not-supported phrase directly.
			case 7:
				switch (mCurSceneType) {
					case 601:
						SoundRecordManager.getSoundRecordManager().playSceneData("没听清，您还有什么需要", null, 605);
						break;
					default:
						soundRecordManager.playSceneData(
								AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NOSUPPORT), null, 24);
						break;
				}
				break;
			case 8:
				switch (mCurSceneType) {
					case 187:
						soundRecordManager.playSceneData("请说确认或取消", null, 190);
						break;
					case 190:
						soundRecordManager.playSceneData("没听清，您还有什么需要？", null, 191);
						break;
					default:
						noSupportIndex();
						break;
				}
				break;
			case 9:
				switch (mCurSceneType) {
					case 261:
						soundRecordManager.playSceneData("请说确认或取消", null, 264);
						break;
					case 264:
						soundRecordManager.playSceneData("没听清，您还有什么需要？", null, 265);
						break;
					default:
						noSupportIndex();
						break;
				}
				break;
			case 11:
				switch (mCurSceneType) {
					case 121:
						soundRecordManager.playSceneData("请重新说一下，您可以说第几条或翻页", null, 124);
						break;
					case 124:
						soundRecordManager.playSceneData("小新没听懂，请重新再说一遍吧", null, 125);
						break;
					default:
						noSupportIndex();
						break;
				}
				break;
			case 13:
				switch (mCurSceneType) {
					case 1:
						soundRecordManager.playSceneData("请说确认或取消", null, 4);
						break;
					case 4:
						soundRecordManager.playSceneData("指令不正确，导航已取消", null, 5);
						break;
					default:
						noSupportIndex();
						break;
				}
				break;
			case 16:
			case 17:
				switch (mCurSceneType) {
					case 705:
						soundRecordManager.playSceneData("请说确认或取消", null, 708);
						break;
					case 708:
					case 713:
					case 715:
						WmAitalkManager.getInstance(context).aitalkDialogue.loadDialogue(null);
						soundRecordManager.playSceneData("没听清，您还有什么需要", null, 716);
						break;
					case 710:
						soundRecordManager.playSceneData("请说第几个或取消", null, 715);
						break;
					default:
						noSupportIndex();
						break;
				}
				break;
			case 20:
				switch (mCurSceneType) {
					// The follow-up type is AitalkConstants.SCENE_GO_HOME_NOSUPPORT, which is the
					// next case, so a second miss clears the dialog and ends with type 0.
					case 181:
						SoundRecordManager.getSoundRecordManager().playSceneData("请直接说家的地址，不需要请说取消",
								null, AitalkConstants.SCENE_GO_HOME_NOSUPPORT);
						break;
					case AitalkConstants.SCENE_GO_HOME_NOSUPPORT:
						WmAitalkManager.getInstance(context).aitalkDialogue.loadDialogue(null);
						SoundRecordManager.getSoundRecordManager().playSceneData("没听清，您还有什么需要", null, 0);
						break;
					default:
						noSupportIndex();
						break;
				}
				break;
			case 21:
				switch (mCurSceneType) {
					// Same two-step pattern as scene 20, using SCENE_GO_COMPANY_NOSUPPORT as the
					// follow-up type.
					case 183:
						SoundRecordManager.getSoundRecordManager().playSceneData("请直接说去公司的地址，不需要请说取消",
								null, AitalkConstants.SCENE_GO_COMPANY_NOSUPPORT);
						break;
					case AitalkConstants.SCENE_GO_COMPANY_NOSUPPORT:
						WmAitalkManager.getInstance(context).aitalkDialogue.loadDialogue(null);
						SoundRecordManager.getSoundRecordManager().playSceneData("没听清，您还有什么需要", null, 0);
						break;
					default:
						noSupportIndex();
						break;
				}
				break;
			case 33:
				switch (mCurSceneType) {
					case 322:
						soundRecordManager.playSceneData("请说第几个或取消", null, 329);
						break;
					case 325:
					case 329:
						WmAitalkManager.getInstance(context).aitalkDialogue.loadDialogue(null);
						soundRecordManager.playSceneData("没听清，您还有什么需要", null, 330);
						break;
					default:
						noSupportIndex();
						break;
				}
				break;
			default:
				noSupportIndex();
				break;
		}

	}

	/**
	 * 处理所有指令
	 *
	 * @param context
	 * @param sougouBean
	 */
	private void dealAllCommand(Context context, SpeechResult sougouBean) {
		// Dispatches on the intention string. The scene type is read once here and passed to
		// handlers that check it later, such as the radio handlers, which need the type as it was
		// when the request arrived.
		String intention = sougouBean.getIntention();
		int mCurSceneType = soundRecordManager.getCurSceneType();
		switch (intention) {
			// Confirm, cancel, select, paging and app-level navigation commands.
			case "OS1195258364.INSTRUCTION":// 通用指令
				parseInstruction(context, sougouBean, mCurSceneType);
				break;
			case "joke":// 笑话
				parseJoke(context, sougouBean, mCurSceneType);

				break;
			// Every one of these skills already carries a spoken answer, so they all share
			// parseSTC, which just speaks it.
			case "stock":// 属性查询：股市
			case "carNumber":// 属性查询：尾号
			case "datetimeX":// 属性查询：时间
			case "AIUI.calc":// 属性查询：计算
			case "constellation":// 属性查询：星座
			case "chineseZodiac":// 属性查询：属相
			case "wordsMeaning":// 字词解释：含义查询
			case "petrolPrice":// 生活服务：油价查询
			case "holiday":// 生活服务：假期查询
			case "AIUI.virusSearch":// 专业领域：毒物查询
			case "AIUI.Riddle":// 生活娱乐：谜语
			case "AIUI.idiomSolitaire":// 生活娱乐：成语接龙
			case "RUYIAI.RuyiPoem":// 生活娱乐：作诗
			case "RUYIAI.RuyiGuessWho":// 生活娱乐：你画我猜
			case "RUYIAI.RuyiMasterBrain":// 脑力风暴
				parseSTC(sougouBean);
				break;
			case "poetry":// 字词解释：古诗文
				parsePoetry(sougouBean);
				break;
			case "restaurantSearch":
				parseRestaurent(context, sougouBean);

				break;
			case "hotelSearch":
				parseHotle(context, sougouBean);

				break;
			case "parkingLot":// 生活服务:停车场
				parseCar(context, sougouBean);

				break;
			case "gasStation":
				parseGasStation(context, sougouBean);

				break;
			case "weather":// 天气
				parseWeather(sougouBean);

				break;
			case "OS1195258364.WECHAT":
				// Chat and phone skills depend on global feature flags; when a feature is off the
				// request gets the generic not-understood reply instead of a handler.
				if (GlobalConfig.isWXSupport()) {
					parseWxSetting(context, sougouBean);
				} else {
					noSupportIndex();
				}

				break;
			case "OS1195258364.NAVIGATION":// 导航设置
				parseMapSetting(context, sougouBean);

				break;
			case "news":// 新闻
				parseNews(context, sougouBean);

				break;
			case "app":// 打开/退出应用
				parseApp(context, sougouBean);

				break;
			case "telephone":// 电话
				if (GlobalConfig.isPhoneSupport()) {
					parseTelephone(context, sougouBean);
				} else {
					noSupportIndex();
				}

				break;
			case "mapU":// 地图
				parseMapU(context, sougouBean);

				break;
			case "baike":// 百科
				parseBaike(sougouBean);
				break;
			case "weixin":// 微信发送
				if (GlobalConfig.isWXSupport()) {
					parseWechat(context, sougouBean);
				} else {
					noSupportIndex();
				}

				break;
			// The MUSIC intention opens music sources (parseVideo), while musicX covers song
			// search and playback control.
			case "OS1195258364.MUSIC":// 音乐
				parseVideo(sougouBean);
				break;
			case "musicX":// 音乐点播及控制
				parseMusicx(context, sougouBean);

				break;
			case "musicPlayer_smartHome":// 播放器控制
				parsePlayerData(context, sougouBean);

				break;
			case "crossTalk":// 相声
				parseTalk(context, sougouBean, mCurSceneType);

				break;
			case "storyTelling":// 评书
				parseTell(context, sougouBean, mCurSceneType);
				break;
			case "novel":// 小说
				parseNovel(context, sougouBean, mCurSceneType);

				break;
			case "AIUI.audioBook":// 有声书
				parseBook(context, sougouBean, mCurSceneType);

				break;
			case "story":// 故事
				parseStory(context, sougouBean, mCurSceneType);

				break;
			case "LEIQIAO.funnyPassage":// 段子
				parseDuanZi(context, sougouBean, mCurSceneType);
				break;
			case "drama":// 戏曲
				parseDrma(context, sougouBean, mCurSceneType);
				break;

			default:
				noSupportIndex();
				break;
		}

	}

	/**
	 * Reads the "result" array from the raw response through AiuiResultAdapter and fastjson. An
	 * empty or missing array means no joke text was returned, so the request falls back to a radio
	 * search; otherwise the recognizer's spoken answer is played with type 1032.
	 */
	private void parseJoke(Context context, SpeechResult<AiuiSemanticBean> sougouBean, int mCurSceneType) {
		String response = sougouBean.getResponse();
		AiuiResultAdapter mAiuiResultAdapter = new AiuiResultAdapter();
		String result = mAiuiResultAdapter.parseJSONWithJSONObject(response, "result");
		JSONArray mResultArry = JSON.parseArray(result);
		if (mResultArry == null || mResultArry.size() == 0) {
			// 没有结果时改为搜索电台
			AiuiSemanticBean category = sougouBean.getSemanticFormKey("category");
			AiuiSemanticBean album = sougouBean.getSemanticFormKey("album");
			// Local variable that shadows the field of the same name, so this fallback does not
			// change the topic used by map searches.
			String searchName;
			if (category != null) {
				searchName = category.getValue();
			} else if (album != null) {
				searchName = album.getValue();
			} else {
				// With neither slot the radio search runs with an empty keyword.
				searchName = "";
			}
			Log.e("message", "joke要搜索的数据======" + searchName);
			getFMData(context, searchName, mCurSceneType);
		} else {
			if (!TextUtils.isEmpty(sougouBean.getSpeechAnswer())) {
				soundRecordManager.playSceneData(sougouBean.getSpeechAnswer(), null, 1032);
			} else {
				noSupportIndex();
			}

		}

	}

	/**
	 * Needs CALL_PHONE; when checkPhone fails it has already spoken the permission prompt. Only
	 * the HELP intent does anything: it enters scene 7 with type 601, whose "first" or "second"
	 * answer dealInstructiontoSelect resolves.
	 */
	private void parseSos(SpeechResult sougouBean) {
		if (checkPhone()) {
			String intent = sougouBean.getIntent();
			if (TextUtils.isEmpty(intent)) {
				noSupportIndex();
			} else {
				// 如果是救援
				if (intent.equals("HELP")) {
					soundRecordManager.isMeldezaRescueScene = true;
					soundRecordManager.setCurScene(7);
					soundRecordManager.playSceneData("为您找到2个服务商，拨打大陆救援请说第一个，拨打远盟康健请说第二个，不需要请说取消",
							null, 601);
				}
			}
		}

	}

	// 美食
	private void parseRestaurent(Context context, SpeechResult sougouBean) {
		// Builds one keyword from city, landmark and category parts. Example: city slot
		// "CURRENT_CITY", no landmark and no category or name slot gives "附近的" + "" + "餐馆" =
		// "附近的餐馆", searched with the radius slot or 0.
		getSearchType(sougouBean);
		String mCenterCity = getSearchAname(sougouBean, "附近的");
		String sBName = getSearchBname(sougouBean, "附近的");
		String sCName = getSearchCname(sougouBean, "餐馆");
		int radiu = getSearchRadius(sougouBean);
		parseSmapData(context, mCenterCity + sBName + sCName, radiu);
	}

	// 搜索酒店
	private void parseHotle(Context context, SpeechResult sougouBean) {
		// Hotel keyword is city + landmark + star level + name. Example: hotelLevel "5" and no
		// name slot with the current city gives "附近的" + "5星级" + "酒店".
		getSearchType(sougouBean);
		String mCenterCity = getSearchAname(sougouBean, "附近的");
		String sBName = getSearchBname(sougouBean, "附近的");
		String sCName = getSearchCHotelname(sougouBean);
		String sDname = getSearchDname(sougouBean);
		int radiu = getSearchRadius(sougouBean);
		parseSmapData(context, mCenterCity + sBName + sCName + sDname, radiu);
	}

	// 搜索停车场
	private void parseCar(Context context, SpeechResult sougouBean) {
		// Set before the search so parseSmapData selects the parking search type; getSearchType is
		// not called here, so the topic slot is ignored.
		searchName = "parking";
		String mCenterCity = getSearchAname(sougouBean, "附近的停车场");
		String sBName = getSearchBname(sougouBean, "附近的停车场");
		int radiu = getSearchRadius(sougouBean);
		parseSmapData(context, mCenterCity + sBName, radiu);
	}

	// 搜索加油站
	private void parseGasStation(Context context, SpeechResult sougouBean) {
		// Same as parseCar with the gas-station topic and default keyword.
		searchName = "gas_station";
		String mCenterCity = getSearchAname(sougouBean, "附近的加油站");
		String sBName = getSearchBname(sougouBean, "附近的加油站");
		int radiu = getSearchRadius(sougouBean);
		parseSmapData(context, mCenterCity + sBName, radiu);
	}

	/**
	 * Returns 0 when the slot or its value is missing; 0 is also what the map and landmark
	 * searches pass when no radius applies. Integer.parseInt will throw on a non-numeric value.
	 */
	private int getSearchRadius(SpeechResult<AiuiSemanticBean> sougouBean) {
		AiuiSemanticBean radius = sougouBean.getSemanticFormKey("radius");
		int radiu = 0;
		if (radius != null) {
			if (radius.getValue() != null) {
				Log.e("message", "poi搜索的半径==" + radius.getValue());
				radiu = Integer.parseInt(radius.getValue());
			}
		}
		return radiu;
	}

	/**
	 * Joins category and name when both are present. Example: category "火锅", name "海底捞" gives
	 * "火锅海底捞"; with neither slot the caller's default is used.
	 */
	private String getSearchCname(SpeechResult<AiuiSemanticBean> sougouBean, String defaultname) {
		String sCName;
		AiuiSemanticBean category = sougouBean.getSemanticFormKey("category");
		AiuiSemanticBean name = sougouBean.getSemanticFormKey("name");
		if (category == null && name == null) {
			sCName = defaultname;
		} else if (category != null && name != null) {
			sCName = category.getValue() + name.getValue();
		} else if (category != null) {
			sCName = category.getValue();
		} else {
			sCName = name.getValue();
		}
		return sCName;
	}

	/**
	 * Empty when there is no level slot, so the hotel keyword then has no star part.
	 */
	private String getSearchCHotelname(SpeechResult<AiuiSemanticBean> sougouBean) {
		String sCName = "";
		AiuiSemanticBean hotelLevel = sougouBean.getSemanticFormKey("hotelLevel");
		if (hotelLevel != null) {
			sCName = hotelLevel.getValue() + "星级";
		}

		return sCName;
	}

	/**
	 * Only a named landmark contributes; "CURRENT_POI" (the user's own position) or a missing slot
	 * gives "". Example: "天安门" with default "附近的" gives "天安门附近的".
	 */
	private String getSearchBname(SpeechResult<AiuiSemanticBean> sougouBean, String defause) {
		String sBName = "";
		AiuiSemanticBean location_poi = sougouBean.getSemanticFormKey("location.poi");
		if (location_poi != null) {
			String value = location_poi.getValue();
			if (!"CURRENT_POI".equals(value)) {
				sBName = value + defause;
			}
		}
		return sBName;
	}

	/**
	 * No city slot gives "", and "CURRENT_CITY" gives the caller's default. A named city is
	 * replaced by its address parts when present. Example: city "北京", cityAddr "北京市", areaAddr
	 * "朝阳区" gives "北京市朝阳区"; with no address parts it is just "北京".
	 */
	private String getSearchAname(SpeechResult<AiuiSemanticBean> sougouBean, String defause) {
		String mCenterCity = "";
		AiuiSemanticBean location_city = sougouBean.getSemanticFormKey("location.city");
		AiuiSemanticBean location_cityAddr = sougouBean.getSemanticFormKey("location.cityAddr");
		AiuiSemanticBean location_areaAddr = sougouBean.getSemanticFormKey("location.areaAddr");
		if (location_city != null) {
			String location_cityValue = location_city.getValue();
			if ("CURRENT_CITY".equals(location_cityValue)) {
				mCenterCity = defause;
			} else {
				if (location_cityAddr == null && location_areaAddr == null) {
					mCenterCity = location_cityValue;
				} else if (location_cityAddr != null && location_areaAddr != null) {
					mCenterCity = location_cityAddr.getValue() + location_areaAddr.getValue();
				} else if (location_cityAddr != null) {
					mCenterCity = location_cityAddr.getValue();
				} else {
					mCenterCity = location_areaAddr.getValue();
				}
			}
		}
		return mCenterCity;
	}

	/**
	 * Defaults to "酒店" so a hotel search without a name still carries a hotel keyword.
	 */
	private String getSearchDname(SpeechResult<AiuiSemanticBean> sougouBean) {
		String sDname = "酒店";
		AiuiSemanticBean name = sougouBean.getSemanticFormKey("name");
		if (name != null) {
			sDname = name.getValue();
		}
		return sDname;
	}

	/**
	 * Resets the topic on every call, so a topic from an earlier request cannot pick the search
	 * type for this one.
	 */
	private void getSearchType(SpeechResult<AiuiSemanticBean> sougouBean) {
		// 搜索类型
		AiuiSemanticBean topic = sougouBean.getSemanticFormKey("endLoc.topic");
		searchName = "";
		if (topic != null) {
			searchName = topic.getValue();
		}

	}

	/**
	 * 地图导航
	 *
	 * @param context
	 * @param sougouBean
	 */
	private void parseMapU(Context context, SpeechResult<AiuiSemanticBean> sougouBean) {
		// Intents handled here: closing the map, opening it, and searching or locating a place.
		String navIntent = sougouBean.getIntent();
		if (TextUtils.isEmpty(navIntent)) {
			noSupportIndex();
		} else {
			if (navIntent.equals("CLOSE_MAP")) {// 关闭地图
				// While navigating, closing needs confirmation: scene 8 with type 187, which
				// dealInstructiontoYes and dealInstructiontoNo both handle.
				if (OutCallNaviManager.isNaving()) {
					soundRecordManager.setCurScene(8);
					soundRecordManager.isExitNaviScene = true;
					soundRecordManager.playSceneData("确认退出导航吗？不需要请说取消", null, 187);
				} else {
					// Casts the context to MainActivity, so this path requires the caller to pass
					// the activity.
					if (OutRecordingManager.getCurrentPageIndex(context) != 20001
							&& ((MainActivity) context).getCurrentPagePosition() != 100) {
						soundRecordManager.playSceneData("您现在未在导航中，还有什么需要，关闭语音请说再见", null, 192);
					} else {
						soundRecordManager.playSceneData("即将退出导航", null, 163);
					}
				}

			} else if (navIntent.equals("OPEN_MAP")) {// 打开地图
				openNav(context);

			} else if (navIntent.equals("QUERY") || navIntent.equals("LOCATE")) {// POI搜索
				Log.e("message", "POI的搜索");
				// Three possible locations: a landmark to search near, the destination, and the
				// starting point.
				AiuiSemanticBean poi_ori = sougouBean.getSemanticFormKey("landmark.ori_loc");// 搜索xxx附近的
				AiuiSemanticBean mNaviContry = sougouBean.getSemanticFormKey("endLoc.ori_loc");// 要去的地方
				AiuiSemanticBean startLocVlue = sougouBean.getSemanticFormKey("startLoc.ori_loc");// 起点
				getSearchType(sougouBean);
				// Only overwritten when the destination slot is present; otherwise navName keeps
				// the previous request's value and the checks below use that.
				if (mNaviContry != null) {
					navName = mNaviContry.getValue();
				}
				// A landmark other than the user's own position turns the request into
				// "<landmark>附近的<destination>" with no radius. With no destination yet the
				// request is not understood.
				if (navName == null) {
					noSupportIndex();
				} else if (poi_ori != null && !poi_ori.getValue().equals("CURRENT_ORI_LOC")) {
					String addressName = poi_ori.getValue();
					Log.e("message", addressName + "附近的" + navName);
					parseSmapData(context, addressName + "附近的" + navName, 0);
				} else if (navName.equals("CURRENT_ORI_LOC") && startLocVlue != null
						&& startLocVlue.getValue().equals("CURRENT_ORI_LOC")) {
					// 提示请查看地图
					soundRecordManager.playSceneData("正在查询您的位置，请查看地图", null, 260);
				} else if (navName.equals("家") || navName.equals("公司")) {
					// A saved address sends a DriveResult with index 99 (home) or 101 (company)
					// and type 180 or 182; with nothing saved the user is asked to name a place,
					// with type 0.
					switch (navName) {
						case "家":
							PoiFavorite homePoi = UserMsg.getHomeAddress();
							if (homePoi != null) {
								PlayData mPlayData = new PlayData();
								DriveResult mDriveResult = new DriveResult();
								mDriveResult.setIndex(99);
								mPlayData.setDriveResult(mDriveResult);
								soundRecordManager.playSceneData("正在为您导航回家", mPlayData, 180);
							} else {
								soundRecordManager.playSceneData("您还未设置家的位置，请直接说导航去某地", null, 0);
							}
							break;
						case "公司":
							PoiFavorite poi = UserMsg.getComAddress();
							if (poi != null) {
								PlayData mPlayData = new PlayData();
								DriveResult mDriveResult = new DriveResult();
								mDriveResult.setIndex(101);
								mPlayData.setDriveResult(mDriveResult);
								soundRecordManager.playSceneData("正在为您导航去公司", mPlayData, 182);
							} else {
								soundRecordManager.playSceneData("您还未设置公司的位置，请直接说导航去某地", null, 0);
							}
							break;
					}
				} else {
					// 导航去
					Log.e("message", "导航去xxx" + navName);
					// Any other destination becomes a plain keyword search with no radius and the
					// topic that getSearchType set above.
					parseSmapData(context, navName, 0);
				}
			} else {// 无法理解的指令
				noSupportIndex();
			}
		}

	}

	/**
	 * Reply text depends on whether the current page is one of the two navigation page indices
	 * (20001 or 100).
	 */
	private void openNav(Context context) {
		if (OutRecordingManager.getCurrentPageIndex(context) != 20001
				&& OutRecordingManager.getCurrentPageIndex(context) != 100) {
			soundRecordManager.playSceneData("已切换至导航界面", null, 1033);
		} else {
			soundRecordManager.playSceneData("导航已打开", null, 269);
		}
	}

	/**
	 * 地图其他（收藏夹 导航设置 规避路线 等）
	 *
	 * @param context
	 * @param sougouBean
	 */
	private void parseMapSetting(Context context, SpeechResult<AiuiSemanticBean> sougouBean) {
		// A null intent is mapped to "" because a switch on a null String throws; "" lands in the
		// default branch.
		String mapIntent = sougouBean.getIntent();
		switch (mapIntent == null ? "" : mapIntent) {
			// These four cases return right away. Each builds a DriveResult or PlayData index for
			// the screen to open and plays a fixed confirmation text.
			case "HISTORYDES":// 历史记录
				PlayData playData = new PlayData();
				DriveResult driveResult = new DriveResult();
				driveResult.setIndex(173);
				playData.setDriveResult(driveResult);
				soundRecordManager.playSceneData("已打开导航历史记录", playData, 272);
				return;
			case "FAVORITES":// 收藏夹
				PlayData pa = new PlayData();
				pa.setIndex(175);
				soundRecordManager.playSceneData("已打开收藏夹", pa, 273);
				return;
			case "SCHEDULE":// 我的行程
				PlayData p = new PlayData();
				DriveResult drive = new DriveResult();
				drive.setIndex(172);
				p.setDriveResult(drive);
				SoundRecordManager.getSoundRecordManager().playSceneData("已打开我的行程", p, 287);
				return;
			case "NAVISETTING":// 导航设置
				PlayData navPlayData = new PlayData();
				DriveResult driveNav = new DriveResult();
				driveNav.setIndex(176);
				navPlayData.setDriveResult(driveNav);
				soundRecordManager.playSceneData("已打开导航设置", navPlayData, 274);
				return;
			case "MODE_3D":// 3D模式
				// Display-mode changes apply only on page 20001 and not while the route detail
				// view is shown; everything else gets the not-understood reply.
				if (OutRecordingManager.getCurrentPageIndex(context) == 20001) {
					if (!OutCallNaviManager.isRouteDetail()) {
						soundRecordManager.playSceneData("已切换3D模式", null, 277);
					} else {
						noSupportIndex();
					}
				} else {
					noSupportIndex();
				}
				break;
			case "MODE_2D":// 2D模式
				if (OutRecordingManager.getCurrentPageIndex(context) == 20001) {
					if (!OutCallNaviManager.isRouteDetail()) {
						soundRecordManager.playSceneData("已切换2D模式", null, 279);
					} else {
						noSupportIndex();
					}
				} else {
					noSupportIndex();
				}
				break;
			// Refused outside page 20001. At the minimum zoom level it only says so, with type
			// 269, instead of changing the map.
			case "ZOOMIN":
				if (OutRecordingManager.getCurrentPageIndex(context) == 20001) {
					if (!OutCallNaviManager.isZoomLevelMin()) {
						soundRecordManager.playSceneData("即将缩小地图", null, 1031);
					} else {
						soundRecordManager.playSceneData("已为最小地图", null, 269);
					}

				} else {
					noSupportIndex();
				}
				break;
			case "ZOOMOUT":
				if (OutRecordingManager.getCurrentPageIndex(context) == 20001) {
					if (!OutCallNaviManager.isZoomLevelMax()) {
						soundRecordManager.playSceneData("即将放大地图", null, 1030);
					} else {
						soundRecordManager.playSceneData("已为最大地图", null, 269);
					}

				} else {
					noSupportIndex();
				}
				break;
			case "ROUTE":// 路线全览
				// Route overview applies only when there is no "action" slot, and then needs an
				// active navigation.
				AiuiSemanticBean action = sougouBean.getSemanticFormKey("action");
				if (action == null) {
					if (OutCallNaviManager.isNaving()) {
						soundRecordManager.playSceneData("已打开路线全览，请查看", null, 266);
					} else {
						soundRecordManager.playSceneData("您还未开启导航，请试试其他指令吧", null, 24);
					}
				} else {
					noSupportIndex();
				}
				break;
			case "NAVIGATE_START":// 开始导航
				// Needs both a route that can be started and the navigation page; otherwise the
				// user is told to name a destination.
				if (OutCallNaviManager.enableStartNavi() && OutRecordingManager.getCurrentPageIndex(context) == 20001) {
					soundRecordManager.playSceneData("即将开始导航", null, 285);
				} else {
					soundRecordManager.playSceneData("请直接说导航去哪儿", null, 0);
				}
				break;
			case "STOPNAVI":// 结束导航
			case "DELETE":// 删除导航路线
				// Stopping and deleting share one confirmation flow: scene 9 and type 261,
				// confirmed or cancelled by cases 261 and 264 in dealInstructiontoYes and
				// dealInstructiontoNo.
				if (OutCallNaviManager.isNaving() || OutCallNaviManager.isRouteExist()) {
					soundRecordManager.setCurScene(9);
					soundRecordManager.isStopNaviScene = true;
					soundRecordManager.playSceneData("您已规划路线，确认退出吗？不需要请说取消", null, 261);
				} else {
					soundRecordManager.playSceneData("导航路线未规划，您还有什么需要？关闭语音请说再见", null, 0);
				}
				break;
			case "ROUTECONDITION":// 打开/关闭路况
				AiuiSemanticBean action1 = sougouBean.getSemanticFormKey("action");
				AiuiSemanticBean close = sougouBean.getSemanticFormKey("close");
				// The "close" slot is checked first, so an utterance carrying both slots closes
				// the traffic layer.
				if (close != null) {
					if (OutRecordingManager.getCurrentPageIndex(context) == 20001) {
						soundRecordManager.playSceneData("已关闭路况", null, 2672);
					} else {
						noSupportIndex();
					}
				} else {
					if (action1 != null) {
						if (OutRecordingManager.getCurrentPageIndex(context) == 20001) {
							soundRecordManager.playSceneData("已打开路况", null, 267);
						} else {
							noSupportIndex();
						}
					} else {
						noSupportIndex();
					}

				}
				break;
			case "ROUTE_CONDITION":// 路况播报
				// Broadcast toggles need no particular page; the open slot is checked before the
				// close slot.
				AiuiSemanticBean play = sougouBean.getSemanticFormKey("open");
				AiuiSemanticBean closed = sougouBean.getSemanticFormKey("close");
				if (play != null) {
					soundRecordManager.playSceneData("路况播报已打开", null, 282);
				} else if (closed != null) {
					soundRecordManager.playSceneData("路况播报已关闭", null, 283);
				} else {
					noSupportIndex();
				}
				break;
			case "E_DOG":// 电子眼播报
				AiuiSemanticBean dogValue = sougouBean.getSemanticFormKey("action");
				AiuiSemanticBean dogColse = sougouBean.getSemanticFormKey("close");
				if (dogValue != null) {
					soundRecordManager.playSceneData("电子眼播报已打开", null, 280);
				} else if (dogColse != null) {
					soundRecordManager.playSceneData("电子眼播报已关闭", null, 281);
				} else {
					noSupportIndex();
				}
				break;
			case "MODE_NIGHT":// 夜间模式
				if (OutRecordingManager.getCurrentPageIndex(context) == 20001) {
					if (!OutCallNaviManager.isRouteDetail()) {
						soundRecordManager.playSceneData("已切换夜晚模式", null, 276);
					} else {
						noSupportIndex();
					}
				} else {
					noSupportIndex();
				}
				break;
			case "MODE_DAY":// 白天模式
				if (OutRecordingManager.getCurrentPageIndex(context) == 20001) {
					if (!OutCallNaviManager.isRouteDetail()) {
						soundRecordManager.playSceneData("已切换白天模式", null, 275);
					} else {
						noSupportIndex();
					}
				} else {
					noSupportIndex();
				}
				break;
			case "NAVIGATE":// 开启导航
				openNav(context);
				break;
			case "SIMULATE":// 模拟导航
				if (OutCallNaviManager.isRouteDetail()) {
					soundRecordManager.playSceneData("即将开始模拟导航", null, 286);
				} else {
					noSupportIndex();
				}
				break;
			case "SCALESET":// 比例尺调节模式
				AiuiSemanticBean AIFULL = sougouBean.getSemanticFormKey("scaleset");
				// The flag routes every failure (no slot, an unknown value, or the wrong page or
				// navigation state) to a single noSupportIndex. Example: "manually" while not
				// navigating leaves it false.
				boolean scaleHandled = false;
				if (AIFULL != null) {
					boolean enableScale = OutRecordingManager.getCurrentPageIndex(context) == 20001
							&& OutCallNaviManager.isNaving() && !OutCallNaviManager.isRouteDetail();
					if (AIFULL.getNormValue().equals("manually")) {
						if (enableScale) {
							soundRecordManager.playSceneData("地图比例尺已切换为手动调节模式", null, 288);
							scaleHandled = true;
						}
					} else if (AIFULL.getNormValue().equals("auto") && enableScale) {
						soundRecordManager.playSceneData("地图比例尺已切换为自动调节模式", null, 289);
						scaleHandled = true;
					}
				}
				if (!scaleHandled) {
					noSupportIndex();
				}
				break;

			default:
				noSupportIndex();
				break;
		}
	}

	/**
	 * 播放器
	 *
	 * @param context
	 * @param sougouBean
	 */
	private void parsePlayerData(Context context, SpeechResult<AiuiSemanticBean> sougouBean) {
		// Player-control commands carry their command word in the "moreresult" slot; setMusicPlay
		// interprets it.
		AiuiSemanticBean moreresult = sougouBean.getSemanticFormKey("moreresult");
		if (moreresult != null) {
			setMusicPlay(context, moreresult);
		} else {
			noSupportIndex();
		}
	}

	/**
	 * 本地音乐
	 *
	 * @param context
	 * @param sougouBean
	 */
	private void parseMusicx(Context context, SpeechResult<AiuiSemanticBean> sougouBean) {
		AiuiSemanticBean insType = sougouBean.getSemanticFormKey("insType");
		String intent = sougouBean.getIntent();
		// A control command needs both the insType slot and the INSTRUCTION intent; PLAY is
		// treated as a song search.
		if (insType != null && "INSTRUCTION".equals(intent)) {
			setMusicPlay(context, insType);
		} else if ("PLAY".equals(intent)) {
			Log.e("message", "搜索音乐");
			parseMusicSearch(context, sougouBean);

		} else {
			noSupportIndex();
		}

	}

	/**
	 * Derives one command word from the slot: the attribute wins over the value, except for the
	 * attributes "开关" and "歌曲顺序", whose attribute value is used. Example: attr "歌曲顺序" with
	 * attrValue "random" gives "random".
	 */
	private void setMusicPlay(Context context, AiuiSemanticBean insType) {
		String searchMusicName = "";
		if (!TextUtils.isEmpty(insType.getValue())) {
			searchMusicName = insType.getValue();
		}
		if (!TextUtils.isEmpty(insType.getAttr())) {
			if (insType.getAttr().equals("开关") || insType.getAttr().equals("歌曲顺序")) {
				searchMusicName = insType.getAttrValue();
			} else {
				searchMusicName = insType.getAttr();
			}
		}
		Log.e("message", "setMusicPlay=====" + searchMusicName);
		switch (searchMusicName) {
			case "上一首":
			case "past":
				// Previous-track needs a recorded source (recordMusicPlay 1) or local music, and
				// isPreSong must be false. It then broadcasts DriveResult index 27 on the music
				// command action and closes the voice UI.
				if ((MusicConfigs.recordMusicPlay == 1 || MusicConfigs.isLocalMusic(context))
						&& !MusicConfigs.isPreSong(context)) {
					DriveResult drsult = new DriveResult();
					drsult.setIndex(27);
					WmAitalkManager.getInstance(context).sendDiscernResult("com.meldeza.action.MUSIC_COMMAND_SEND",
							null, drsult, 2);
					WmAitalkManager.getInstance(context).dismiss();
				} else {
					soundRecordManager.playSceneData("未找到上一首，请检查播放列表和播放模式", null, 31);
				}
				break;
			case "下一首":
			case "next":
				// Same rule as previous-track, using isNextSong and index 26.
				if ((MusicConfigs.recordMusicPlay == 1 || MusicConfigs.isLocalMusic(context))
						&& !MusicConfigs.isNextSong(context)) {
					DriveResult drsult = new DriveResult();
					drsult.setIndex(26);
					WmAitalkManager.getInstance(context).sendDiscernResult("com.meldeza.action.MUSIC_COMMAND_SEND",
							null, drsult, 2);
					WmAitalkManager.getInstance(context).dismiss();
				} else {
					soundRecordManager.playSceneData("未找到下一首，请检查播放列表和播放模式", null, 31);
				}
				break;
			case "播放":
				// Playback needs either a recorded source or local music; with neither, the user
				// is told there is nothing to play.
				if (MusicConfigs.recordMusicPlay == 0 && !MusicConfigs.isLocalMusic(context)) {
					soundRecordManager.playSceneData("当前无可播放内容，您可以说播放王菲的歌，关闭语音请说再见", null, 0);
				} else {
					PlayData playData = new PlayData();
					DriveResult mDriveResult = new DriveResult();
					mDriveResult.setIndex(8);
					playData.setDriveResult(mDriveResult);
					WmAitalkManager.getInstance(context).sendDiscernResult("com.meldeza.action.MUSIC_COMMAND_SEND",
							null, mDriveResult, 2);
					WmAitalkManager.getInstance(context).dismiss();
				}
				break;
			case "order":
			case "顺序播放":
				// Play-mode changes require a recorded source (non-zero recordMusicPlay); each
				// sends its own index (52, 53, 41, 54) with type 101, otherwise the string
				// resource is spoken with type 113.
				if (MusicConfigs.recordMusicPlay != 0) {
					PlayData playData = new PlayData();
					DriveResult mDriveResult = new DriveResult();
					mDriveResult.setIndex(52);
					playData.setDriveResult(mDriveResult);
					soundRecordManager.playSceneData("已切换顺序播放", playData, 101);
				} else {
					soundRecordManager.playSceneData(context.getString(R.string.no_qq_music_txt), null, 113);
				}

				break;
			case "random":
			case "随机播放":
				if (MusicConfigs.recordMusicPlay != 0) {
					PlayData playData = new PlayData();
					DriveResult mDriveResult = new DriveResult();
					mDriveResult.setIndex(53);
					playData.setDriveResult(mDriveResult);
					soundRecordManager.playSceneData("已切换随机播放", playData, 101);
				} else {
					soundRecordManager.playSceneData(context.getString(R.string.no_qq_music_txt), null, 113);
				}

				break;
			case "loop":
			case "循环播放":
				if (MusicConfigs.recordMusicPlay != 0) {
					PlayData playData = new PlayData();
					DriveResult mDriveResult = new DriveResult();
					mDriveResult.setIndex(41);
					playData.setDriveResult(mDriveResult);
					soundRecordManager.playSceneData("已切换顺序循环播放", playData, 101);
				} else {
					soundRecordManager.playSceneData(context.getString(R.string.no_qq_music_txt), null, 113);
				}

				break;
			case "cycle":
			case "单曲播放":
			case "单曲循环":
				if (MusicConfigs.recordMusicPlay != 0) {
					PlayData playData = new PlayData();
					DriveResult mDriveResult = new DriveResult();
					mDriveResult.setIndex(54);
					playData.setDriveResult(mDriveResult);
					soundRecordManager.playSceneData("已切换单曲循环播放", playData, 101);
				} else {
					soundRecordManager.playSceneData(context.getString(R.string.no_qq_music_txt), null, 113);
				}

				break;
			case "pause":
			case "停止":
			case "暂停":
				// Pausing needs a recorded source and playback running before the assistant
				// opened (paused by it and recorded in isAitalkMute).
				if (MusicConfigs.recordMusicPlay != 0 && Configs.isAitalkMute) {
					WmAitalkManager.getInstance(context).dismiss();
					DriveResult mDriveResult1 = new DriveResult();
					mDriveResult1.setIndex(77);
					WmAitalkManager.getInstance(context).sendDiscernResult("com.meldeza.action.MUSIC_COMMAND_SEND",
							null, mDriveResult1, 2);
				} else {
					soundRecordManager.playSceneData(context.getString(R.string.no_qq_music_txt), null, 113);
				}

				break;
			case "replay":
				// Same availability rule as "播放"; on success the UI closes before index 132 is
				// broadcast.
				if (MusicConfigs.recordMusicPlay == 0 && !MusicConfigs.isLocalMusic(context)) {
					soundRecordManager.playSceneData("当前无可播放内容，您可以说播放王菲的歌，关闭语音请说再见", null, 113);
				} else {
					DriveResult drresult = new DriveResult();
					drresult.setIndex(132);
					WmAitalkManager.getInstance(context).dismiss();
					WmAitalkManager.getInstance(context).sendDiscernResult("com.meldeza.action.MUSIC_COMMAND_SEND",
							null, drresult, 2);
				}
				break;
			case "close":
				// Always sends index 76 with type 111, whatever the playback state.
				PlayData playData = new PlayData();
				DriveResult mDriveResult = new DriveResult();
				mDriveResult.setIndex(76);
				playData.setDriveResult(mDriveResult);
				soundRecordManager.playSceneData("好的", playData, 111);

				break;
			default:// 无法理解时
				noSupportIndex();
				break;
		}

	}

	/**
	 * 音乐打开（音乐 电台）
	 *
	 * @param sougouBean
	 */
	private void parseVideo(SpeechResult sougouBean) {
		// Only three intents are recognized: opening the radio app (index 24), opening music
		// (index 6) and switching to local music (index 21).
		String intent = sougouBean.getIntent();
		if ("HIMALAYA".equals(intent)) {// 打开喜马拉雅
			PlayData playData = new PlayData();
			DriveResult mDriveResult = new DriveResult();
			mDriveResult.setIndex(24);
			playData.setDriveResult(mDriveResult);
			soundRecordManager.playSceneData("已打开喜马拉雅", playData, 128);
		} else if ("OPEN".equals(intent)) {// 打开音乐
			PlayData playData = new PlayData();
			DriveResult mDriveResult = new DriveResult();
			mDriveResult.setIndex(6);
			playData.setDriveResult(mDriveResult);
			soundRecordManager.playSceneData("即将打开音乐", playData, 104);
		} else if ("LOCALMUSIC".equals(intent)) {// 本地音乐
			PlayData playData = new PlayData();
			DriveResult mDriveResult = new DriveResult();
			mDriveResult.setIndex(21);
			playData.setDriveResult(mDriveResult);
			soundRecordManager.playSceneData("已切换本地音乐", playData, 119);
		} else {
			noSupportIndex();
		}
	}

	/**
	 * 电话
	 *
	 * @param sougouBean
	 */
	private void parseTelephone(Context context, SpeechResult<AiuiSemanticBean> sougouBean) {
		AiuiSemanticBean insType = sougouBean.getSemanticFormKey("insType");
		// An INSTRUCTION with an insType opens the contact list or the call log; every other case
		// is treated as dialing.
		if (insType != null && !TextUtils.isEmpty(insType.getValue()) && "INSTRUCTION".equals(sougouBean.getIntent())) {
			Log.e("message", "parseTelephone=====" + insType.getValue());
			if (insType.getValue().equals("CONTACTS")) {
				openPhoneBen();
			} else if (insType.getValue().equals("CALL_LOG")) {
				openCallLog();
			} else {
				noSupportIndex();
			}
		} else {
			String intent = sougouBean.getIntent();
			if ("DIAL".equals(intent)) {
				AiuiSemanticBean mPhoneNumber = sougouBean.getSemanticFormKey("code");// 电话号码
				AiuiSemanticBean mPhonename = sougouBean.getSemanticFormKey("name");// 打电话给xxx
				// A number slot takes priority over a name. With only a name the status is set to
				// 3 and the name lookup starts; with neither slot the user is asked who to call,
				// with type 41.
				if (mPhoneNumber == null || TextUtils.isEmpty(mPhoneNumber.getValue())) {
					if (mPhonename == null || TextUtils.isEmpty(mPhonename.getValue())) {
						soundRecordManager.playSceneData("请直接说打电话给某人或某个号码", null, 41);
					} else {
						WmAitalkManager.getInstance(context).aitalkDialogue.updateRecordStatus(3);
						soundRecordManager.searchProvider(mPhonename.getValue());
					}
				} else if (checkPhone()) {
					PlayData playData = new PlayData();
					PhoneContact contact = new PhoneContact();
					contact.setPhone(mPhoneNumber.getValue());
					playData.setPhoneContact(contact);
					contacts = new ArrayList<PhoneContact>();
					contacts.add(contact);
					soundRecordManager.playSceneData("好的", playData, 46);
				}
			} else {
				noSupportIndex();
			}
		}

	}

	private void openCallLog() {
		// READ_CALL_LOG is required; when it is missing checkReadPhone has already asked for it
		// and nothing opens.
		if (checkReadPhone()) {
			PlayData playTwoData = new PlayData();
			DriveResult mDriveResultTwo = new DriveResult();
			mDriveResultTwo.setIndex(120);
			playTwoData.setDriveResult(mDriveResultTwo);
			soundRecordManager.playSceneData("已打开通话记录", playTwoData, 351);
		}
	}

	private void parseApp(Context context, SpeechResult<AiuiSemanticBean> sougouBean) {
		// 打开/退出微信、QQ音乐、离线地图、通话记录、通讯录
		AiuiSemanticBean skill = sougouBean.getSemanticFormKey("name");
		// Checks run in order on the "name" slot: chat launch, chat exit, the music app, offline
		// maps, call log and contacts. Chat and phone branches are also gated by their feature
		// flags.
		if (skill != null) {
			if (GlobalConfig.isWXSupport() && "LAUNCH".equals(sougouBean.getIntent())
					&& skill.getValue().equals("微信")) {
				openWx(context);
			} else if (GlobalConfig.isWXSupport() && "EXIT".equals(sougouBean.getIntent())
					&& skill.getValue().equals("微信")) {
				boolean wxLogin = OutRecordingManager.isWXLogin(context);
				if (!wxLogin) {
					soundRecordManager.playSceneData("微信未登录，您还有什么需要？退出请说再见", null, 0);
				} else {
					soundRecordManager.playSceneData("即将退出微信", null, 375);
				}
			} else if ("LAUNCH".equals(sougouBean.getIntent()) && skill.getValue().equals("qq音乐")) {
				// A missing app still sends index 22 with the package name attached, with type 114
				// instead of 120.
				if (!AppUtils.isAppInstalled(context, "com.tencent.qqmusic")) {
					PlayData playData = new PlayData();
					DriveResult mDriveResult = new DriveResult();
					mDriveResult.setIndex(22);
					playData.setDriveResult(mDriveResult);
					playData.setPackageName("com.tencent.qqmusic");
					soundRecordManager.playSceneData("请安装QQ音乐再尝试此操作", playData, 114);
				} else {
					// isLink only changes the reply text; both branches send the same index 22
					// with type 120.
					if (MusicConfigs.isLink) {
						PlayData playData = new PlayData();
						DriveResult mDriveResult = new DriveResult();
						mDriveResult.setIndex(22);
						playData.setDriveResult(mDriveResult);
						soundRecordManager.playSceneData("已打开QQ音乐", playData, 120);
					} else {
						PlayData playData = new PlayData();
						DriveResult mDriveResult = new DriveResult();
						mDriveResult.setIndex(22);
						playData.setDriveResult(mDriveResult);
						soundRecordManager.playSceneData("好的，请稍等", playData, 120);
					}
				}
			} else if (skill.getValue().equals("离线地图")) {
				PlayData playTwoData = new PlayData();
				DriveResult mDriveResultTwo = new DriveResult();
				mDriveResultTwo.setIndex(171);
				playTwoData.setDriveResult(mDriveResultTwo);
				soundRecordManager.playSceneData("已打开离线地图列表", playTwoData, 270);
			} else if (GlobalConfig.isPhoneSupport() && skill.getValue().equals("通话记录")) {
				openCallLog();
			} else if (GlobalConfig.isPhoneSupport() && (skill.getValue().equals("通讯录") || skill.getValue().equals("电话本"))) {
				openPhoneBen();
			} else {
				noSupportIndex();
			}
		} else {

			noSupportIndex();
		}

	}

	/**
	 * Three outcomes: not logged in and not connected gives a prompt with type 28; not logged in
	 * but connected shows the QR login screen (index 210, type 362); logged in switches to the
	 * chat screen with the same payload and type 361.
	 */
	private void openWx(Context context) {
		PlayData playDataTwo = new PlayData();
		DriveResult mDriverResultTwo = new DriveResult();
		mDriverResultTwo.setIndex(210);
		playDataTwo.setDriveResult(mDriverResultTwo);
		boolean wxLogin = OutRecordingManager.isWXLogin(context);
		if (!wxLogin) {
			if (!Configs.isConnectCar) {
				soundRecordManager.playSceneData("微信未登录，请先连接车机登录后再尝试", null, 28);
			} else {

				soundRecordManager.playSceneData("微信未登录，请先扫描二维码登录", playDataTwo, 362);
			}
		} else {
			soundRecordManager.playSceneData("已切换至微信界面", playDataTwo, 361);
		}
	}

	/**
	 * Like openCallLog, but opens the contact list with index 123 and type 353.
	 */
	private void openPhoneBen() {
		if (checkReadPhone()) {
			PlayData playTwoData = new PlayData();
			DriveResult mDriveResultTwo = new DriveResult();
			mDriveResultTwo.setIndex(123);
			playTwoData.setDriveResult(mDriveResultTwo);
			soundRecordManager.playSceneData("已打开通讯录", playTwoData, 353);
		}
	}

	private void parseInstruction(Context context, SpeechResult sougouBean, int mCurSceneTyp) {
		String intent = sougouBean.getIntent();
		// Scene is read up front because paging depends on whether a choice list is showing.
		int mCurScene = soundRecordManager.getCurScene();
		if (TextUtils.isEmpty(intent)) {
			noSupportIndex();
		} else {
			switch (intent) {
				case "CONFIRM":// 确认
					dealInstructiontoYes(mCurSceneTyp);
					break;
				case "CANCEL":// 取消
					dealInstructiontoNo(context, mCurSceneTyp);
					break;
				case "SELECT":// 选择
					dealInstructiontoSelect(context, sougouBean, mCurSceneTyp);
					break;
				case "PREVIOUS":
					dealNewsPrevious(context);
					break;
				case "NEXT":
					dealNewsNext(context);
					break;
				case "PREPAGE":
					// In the list scenes (3, 6, 17, 33) paging moves through the on-screen
					// choices. On news page 10001 the UI closes and code 24 (or 25 for next) goes
					// to the news page.
					if (mCurScene == 6 || mCurScene == 17 || mCurScene == 3 || mCurScene == 33) {
						setPrePagePlay(context);
					} else if (((MainActivity) context).getCurrentPagePosition() == 10001) {
						WmAitalkManager.getInstance(context).dismiss();
						OutRecordingManager.goNewsPageReceive((MainActivity) context, 24);
					} else {
						noSupportIndex();
					}
					break;
				case "NEXTPAGE":
					if (mCurScene == 6 || mCurScene == 17 || mCurScene == 3 || mCurScene == 33) {
						setNextPagePlay(context);
					} else if (((MainActivity) context).getCurrentPagePosition() == 10001) {
						WmAitalkManager.getInstance(context).dismiss();
						OutRecordingManager.goNewsPageReceive((MainActivity) context, 25);
					} else {
						noSupportIndex();
					}
					break;
				case "FAVORITES": {// 收藏夹
					PlayData pa = new PlayData();
					pa.setIndex(175);
					soundRecordManager.playSceneData("已打开收藏夹", pa, 273);
				}
				break;
				case "RETURN":
					// Page index 1 is treated as the home page, so going back from there only
					// replies.
					if (OutRecordingManager.getCurrentPageIndex(context) == 1) {
						soundRecordManager.playSceneData("当前已是主页，还有什么需要", null, 0);
					} else {
						PlayData mPlayData = new PlayData();
						DriveResult mDriverResult = new DriveResult();
						mDriverResult.setIndex(114);
						mPlayData.setDriveResult(mDriverResult);
						soundRecordManager.playSceneData("即将返回主页", mPlayData, 204);
					}
					break;
				case "HELP": {// 帮助
					PlayData play = new PlayData();
					DriveResult drive = new DriveResult();
					drive.setIndex(191);
					play.setDriveResult(drive);
					soundRecordManager.playSceneData("帮助已打开", play, 355);
				}
				break;
				case "HOTLINE":// 拨打客服电话
					// Dialing support needs CALL_PHONE; a refused check has already spoken its
					// prompt.
					if (checkPhone()) {
						soundRecordManager.playSceneData("即将拨打客服电话", null, 357);
					}
					break;
				case "ACCOUNT":// 切换到登录界面
					// Login and register screens open only when Configs.isLogin is false;
					// otherwise the user is told they are already logged in or registered.
					if (!Configs.isLogin) {
						PlayData playData = new PlayData();
						DriveResult driveResult = new DriveResult();
						driveResult.setIndex(200);
						playData.setDriveResult(driveResult);
						soundRecordManager.playSceneData("已切换至登录界面", playData, 359);
					} else {
						soundRecordManager.playSceneData("您已登录，还有什么需要？", null, 0);
					}
					break;
				case "SETTING": {// 设置
					PlayData mPlayData = new PlayData();
					DriveResult settingResult = new DriveResult();
					settingResult.setIndex(190);
					mPlayData.setDriveResult(settingResult);
					soundRecordManager.playSceneData("已打开设置", mPlayData, 354);
				}
				break;
				case "REGISTER":// 切换到注册界面
					if (!Configs.isLogin) {
						PlayData playData = new PlayData();
						DriveResult driveResult = new DriveResult();
						driveResult.setIndex(202);
						playData.setDriveResult(driveResult);
						soundRecordManager.playSceneData("已切换界面，请点击右上角按钮进行注册", playData, 360);
					} else {
						soundRecordManager.playSceneData("您已注册，还有什么需要？", null, 0);
					}
					break;
				case "MAPMANAGE": {// 离线地图管理
					PlayData mapPlayData = new PlayData();
					DriveResult mdriveResult = new DriveResult();
					mdriveResult.setIndex(170);
					mapPlayData.setDriveResult(mdriveResult);
					soundRecordManager.playSceneData("已打开离线地图管理", mapPlayData, 290);
				}
				break;
				case "DOWNLOADMAP": {// 离线地图下载
					PlayData down = new PlayData();
					DriveResult downResult = new DriveResult();
					downResult.setIndex(171);
					down.setDriveResult(downResult);
					soundRecordManager.playSceneData("已打开离线地图列表", down, 270);
				}
				break;
				case "SPEECHSET": {// 语音设置
					PlayData navPlayDatas = new PlayData();
					DriveResult driveNavs = new DriveResult();
					driveNavs.setIndex(197);
					navPlayDatas.setDriveResult(driveNavs);
					soundRecordManager.playSceneData("已打开语音设置", navPlayDatas, 364);
				}
				break;
				default:
					noSupportIndex();
					break;
			}
		}

	}

	/**
	 * Only acts on page 10019, sending code 61 (62 for previous); elsewhere it gives the
	 * not-understood reply.
	 */
	private void dealNewsNext(Context context) {
		if (((MainActivity) context).getCurrentPagePosition() == 10019) {
			OutRecordingManager.goNewsPageReceive((MainActivity) context, 61);
		} else {

			noSupportIndex();
		}
	}

	private void dealNewsPrevious(Context context) {
		if (((MainActivity) context).getCurrentPagePosition() == 10019) {
			OutRecordingManager.goNewsPageReceive((MainActivity) context, 62);
		} else {
			noSupportIndex();
		}
	}

	/**
	 * Public so paging can also be driven from outside. setNextPageStatu is called on the manager
	 * first, then the dialog's page state picks the reply: 902 when the page moved, 901 at the
	 * first page.
	 */
	public void setPrePagePlay(Context context) {
		soundRecordManager.setNextPageStatu();
		if (WmAitalkManager.getInstance(context).aitalkDialogue.isPrePage()) {
			WmAitalkManager.getInstance(context).aitalkDialogue.previousPage();
			soundRecordManager.playSceneData("已切换上一页，请选择", null, 902);
		} else {
			soundRecordManager.playSceneData("当前已为第一页，请选择", null, 901);
		}
	}

	public void setNextPagePlay(Context context) {
		soundRecordManager.setNextPageStatu();
		if (WmAitalkManager.getInstance(context).aitalkDialogue.isNextPage()) {
			WmAitalkManager.getInstance(context).aitalkDialogue.nextPage();
			soundRecordManager.playSceneData("已切换下一页，请选择", null, 902);
		} else {
			soundRecordManager.playSceneData("当前已为最后一页，请选择", null, 901);
		}
	}

	/**
	 * Titles show the size of the whole list, not of one page, so the list for the given scene
	 * must be non-null; scenes 3, 6, 17 and 33 read vPois, contacts, wechat_contacts and the radio
	 * list.
	 */
	public void setPrePageTitle(Context context, int mCurScene) {
		switch (mCurScene) {
			case 3:// 地图
				WmAitalkManager.getInstance(context).aitalkDialogue
						.setTitleName(vPois.size() + "个相关结果，请说“第几个” “下一页” 或 “取消”");
				break;
			case 6:// 电话
				WmAitalkManager.getInstance(context).aitalkDialogue
						.setTitleName(contacts.size() + "个相关电话，请说“第几个”“下一页”或“取消”");
				break;
			case 17:// 微信
				WmAitalkManager.getInstance(context).aitalkDialogue
						.setTitleName(wechat_contacts.size() + "个相关好友，请说“第几个” “下一页” 或 “取消”");
				break;
			case 33:// 电台节目
				WmAitalkManager.getInstance(context).aitalkDialogue
						.setTitleName(xiMaMusicZhuanJiInfoList.size() + "个相关节目，请说“第几个”“下一页”或“取消”");
				break;
			default:
				break;
		}
	}

	/**
	 * Drops the "下一页" hint once the dialog reports no further page. Example: 5 map results on the
	 * last page gives "5个相关结果，请说“第几个”或“取消”".
	 */
	public void setNextPageTitle(Context context, int mCurScene) {
		switch (mCurScene) {
			case 3:// 地图
				if (WmAitalkManager.getInstance(context).aitalkDialogue.isNextPage()) {
					WmAitalkManager.getInstance(context).aitalkDialogue
							.setTitleName(vPois.size() + "个相关结果，请说“第几个”“下一页”或“取消”");
				} else {
					WmAitalkManager.getInstance(context).aitalkDialogue
							.setTitleName(vPois.size() + "个相关结果，请说“第几个”或“取消”");
				}
				break;
			case 6:// 电话
				if (WmAitalkManager.getInstance(context).aitalkDialogue.isNextPage()) {
					WmAitalkManager.getInstance(context).aitalkDialogue
							.setTitleName(contacts.size() + "个相关电话，请说“第几个”“下一页”或“取消”");
				} else {
					WmAitalkManager.getInstance(context).aitalkDialogue
							.setTitleName(contacts.size() + "个相关电话，请说“第几个”或“取消”");
				}
				break;
			case 17:// 微信
				if (WmAitalkManager.getInstance(context).aitalkDialogue.isNextPage()) {
					WmAitalkManager.getInstance(context).aitalkDialogue
							.setTitleName(wechat_contacts.size() + "个相关好友，请说“第几个”“下一页”或“取消”");
				} else {
					WmAitalkManager.getInstance(context).aitalkDialogue
							.setTitleName(wechat_contacts.size() + "个相关好友，请说“第几个”或“取消”");
				}
				break;
			case 33:// 电台节目
				if (WmAitalkManager.getInstance(context).aitalkDialogue.isNextPage()) {
					WmAitalkManager.getInstance(context).aitalkDialogue
							.setTitleName(xiMaMusicZhuanJiInfoList.size() + "个相关节目，请说“第几个”“下一页”或“取消”");
				} else {
					WmAitalkManager.getInstance(context).aitalkDialogue
							.setTitleName(xiMaMusicZhuanJiInfoList.size() + "个相关节目，请说“第几个”或“取消”");
				}
				break;
			default:
				break;
		}
	}

	private void dealInstructiontoSelect(Context context, SpeechResult<AiuiSemanticBean> sougouBean,
	                                     int mCurSceneType) {
		AiuiSemanticBean number1 = sougouBean.getSemanticFormKey("number");
		// Stays 0 when the slot is missing or not an integer; 0 fails every "<= 0" check below and
		// is treated as out of range.
		int number = 0;
		if (number1 != null) {
			String fristNumber = number1.getValue();
			Log.e("message", "选择第几个 ====" + fristNumber);
			if (!TextUtils.isEmpty(fristNumber)) {
				try {
					number = Integer.parseInt(fristNumber.trim());
				} catch (Exception e) {
				}
			}
		}
		// 多个结果时选择第几个
		switch (mCurSceneType) {
			case 51:
				if (number > contacts.size() || number <= 0) {
					soundRecordManager.playSceneData("选择超范围，请说第几个或取消", null, 54);
				} else {
					PhoneContact contactone = contacts.get(number - 1);
					PlayData playDataone = new PlayData();
					playDataone.setPhoneContact(contactone);
					soundRecordManager.playSceneData("好的", playDataone, 53);
				}
				break;
			case 54:
			case 58:
				if (number > contacts.size() || number <= 0) {
					WmAitalkManager.getInstance(context).aitalkDialogue.loadDialogue(null);
					soundRecordManager.playSceneData("选择超范围了，您还有什么需要", null, 55);
				} else {
					PhoneContact contactone2 = contacts.get(number - 1);
					PlayData playDataone2 = new PlayData();
					playDataone2.setPhoneContact(contactone2);
					soundRecordManager.playSceneData("好的", playDataone2, 53);
				}
				break;
			case 172:
				// Type 172 is the multi-result prompt from dealNaviScene, so this indexes vPois;
				// the chosen Poi goes in the payload with type 174.
				if (number > vPois.size() || number <= 0) {
					soundRecordManager.playSceneData("选择超范围，请说第几个或取消", null, 175);
				} else {
					PlayData playData = new PlayData();
					playData.setPoi(vPois.get(number - 1));
					soundRecordManager.playSceneData("已选择第" + number + "个，即将为您导航", playData, 174);
				}
				break;
			case 175:
			case 176:
				if (number > vPois.size() || number <= 0) {
					WmAitalkManager.getInstance(context).aitalkDialogue.loadDialogue(null);
					soundRecordManager.playSceneData("选择超范围了，您还有什么需要", null, 178);
				} else {
					PlayData playData = new PlayData();
					playData.setPoi(vPois.get(number - 1));
					soundRecordManager.playSceneData("已选择第" + number + "个，即将为您导航", playData, 174);
				}
				break;
			// Radio selections pass the 0-based index rather than the item, so the receiver must
			// index the same list order built in getFMData.
			case 322:
				if (number > xiMaMusicZhuanJiInfoList.size() || number <= 0) {
					soundRecordManager.playSceneData("选择超范围，请说第几个或取消", null, 325);
				} else {
					PlayData playData = new PlayData();
					playData.setIndex(number - 1);
					soundRecordManager.playSceneData("好的，即将为您播放", playData, 324);
				}

				break;
			case 325:
			case 329:
				if (number > xiMaMusicZhuanJiInfoList.size() || number <= 0) {
					WmAitalkManager.getInstance(context).aitalkDialogue.loadDialogue(null);
					soundRecordManager.playSceneData("选择超范围了，您还有什么需要", null, 326);
				} else {
					PlayData playData = new PlayData();
					playData.setIndex(number - 1);
					soundRecordManager.playSceneData("好的，即将为您播放", playData, 324);
				}
				break;
			// Type 330 selects without re-prompting: out of range gives the generic reply.
			case 330:
				if (number > xiMaMusicZhuanJiInfoList.size() || number <= 0) {
					noSupportIndex();
				} else {
					PlayData playData = new PlayData();
					playData.setIndex(number - 1);
					soundRecordManager.playSceneData("好的，即将为您播放", playData, 324);
				}
				break;
			case 601:// 救援服务商
				// Type 601 comes from parseSos and accepts only 1 or 2; any other number gives up
				// with type 604.
				if (number == 1) {
					soundRecordManager.playSceneData("即将接通大陆救援", null, 602);
				} else if (number == 2) {
					soundRecordManager.playSceneData("即将接通远盟康健", null, 603);
				} else {
					soundRecordManager.playSceneData("没听清，您还有什么需要", null, 604);
				}
				break;
			case 710:
				// A chosen chat contact moves on to asking for the message, with type 712.
				if (number > wechat_contacts.size() || number <= 0) {
					soundRecordManager.playSceneData("选择超范围，请说第几个或取消", null, 713);
				} else {
					ContactInfo fristContact = wechat_contacts.get(number - 1);
					PlayData playData = new PlayData();
					playData.setContactInfo(fristContact);
					soundRecordManager.playSceneData("您已选择第" + number + "个，请说出发送内容", playData, 712);
				}
				break;
			case 713:
			case 715:
				if (number > wechat_contacts.size() || number <= 0) {
					WmAitalkManager.getInstance(context).aitalkDialogue.loadDialogue(null);
					soundRecordManager.playSceneData("选择超范围了，您还有什么需要", null, 714);
				} else {
					ContactInfo contactInfoSes = wechat_contacts.get(number - 1);
					PlayData playData = new PlayData();
					playData.setContactInfo(contactInfoSes);
					soundRecordManager.playSceneData("您已选择第" + number + "个，请说出发送内容", playData, 712);
				}
				break;
			// 新闻第几个
			default:
				// Only on news page 10001, numbers 1 to 4. The first out-of-range choice enters
				// scene 11 with type 121; a second one, now under type 121, gives up with type
				// 123. A valid choice sends the number as the DriveResult name.
				if (((MainActivity) context).getCurrentPagePosition() == 10001) {
					DriveResult driveResult = new DriveResult();
					if (number > 4 || number <= 0) {
						if (mCurSceneType == 121) {
							soundRecordManager.playSceneData("选择仍超出范围，还有什么需要帮忙的？", null, 123);
						} else {
							soundRecordManager.setCurScene(11);
							soundRecordManager.isNewsScene = true;
							soundRecordManager.playSceneData("仅支持4条以内的选择，您要听第几条？查看更多新闻请说翻页或上一页",
									null, 121);
						}
					} else {
						PlayData playData1 = new PlayData();
						driveResult.setName(number + "");
						playData1.setDriveResult(driveResult);
						soundRecordManager.playSceneData("即将为您播报第" + number + "条新闻", playData1, 122);
					}
				} else {
					noSupportIndex();
				}

				break;
		}

	}

	/**
	 * Maps the pending question's type to a cancel reply. Types tied to an on-screen choice list
	 * also clear it through loadDialogue(null) so the list cannot be selected from afterwards.
	 */
	private void dealInstructiontoNo(Context context, int curSceneType) {
		switch (curSceneType) {
			case 1:
			case 4:
				soundRecordManager.playSceneData("导航已取消", null, 3);
				break;
			case 21:
			case 27:
			case 690:
			case 692:
				soundRecordManager.playSceneData("已为您取消，还有什么需要", null, 691);
				break;
			case 51:
			case 54:
			case 56:
			case 58:// 电话
				WmAitalkManager.getInstance(context).aitalkDialogue.loadDialogue(null);
				soundRecordManager.playSceneData("已为您取消，还有什么需要", null, 52);
				break;
			case 121:
			case 124:// 新闻
				soundRecordManager.playSceneData("已取消，还有什么需要帮忙的？", null, 126);
				break;
			case 169:
			case 171:
			case 172:
			case 175:
			case 176:
			case 179:// 导航选择
				WmAitalkManager.getInstance(context).aitalkDialogue.loadDialogue(null);
				soundRecordManager.playSceneData("已为您取消，还有什么需要", null, 173);
				break;
			case 181:
			case AitalkConstants.SCENE_GO_HOME_NOSUPPORT:
				WmAitalkManager.getInstance(context).aitalkDialogue.loadDialogue(null);
				SoundRecordManager.getSoundRecordManager().playSceneData("已取消导航回家，还有什么需要帮忙的？", null, 0);
				break;
			case 183:
			case AitalkConstants.SCENE_GO_COMPANY_NOSUPPORT:
				WmAitalkManager.getInstance(context).aitalkDialogue.loadDialogue(null);
				SoundRecordManager.getSoundRecordManager().playSceneData("已取消导航去公司，还有什么需要帮忙的？", null, 0);
				break;
			case 187:
			case 190:// 退出导航
				soundRecordManager.playSceneData("已为您取消，还有什么需要", null, 189);
				break;
			case 261:
			case 264:// 删除路线
				soundRecordManager.playSceneData("已为您取消，还有什么需要", null, 263);
				break;
			case 300:
			case 303:
			case 307:
			case 309:
			case 310:
			case 311:
				soundRecordManager.playSceneData("已取消地址查询，还有什么需要帮忙的？", null, 301);
				break;
			case 322:
			case 325:
			case 329:// 电台选择
				WmAitalkManager.getInstance(context).aitalkDialogue.loadDialogue(null);
				soundRecordManager.playSceneData("已为您取消，还有什么需要", null, 328);
				break;
			case 330:
				soundRecordManager.playSceneData("已为您取消，还有什么需要", null, 327);
				break;
			case 601:// 救援
				soundRecordManager.playSceneData("已取消，您还有什么需要", null, 605);
				break;
			case 705:
			case 708:
			case 710:
			case 713:
			case 715:// 微信好友选择
				WmAitalkManager.getInstance(context).aitalkDialogue.loadDialogue(null);
				soundRecordManager.playSceneData("已为您取消，还有什么需要", null, 707);
				break;
			default:
				noSupportIndex();
				break;
		}
	}

	/**
	 * Types 169 and 171 follow a single map result from dealNaviScene, so vPois.get(0) is the only
	 * candidate; 705 and 708 follow a single chat match, so wechat_contacts.get(0) is used.
	 */
	private void dealInstructiontoYes(int mCurSceneType) {
		switch (mCurSceneType) {
			case 1:
			case 4:// 确认导航
				soundRecordManager.playSceneData("即将为您导航", null, 2);
				break;
			case 169:
			case 171: {// 导航确认
				PlayData play = new PlayData();
				play.setPoi(vPois.get(0));
				soundRecordManager.playSceneData("即将为您导航", play, 170);
			}
			break;
			case 187:
			case 190:// 确认退出导航
				soundRecordManager.playSceneData("即将退出导航", null, 188);
				break;
			case 261:
			case 264: {// 删除导航路线
				soundRecordManager.playSceneData("即将删除路线", null, 262);
			}
			break;
			case 705:
			case 708: {// 确认给好友发消息
				PlayData playTwo = new PlayData();
				DriveResult mDriver = new DriveResult();
				playTwo.setContactInfo(wechat_contacts.get(0));
				mDriver.setIndex(110);
				playTwo.setDriveResult(mDriver);
				// The shared current contact is cleared before the new contact is handed over in
				// the payload.
				Configs.currentContactInfo = null;
				soundRecordManager.playSceneData("好的，请说出发送内容", playTwo, 706);
			}
			break;
			default:
				noSupportIndex();
				break;
		}

	}

	private void parseWeather(SpeechResult sougouBean) {
		// Always replies with type 1032, falling back to a fixed text when the recognizer gave no
		// answer.
		String speechAnswer = sougouBean.getSpeechAnswer();
		if (!TextUtils.isEmpty(speechAnswer)) {
			soundRecordManager.playSceneData(speechAnswer, null, 1032);
		} else {
			soundRecordManager.playSceneData("没查到相关天气，您还想查哪儿的？", null, 1032);
		}
	}

	/**
	 * 解析地图原始数据
	 *
	 * @param context
	 * @param name
	 */
	private void parseSmapData(Context context, String name, int radiu) {
		Log.e("message", "搜索的类型==" + searchName + "=====name" + name);
		WmAitalkManager.getInstance(context).clearData();
		if (vPois != null) {
			vPois.clear();
			vPois = null;
		}

		vPois = new ArrayList<Poi>();
		// searchName is a field set by getSearchType from the "endLoc.topic" slot, empty without one.
		// Parking and gas-station searches set their own topic before searching. An unknown or
		// empty topic sends a plain keyword search (type null).
		if (searchName.equals("gas_station")) {
			searcType = "for_gasstationtopic";
		} else if (searchName.equals("parking")) {
			searcType = "for_parktopic";
		} else if (searchName.equals("restaurant")) {
			searcType = "for_catertopic";
		} else {
			searcType = null;
		}
		// Stored so the callback can repeat the search with the same type and keyword once a city
		// is known.
		searcName = name;
		getPoi(context, searcType, searcName, null, radiu);

	}

	/**
	 * The search origin is the last known location, or the car position when there is none.
	 * Coordinates are degrees × 100000 truncated to int. Example: longitude 116.397128 gives
	 * 11639712.
	 */
	private void getPoi(final Context context, String type, String name, String city, int radiu) {
		Log.e("message", "搜索的距离===" + radiu);
		int xisit;
		int yisit;
		Location startLocation = soundRecordManager.getLocation();
		if (startLocation == null) {
			Point points = UserMsg.getMyCarPosition();
			xisit = points.x;
			yisit = points.y;
		} else {
			xisit = (int) (startLocation.getLongitude() * 100000);
			yisit = (int) (startLocation.getLatitude() * 100000);
		}
		Log.e("message", "搜索的经纬度===" + xisit + "====y==" + yisit);
		// Status 3 is set while a search is pending; the callback sets 1 as soon as any response
		// arrives.
		WmAitalkManager.getInstance(context).aitalkDialogue.updateRecordStatus(3);
		OutCallNaviManager.voiceSearch(context, new Point(xisit, yisit), name, type, radiu, new ISearchListener() {

			@Override
			public void onSearchResponseSuccess(Object object, SearchParamBean searchparam, int action) {
				WmAitalkManager.getInstance(context).aitalkDialogue.updateRecordStatus(1);
				// Three possible response shapes: a POI list, a single district match, or a list
				// of cities to choose from.
				if (object != null) {

					SearchResult obj = (SearchResult) object;
					List<PoiObj> pois = obj.pois;
					if (pois != null) {
						// Each result is copied into a Poi with address, distance, navigation
						// point and display name, in response order, which is the order spoken
						// numbers select from.
						for (int i = 0; i < pois.size(); i++) {
							Poi poi = new Poi();
							Log.e("message", "获取地图数据==" + pois.get(i).getAddress() + "距离===" + pois.get(i).getDistance());
							poi.setAddress(pois.get(i).getAddress());
							poi.setDistance(pois.get(i).getDistance());
							poi.setNaviLocation(pois.get(i).getNaviLocation());
							poi.setBriefalias(pois.get(i).getName());
							vPois.add(poi);
						}
						dealNaviScene(context);
					} else {
						DistrictSwap districtSwap = obj.districtSwap;// 确认是否查询到相应城市
						// A district match becomes one Poi at the district's center point, so
						// dealNaviScene treats it as a single result to confirm.
						if (districtSwap != null) {
							Poi poi = new Poi();
							Log.e("message", "城市的中心点===" + districtSwap.centerPoint);
							poi.setBriefalias(districtSwap.name);
							poi.setNaviLocation(districtSwap.centerPoint);
							vPois.add(poi);
							dealNaviScene(context);
						} else {
							List<City> cityList = obj.cityDistributions;
							Log.e("message", "城市list===" + cityList);
							// With candidate cities only, the search is repeated in the first city
							// with radius 0, using the stored type and keyword. vPois is not reset
							// for the retry, and the retry's results are appended.
							if (cityList != null && cityList.size() > 0) {
								City mCity = cityList.get(0);
								getPoi(context, searcType, searcName, mCity.name, 0);
							} else {
								soundRecordManager.playSceneData("没有找到结果，您还有什么需要", null, 0);
							}

						}
					}
				} else {
					soundRecordManager.playSceneData("没有找到结果，您还有什么需要", null, 0);
				}
			}
		}, city);

	}

	/**
	 * 电话
	 */
	public void parsePhoneBookData(Context context, AitalkPhoneContactSearchResult aitalkSearchResult) {
		int mCurSceneType = SoundRecordManager.getSoundRecordManager().getCurSceneType();
		switch (mCurSceneType) {
			case 0:
			case 41:
			case 43:
			case 903:
				contacts = AppUtils.getCallContacts(aitalkSearchResult);
				Log.e("message", "parsePhoneBookData==contacts=====" + contacts.size());
				int size = contacts.size();
				// READ_CONTACTS is checked after contacts is already replaced, so a refused
				// permission still leaves the new list in place.
				if (checkTXL()) {
					if (size == 0) {
						SoundRecordManager.getSoundRecordManager().playSceneData("未找到相关电话，您还有什么需要？",
								null, 43);
					} else if (size == 1) {
						PlayData playData = new PlayData();
						playData.setPhoneContact(contacts.get(0));
						SoundRecordManager.getSoundRecordManager().playSceneData("好的", playData, 46);
					} else {
						SoundRecordManager.getSoundRecordManager().isTelphoneScene = true;
						SoundRecordManager.getSoundRecordManager().setCurScene(6);
						// More than three matches adds the "下一页" hint to the list title; the
						// spoken reply is the same either way.
						if (contacts.size() > 3) {
							WmAitalkManager.getInstance(context).aitalkDialogue
									.loadPhoneChoice(contacts.size()
											+ "个相关电话,请说“第几个”“下一页”或“取消”", contacts);
							SoundRecordManager.getSoundRecordManager().playSceneData(
									"找到" + contacts.size() + "个结果，您要拨打第几个？", null, 51);
						} else {
							WmAitalkManager.getInstance(context).aitalkDialogue
									.loadPhoneChoice(contacts.size()
											+ "个相关电话,请说“第几个”或“取消”", contacts);
							SoundRecordManager.getSoundRecordManager().playSceneData(
									"找到" + contacts.size() + "个结果，您要拨打第几个？", null, 51);
						}

					}
				}
				break;

			default:
				noSupportIndex();
				break;
		}
	}

	// 读取通话记录的权限检查
	private boolean checkReadPhone() {
		boolean ispermiss = false;

		boolean permission = XPermissionManager.getInstance(MainActivity.getInstance())
				.checkPermissions(new String[]{Manifest.permission.READ_CALL_LOG});
		if (!permission) {
			soundRecordManager.playSceneData("请打开电话权限", null, 60);
		} else {
			ispermiss = true;
		}
		return ispermiss;
	}

	private boolean checkPhone() {
		boolean ispermiss = false;

		boolean permission = XPermissionManager.getInstance(MainActivity.getInstance())
				.checkPermissions(new String[]{Manifest.permission.CALL_PHONE});
		if (!permission) {
			soundRecordManager.playSceneData("请打开电话权限", null, 61);
		} else {
			ispermiss = true;
		}
		return ispermiss;
	}

	private boolean checkTXL() {
		boolean ispermiss = false;

		boolean permission = XPermissionManager.getInstance(MainActivity.getInstance())
				.checkPermissions(new String[]{Manifest.permission.READ_CONTACTS});
		if (!permission) {
			soundRecordManager.playSceneData("请打开通讯录权限", null, 62);
		} else {
			ispermiss = true;
		}
		return ispermiss;
	}

	/**
	 * Precedence: a category slot picks a news channel id; otherwise keyword "时尚" maps to 137;
	 * otherwise insType controls the news player; with none of these the default channel 83 opens.
	 */
	private void parseNews(Context context, SpeechResult<AiuiSemanticBean> sougouBean) {
		// 新闻分类
		AiuiSemanticBean category = sougouBean.getSemanticFormKey("category");
		AiuiSemanticBean keyword = sougouBean.getSemanticFormKey("keyword");

		if (category != null && !TextUtils.isEmpty(category.getValue())) {
			String values = category.getValue();
			switch (values) {
				case "体育":
					selectNewsType(context, 56);
					break;
				case "娱乐":
					selectNewsType(context, 55);
					break;
				case "社会":
					selectNewsType(context, 59);
					break;
				case "军事":
					selectNewsType(context, 60);
					break;
				case "房产":
					selectNewsType(context, 135);
					break;
				case "汽车":
					selectNewsType(context, 136);
					break;
				case "星座": {
					selectNewsType(context, 138);
				}
				break;
				case "本地":
					selectNewsType(context, 139);
					break;
				case "热点":
					selectNewsType(context, 140);
					break;
				default:
					String jXinwen = context.getString(R.string.no_newsx_txt);
					soundRecordManager.playSceneData(jXinwen, null, 24);
				break;
			}
		} else {
			if (keyword != null && !TextUtils.isEmpty(keyword.getValue())) {
				if (keyword.getValue().equals("时尚")) {
					selectNewsType(context, 137);
				} else {
					String jXinwen = context.getString(R.string.no_newsx_txt);
					soundRecordManager.playSceneData(jXinwen, null, 24);
				}
			} else {
				AiuiSemanticBean insType = sougouBean.getSemanticFormKey("insType");
				if (insType != null && !TextUtils.isEmpty(insType.getValue())) {
					if (insType.getValue().equals("CLOSE")) {
						// Closing news applies only on the news pages 10001 or 10019.
						if (((MainActivity) context)
								.getCurrentPagePosition() == 10001
								|| ((MainActivity) context)
								.getCurrentPagePosition() == 10019) {
							soundRecordManager.playSceneData("即将退出新闻", null, 127);
						} else {
							noSupportIndex();
						}
					} else if (insType.getValue().equals("PREVIOUS")) {
						dealNewsPrevious(context);
					} else if (insType.getValue().equals("NEXT")) {
						dealNewsNext(context);
					} else if (insType.getValue().equals("PAUSE")) {
						if (((MainActivity) context).getCurrentPagePosition() == 10019) {
							WmAitalkManager.getInstance(context).dismiss();
							OutRecordingManager.goNewsPageReceive((MainActivity) context, 77);
						} else {
							noSupportIndex();
						}
					} else {
						noSupportIndex();
					}
				} else {
					selectNewsType(context, 83);
				}
			}
		}


	}

	/**
	 * Closes the voice UI before switching pages; the cast requires the context to be
	 * MainActivity.
	 */
	private void selectNewsType(Context mContext, int id) {
		soundRecordManager.dismiss();
		OutRecordingManager.goToNewPage((MainActivity) mContext, id);
	}

	private void parseWxSetting(Context context, SpeechResult<AiuiSemanticBean> sougouBean) {
		String intent = sougouBean.getIntent();
		if (TextUtils.isEmpty(intent)) {
			noSupportIndex();
		} else {
			// The do-not-disturb switches need a login; when not logged in, the reply depends on
			// the car connection, and a connected car opens the QR login screen (index 194 or
			// 196).
			if (intent.equals("DISTURB_ON")) {
				if (OutRecordingManager.isWXLogin(context)) {
					soundRecordManager.playSceneData("消息免打扰已开启，新消息将不再自动播报", null, 370);
				} else if (!Configs.isConnectCar) {
					soundRecordManager.playSceneData("微信未登录，请先连接车机登录后再尝试", null, 28);
				} else if (Configs.isConnectCar) {
					if (!OutRecordingManager.isWXLogin(context)) {
						PlayData playData2 = new PlayData();
						DriveResult mDriveResult2 = new DriveResult();
						mDriveResult2.setIndex(194);
						playData2.setDriveResult(mDriveResult2);
						soundRecordManager.playSceneData("微信未登录，请先扫描二维码登录", playData2, 362);
					}
				}
			} else if (intent.equals("DISTURB_OFF")) {
				if (OutRecordingManager.isWXLogin(context)) {
					soundRecordManager.playSceneData("消息免打扰已关闭，将自动播报新消息", null, 372);
				} else if (!Configs.isConnectCar) {
					soundRecordManager.playSceneData("微信未登录，请先连接车机登录后再尝试", null, 28);
				} else if (Configs.isConnectCar) {
					if (!OutRecordingManager.isWXLogin(context)) {
						PlayData playData2 = new PlayData();
						DriveResult mDriveResult2 = new DriveResult();
						mDriveResult2.setIndex(196);
						playData2.setDriveResult(mDriveResult2);
						soundRecordManager.playSceneData("微信未登录，请先扫描二维码登录", playData2, 362);
					}
				}
			} else if (intent.equals("GROUPNAVI")) {
				// Writes the group-navigation state to a text file through AppUtils before
				// checking it.
				AppUtils.writeTxtToFile("群組", "=====" + OutRecordingManager.isWXGroupNavi());
				if (OutRecordingManager.isWXGroupNavi()) {
					soundRecordManager.playSceneData("即将退出群组导航", null, 7);
				} else {
					noSupportIndex();
				}
			} else if (intent.equals("WECHATSET")) {
				PlayData navPlayData = new PlayData();
				DriveResult driveNav = new DriveResult();
				driveNav.setIndex(195);
				navPlayData.setDriveResult(driveNav);
				soundRecordManager.playSceneData("已打开微信设置", navPlayData, 363);
			} else if (intent.equals("READMES")) {
				if (OutRecordingManager.isWXLogin(context)) {
					// Reads a single message when playback is running or exactly one sender is
					// waiting. Example: not playing with 3 senders opens the message list (index
					// 211, type 361); not playing with 0 says there are no unread messages.
					if (OutRecordingManager.wxPlayState(
							context) || (!OutRecordingManager.wxPlayState(
							context) &&
							OutRecordingManager.getMessageCountByGroup(
									context) == 1)) {
						soundRecordManager.dismiss();
						OutRecordingManager.messageVoicePlaySingle(context);
					} else if (!OutRecordingManager.wxPlayState(
							context) &&
							OutRecordingManager.getMessageCountByGroup(
									context) >= 2) {
						PlayData playData = new PlayData();
						DriveResult mDriveResult = new DriveResult();
						mDriveResult.setIndex(211);
						playData.setDriveResult(mDriveResult);
						soundRecordManager.playSceneData("您有多位好友发来消息，请选择感兴趣的点击播报",
								playData, 361);
					} else if (!OutRecordingManager.wxPlayState(
							context) &&
							OutRecordingManager.getMessageCountByGroup(
									context) == 0) {
						soundRecordManager.playSceneData("您当前无未读消息，还有什么需要？退出请说再见", null,
								0);
					}
				} else if (!Configs.isConnectCar) {
					soundRecordManager.playSceneData("微信未登录，请先连接车机登录后再尝试", null, 28);
				} else {
					PlayData playData = new PlayData();
					DriveResult mDriveResult = new DriveResult();
					mDriveResult.setIndex(211);
					playData.setDriveResult(mDriveResult);
					soundRecordManager.playSceneData("微信未登录，请先扫描二维码登录", playData, 362);
				}
			} else if (intent.equals("LOGINWX")) {
				boolean wxLogin = OutRecordingManager.isWXLogin(context);
				if (!wxLogin) {
					if (!Configs.isConnectCar) {
						soundRecordManager.playSceneData("微信未登录，请先连接车机登录后再尝试", null, 28);
					} else {
						PlayData playData = new PlayData();
						DriveResult driveResult = new DriveResult();
						driveResult.setIndex(203);
						playData.setDriveResult(driveResult);
						soundRecordManager.playSceneData("请扫描二维码登录", playData, 362);
					}
				} else {
					soundRecordManager.playSceneData("微信已登录，您还有什么需要？退出请说再见", null, 0);
				}
			} else if (intent.equals("SENDMES")) {
				// Local variable shadowing the contacts field. With no receiver the user is asked
				// who to send to; otherwise the name is stored in sogouName for the contact
				// search.
				AiuiSemanticBean contacts = sougouBean.getSemanticFormKey("contacts");
				if (contacts == null) {
					dealSendWx(context);
				} else {
					sogouName = contacts.getValue();
					searchWxPeople(context);
				}
			} else if (intent.equals("OPENAPP")) {
				openWx(context);
			} else {
				noSupportIndex();
			}
		}

	}

	/**
	 * Without a login the reply depends on the car connection. While on page 20001 with a
	 * group-navigation contact, that group becomes the recipient (index 110, type 706); otherwise
	 * the user is asked to name one.
	 */
	private void dealSendWx(Context context) {
		if (!OutRecordingManager.isWXLogin(context)) {
			if (!Configs.isConnectCar) {
				soundRecordManager.playSceneData("微信未登录，请先连接车机登录后再尝试", null, 28);
			} else {
				PlayData playData = new PlayData();
				DriveResult driveResult = new DriveResult();
				driveResult.setIndex(196);
				playData.setDriveResult(driveResult);
				soundRecordManager.playSceneData("微信未登录，请先扫描二维码登录", playData, 362);
			}
		} else {

			// 群组导航中直接发给群组
			ContactInfo contactInfo2 = OutCallNaviManager.getWxGroupNaviContactInfo();
			if (soundRecordManager.getCurrentPagePosition() == 20001
					&& contactInfo2 != null) {
				PlayData playData = new PlayData();
				DriveResult driveResult = new DriveResult();
				playData.setContactInfo(contactInfo2);
				driveResult.setIndex(110);
				playData.setDriveResult(driveResult);
				soundRecordManager.playSceneData("请说出发送的内容",playData,706);
			}else {
				soundRecordManager.playSceneData("您要发给谁，您可以说发消息给小王",
						null, 24);
			}
		}
	}

	private void parseWechat(Context context, SpeechResult<AiuiSemanticBean> sougouBean) {
		AiuiSemanticBean receiver = sougouBean.getSemanticFormKey("receiver");
		AiuiSemanticBean contentType = sougouBean.getSemanticFormKey("contentType");
		// Only text or voice messages are handled; a missing contentType slot gives the
		// not-understood reply.
		if (contentType != null && (contentType.getValue().equals("text")
				|| contentType.getValue().equals("voice"))) {
			if (receiver == null) {
				dealSendWx(context);
			} else {
				sogouName = receiver.getValue();
				searchWxPeople(context);
			}
		} else {

			noSupportIndex();
		}
	}

	private void searchWxPeople(Context context) {
		// The search needs the logged-in user's name. Without user info it goes straight to
		// wechatSearchResult with null, which then reports the login state or no match.
		if (PlatformManager.getInstance(context).getWebWXPlatform().getUserInfo() != null) {
			soundRecordManager.wechatSearchProvider(
					PlatformManager.getInstance(context).getWebWXPlatform().getUserInfo().getUserName(), sogouName);
		} else {
			wechatSearchResult(context, null);
		}
	}

	/**
	 * 属性查询、生活服务等直接播报答案
	 */
	private void parseSTC(SpeechResult sougouBean) {
		// Plays the recognizer's answer unchanged with type 1032.
		if (!TextUtils.isEmpty(sougouBean.getSpeechAnswer())) {
			soundRecordManager.playSceneData(sougouBean.getSpeechAnswer(), null, 1032);
		} else {
			noSupportIndex();
		}

	}

	/**
	 * 古诗文
	 */
	private void parsePoetry(SpeechResult sougouBean) {
		if (!TextUtils.isEmpty(sougouBean.getSpeechAnswer())) {
			// Same as parseSTC, but the answer first goes through CommonUtil.getAnswerString.
			soundRecordManager.playSceneData(CommonUtil.getAnswerString(sougouBean.getSpeechAnswer()), null,
					1032);
		} else {

			noSupportIndex();
		}
	}

	/**
	 * 百科 名词 词条等
	 */
	private void parseBaike(SpeechResult sougouBean) {
		if (!TextUtils.isEmpty(sougouBean.getSpeechAnswer())) {
			// Sent as a Dialogue of type BAIKE rather than plain text, with the raw response
			// attached as expand data when present; type 803.
			Dialogue mDialogue = new Dialogue();
			mDialogue.setType(Dialogue.Type.BAIKE);
			mDialogue.setMessage(sougouBean.getSpeechAnswer());
			if (!TextUtils.isEmpty(sougouBean.getResponse())) {
				mDialogue.setExpand(sougouBean.getResponse());
			}

			soundRecordManager.playSceneData(mDialogue, null, 803);
		} else {

			noSupportIndex();
		}
	}

	/**
	 * 音乐点播
	 */
	private void parseMusicSearch(Context context, SpeechResult<AiuiSemanticBean> sougouBean) {
		AiuiSemanticBean song = sougouBean.getSemanticFormKey("song");// 歌曲
		AiuiSemanticBean singer = sougouBean.getSemanticFormKey("artist");// 歌手
		AiuiSemanticBean moreSinger = sougouBean.getSemanticFormKey("moreArtist");
		AiuiSemanticBean gender = sougouBean.getSemanticFormKey("gender"); // 性别
		AiuiSemanticBean band = sougouBean.getSemanticFormKey("band"); // 乐队
		AiuiSemanticBean source = sougouBean.getSemanticFormKey("source"); // 音乐来源
		AiuiSemanticBean style = sougouBean.getSemanticFormKey("genre");// 风格
		AiuiSemanticBean area = sougouBean.getSemanticFormKey("area");// 地区
		AiuiSemanticBean lang = sougouBean.getSemanticFormKey("lang");// 语言
		AiuiSemanticBean tags = sougouBean.getSemanticFormKey("tags");// 标签
		AiuiSemanticBean album = sougouBean.getSemanticFormKey("album");// 专辑
		AiuiSemanticBean flim = sougouBean.getSemanticFormKey("film");// 电影
		AiuiSemanticBean show = sougouBean.getSemanticFormKey("show");// 节目
		AiuiSemanticBean emotion = sougouBean.getSemanticFormKey("emotion");// 情感
		AiuiSemanticBean scene = sougouBean.getSemanticFormKey("scene");// 场景
		AiuiSemanticBean instrument = sougouBean.getSemanticFormKey("instrument");// 乐器
		AiuiSemanticBean theme = sougouBean.getSemanticFormKey("theme");// 主题
		AiuiSemanticBean age = sougouBean.getSemanticFormKey("age");// 年代
		AiuiSemanticBean people = sougouBean.getSemanticFormKey("people");// 人群
		AiuiSemanticBean english = sougouBean.getSemanticFormKey("tvfilm");// 影视
		AiuiSemanticBean list = sougouBean.getSemanticFormKey("list");// 列表 榜单
		AiuiSemanticBean topList = sougouBean.getSemanticFormKey("toplist");// 排行榜
		DriveResult mDriveResult = new DriveResult();
		mDriveResult.setIndex(23);
		// Without song or artist, the first present slot in this fixed order becomes the keyword:
		// moreArtist, gender, band, source, people, lang, tags, album, scene, instrument, genre,
		// area, theme. With song or artist, both are set when present. Every search uses
		// DriveResult index 23.
		if (song == null && singer == null) {
			if (moreSinger != null) {
				mDriveResult.setKeywords(moreSinger.getValue());
				searchMusic(context, mDriveResult, sougouBean);
			} else if (gender != null) {
				mDriveResult.setKeywords(gender.getValue());
				searchMusic(context, mDriveResult, sougouBean);
			} else if (band != null) {
				mDriveResult.setKeywords(band.getValue());
				searchMusic(context, mDriveResult, sougouBean);
			} else if (source != null) {
				mDriveResult.setKeywords(source.getValue());
				searchMusic(context, mDriveResult, sougouBean);
			} else if (people != null) {
				mDriveResult.setKeywords(people.getValue());
				searchMusic(context, mDriveResult, sougouBean);
			} else if (lang != null) {
				mDriveResult.setKeywords(lang.getValue());
				searchMusic(context, mDriveResult, sougouBean);
			} else if (tags != null) {
				mDriveResult.setKeywords(tags.getValue());
				searchMusic(context, mDriveResult, sougouBean);
			} else if (album != null) {
				mDriveResult.setKeywords(album.getValue());
				searchMusic(context, mDriveResult, sougouBean);
			} else if (scene != null) {
				mDriveResult.setKeywords(scene.getValue());
				searchMusic(context, mDriveResult, sougouBean);
			} else if (instrument != null) {
				mDriveResult.setKeywords(instrument.getValue());
				searchMusic(context, mDriveResult, sougouBean);
			} else if (style != null) {
				mDriveResult.setKeywords(style.getValue());
				searchMusic(context, mDriveResult, sougouBean);
			} else if (area != null) {
				mDriveResult.setKeywords(area.getValue());
				searchMusic(context, mDriveResult, sougouBean);
			} else if (theme != null) {
				mDriveResult.setKeywords(theme.getValue());
				searchMusic(context, mDriveResult, sougouBean);
			} else {
				noSupportIndex();
			}
		} else {
			if (singer != null) {
				mDriveResult.setSinger(singer.getValue());
			}
			if (song != null) {
				Log.e("message", "搜索音乐====" + song.getValue());
				mDriveResult.setSong(song.getValue());
			}
			searchMusic(context, mDriveResult, sougouBean);
		}

	}

	/**
	 * 搜索音乐准备播放
	 */
	private void searchMusic(Context context, DriveResult mDriveResult, SpeechResult<AiuiSemanticBean> sougouBean) {
		AiuiSemanticBean song = sougouBean.getSemanticFormKey("song");// 歌曲
		AiuiSemanticBean singe = sougouBean.getSemanticFormKey("artist");// 歌手

		String songName;
		if (song == null) {
			songName = mDriveResult.getKeywords();
		} else {
			songName = song.getValue();
		}

		String singeName = "";
		if (singe != null) {
			singeName = singe.getValue();
		}
		if (MusicConfigs.getSearchLocalMusicListPosition(songName, singeName, context) == -1) {

			if (AppUtils.isAppInstalled(context, "com.tencent.qqmusic")) {
				PlayData playData = new PlayData();
				playData.setDriveResult(mDriveResult);
				soundRecordManager.playSceneData("好的请稍等", playData, 105);
			} else {
				soundRecordManager.playSceneData("请先安装QQ音乐再尝试此操作", null, 114);
			}
		} else {
			PlayData playData = new PlayData();
			playData.setDriveResult(mDriveResult);
			soundRecordManager.playSceneData("好的请稍等", playData, 105);
		}
	}

	/**
	 * 显示地图开启导航选择页面
	 */
	private void dealNaviScene(Context context) {
		Poi[] navi_Poi = null;
		// 显示单个导航
		if (vPois != null && vPois.size() == 1) {
			navi_Poi = vPois.toArray(new Poi[1]);
			soundRecordManager.setCurScene(2);
			soundRecordManager.isNaviScene = true;
			WmAitalkManager.getInstance(context).aitalkDialogue
					.loadNaviChoice("1个相关结果，请说“确认”，“取消”", navi_Poi);
			soundRecordManager.playSceneData("找到1个结果，确认导航吗？不需要请说取消", null, 169);
		} else if (vPois != null && vPois.size() > 0) {// 显示多个导航
			soundRecordManager.isNaviScene = true;
			soundRecordManager.setCurScene(3);
			int size = vPois.size();
			navi_Poi = vPois.toArray(new Poi[size]);
			if (size > 3) {
				WmAitalkManager.getInstance(context).aitalkDialogue
						.loadNaviChoice(vPois.size() + "个相关结果，请说“第几个”"
								+ "”下一页“或”取消“", navi_Poi);
				soundRecordManager.playSceneData("找到" + vPois.size() + "个结果，您要去第几个，您还可以说下一页或取消",
						null, 172);
			} else {
				WmAitalkManager.getInstance(context).aitalkDialogue
						.loadNaviChoice(vPois.size() + "个相关结果，请说“第几个”或“取消”", navi_Poi);
				soundRecordManager.playSceneData("找到" + vPois.size() + "个结果，您要去第几个，不需要请说取消",
						null, 172);
			}
		} else {
			soundRecordManager.playSceneData("没有找到结果，您还有什么需要", null, 0);
		}
	}

	/**
	 * 电台搜索关键词
	 */
	private String getFmSearchName(SpeechResult<AiuiSemanticBean> sougouBean) {
		String searchName = "";
		AiuiSemanticBean singer = sougouBean.getSemanticFormKey("name");// 名称
		AiuiSemanticBean artist = sougouBean.getSemanticFormKey("artist");// 艺人
		AiuiSemanticBean actor = sougouBean.getSemanticFormKey("actor");// 演员
		AiuiSemanticBean author = sougouBean.getSemanticFormKey("author");// 作者
		AiuiSemanticBean category = sougouBean.getSemanticFormKey("category");// 类型
		AiuiSemanticBean elections = sougouBean.getSemanticFormKey("elections");
		AiuiSemanticBean albun = sougouBean.getSemanticFormKey("album");// 专辑名称
		AiuiSemanticBean bookName = sougouBean.getSemanticFormKey("bookname");// 书名
		AiuiSemanticBean tags = sougouBean.getSemanticFormKey("tags");// 标签
		AiuiSemanticBean keyword = sougouBean.getSemanticFormKey("keyword");
		if (singer != null) {
			searchName = singer.getValue();
		} else if (artist != null) {
			searchName = artist.getValue();
		} else if (actor != null) {
			searchName = actor.getValue();
		} else if (author != null) {
			searchName = author.getValue();
		} else if (category != null) {
			searchName = category.getValue();
		} else if (elections != null) {
			searchName = elections.getValue();
		} else if (albun != null) {
			searchName = albun.getValue();
		} else if (bookName != null) {
			searchName = bookName.getValue();
		} else if (tags != null) {
			searchName = tags.getValue();
		} else if (keyword != null) {
			searchName = keyword.getValue();
		}
		return searchName;
	}

	/**
	 * 相声
	 */
	private void parseTalk(Context context, SpeechResult sougouBean, int curSceneType) {
		String searchName1 = getFmSearchName(sougouBean);
		getFMData(context, searchName1, curSceneType);

	}

	/**
	 * 有声书
	 */
	private void parseBook(Context context, SpeechResult sougouBean, int curSceneType) {
		String searchName1 = "有声书";
		// The intent decides the keyword: QUERY_AUDIOBOOK keeps the default "有声书", any other
		// intent uses the slots and may pass "".
		if (!"QUERY_AUDIOBOOK".equals(sougouBean.getIntent())) {
			searchName1 = getFmSearchName(sougouBean);
		}
		getFMData(context, searchName1, curSceneType);

	}

	/*
     * 故事
     */
	private void parseStory(Context context, SpeechResult sougouBean, int curSceneType) {
		String searchName1 = "故事";
		// Only QUERY reads the slots; other intents search "故事".
		if ("QUERY".equals(sougouBean.getIntent())) {
			searchName1 = getFmSearchName(sougouBean);
		}
		getFMData(context, searchName1, curSceneType);

	}

	/**
	 * 评书
	 */
	private void parseTell(Context context, SpeechResult sougouBean, int curSceneType) {
		String searchName1 = getFmSearchName(sougouBean);
		// Falls back to the default word when no slot gave a name, unlike parseBook, parseStory
		// and parseDuanZi, which can search with "".
		if (TextUtils.isEmpty(searchName1)) {
			searchName1 = "评书";
		}
		getFMData(context, searchName1, curSceneType);

	}

	/**
	 * 小说
	 */
	private void parseNovel(Context context, SpeechResult sougouBean, int curSceneType) {
		String searchName1 = getFmSearchName(sougouBean);
		if (TextUtils.isEmpty(searchName1)) {
			searchName1 = "有声小说";
		}
		getFMData(context, searchName1, curSceneType);

	}

	/**
	 * 段子
	 */
	private void parseDuanZi(Context context, SpeechResult sougouBean, int curSceneType) {
		String searchName1 = "段子";
		// OPEN uses the default word; any other intent uses the slots.
		if (!"OPEN".equals(sougouBean.getIntent())) {
			searchName1 = getFmSearchName(sougouBean);
		}
		getFMData(context, searchName1, curSceneType);

	}

	/**
	 * 戏曲
	 */
	private void parseDrma(Context context, SpeechResult sougouBean, int curSceneType) {
		String searchName1 = getFmSearchName(sougouBean);
		if (TextUtils.isEmpty(searchName1)) {
			searchName1 = "戏曲";
		}
		getFMData(context, searchName1, curSceneType);

	}

	/**
	 * Acts only when the type captured at request time is 0, 325, 329 or 903. One result plays
	 * directly (scene 32, index 0, type 321); several enter scene 33 with a list and type 322 for
	 * selection; none asks again with type 0.
	 */
	private void dealFMScene(Context context, int curSceneType, String searchName2) {
		switch (curSceneType) {
			case 0:
			case 325:
			case 329:
			case 903:
				if (xiMaMusicZhuanJiInfoList != null && xiMaMusicZhuanJiInfoList.size() == 1) {
					WmAitalkManager.getInstance(context).aitalkDialogue.loadDialogue(null);
					soundRecordManager.setCurScene(32);
					soundRecordManager.isXMLYScene = true;
					PlayData play = new PlayData();
					play.setIndex(0);
					soundRecordManager.playSceneData("即将为您播放", play, 321);
				} else if (xiMaMusicZhuanJiInfoList != null && xiMaMusicZhuanJiInfoList.size() > 0) {
					soundRecordManager.setCurScene(33);
					soundRecordManager.isXMLYScene = true;
					if (xiMaMusicZhuanJiInfoList.size() > 3) {
						WmAitalkManager.getInstance(context).aitalkDialogue
								.loadXMLYChoice(xiMaMusicZhuanJiInfoList.size()
										+ "个相关节目，请说“第几个”“下一页”或“取消”", xiMaMusicZhuanJiInfoList);
						soundRecordManager.playSceneData("找到" + xiMaMusicZhuanJiInfoList.size() + "个相关节目，您要听第几个？",
								null, 322);
					} else {
						WmAitalkManager.getInstance(context).aitalkDialogue
								.loadXMLYChoice(xiMaMusicZhuanJiInfoList.size()
										+ "个相关节目，请说“第几个”或“取消”", xiMaMusicZhuanJiInfoList);
						soundRecordManager.playSceneData("找到" + xiMaMusicZhuanJiInfoList.size() + "个相关节目，您要听第几个？",
								null, 322);
					}
				} else {
					soundRecordManager.playSceneData("未找到相关节目，请重新说我要听什么节目", null, 0);
				}
				break;

			default:
				noSupportIndex();
		}

	}

	/**
	 * 获取电台数据
	 */
	private void getFMData(final Context context, final String searchName, final int curSceneType) {
		Log.e("message", "搜索喜马拉雅searchName=====" + searchName);
		WmAitalkManager.getInstance(context).aitalkDialogue.updateRecordStatus(3);
		StringBuffer buffer = new StringBuffer();
		buffer.append(
				"https://api.example/radio/p1/searchTracks?pageSize=30&cata=json&deviceId=test&keyword=");
		buffer.append(searchName);
		buffer.append("&apiKey=YOUR_API_KEY");
		buffer.append("&deviceId=" + Utils.getAndroidID(context));
		provider = new SearchProvider(context);
		provider.setOnProviderListener(new OnProviderListener() {
			@Override
			public void onProviderResponse(int requestCode, int responseCode, ProviderResult result) {
				WmAitalkManager.getInstance(context).aitalkDialogue.updateRecordStatus(1);
				// A failed response or a null result updates the status to 1 but speaks nothing
				// and does not call dealFMScene.
				if (responseCode == 0 && result != null) {
					String mReason = result.getReason();
					switch (requestCode) {
						case 110:
							// 解析返回的json字符串
							if (xiMaMusicZhuanJiInfoList != null) {
								xiMaMusicZhuanJiInfoList.clear();
								xiMaMusicZhuanJiInfoList = null;
							}
							QPlayUtil.xiMaVoiceCopy.clear();
							xiMaMusicZhuanJiInfoList = new ArrayList<XiMaMusicAlbumInfo>();
							try {
								JSONObject jsonObjectAll = new JSONObject(mReason);
								if (jsonObjectAll != null) {
									JSONObject resultObject = jsonObjectAll.getJSONObject("result");
									if (resultObject != null) {
										org.json.JSONArray jsonArray = resultObject.getJSONArray("content");
										if (jsonArray != null) {
											if (jsonArray.length() != 0) {
												// For each content item, an album info (album id and
												// track title) is added, then initVoiceCopy adds the
												// matching playback entry. An exception stops the
												// loop, but the items parsed so far are kept.
												for (int l = 0; l < jsonArray.length(); l++) {// 专辑的内容
													XiMaMusicAlbumInfo Info = new XiMaMusicAlbumInfo();
													JSONObject jsonObject = jsonArray.getJSONObject(l);
													JSONObject album = jsonObject.getJSONObject("subordinatedAlbum");
													// 专辑ID
													if (album != null) {
														if (!album.isNull("id")) {
															Info.setID(album.getInt("id"));
														}
													}
													if (!jsonObject.isNull("trackTitle")) {
														Info.setAlbumTitle(jsonObject.getString("trackTitle"));
													}
													xiMaMusicZhuanJiInfoList.add(Info);
													initVoiceCopy(jsonObject);
												}
											}
										}
									}
								}
							} catch (JSONException | NullPointerException e) {
								e.printStackTrace();
							}

							break;

						default:
							break;
					}
					// Runs after any request code, including after a parse exception, so a partial
					// or empty list still gets a reply.
					dealFMScene(context, curSceneType, searchName);
				}
			}

			@Override
			public void onReadResponse(int requestCode, int responseCode) {
			}
		});
		provider.xiMaRequest(110, buffer.toString());
	}

	/**
	 * 微信
	 */

	public void wechatSearchResult(Context context, WechatSearchBean wechatSearchBean) {
		int mCurSceneTyp = soundRecordManager.getCurSceneType();
		switch (mCurSceneTyp) {
			case 0:
			case 21:
			case 27:
			case 690:
			case 692:
			case 803:
			case 903:
				PlayData playData1 = new PlayData();
				DriveResult mDriveResult1 = new DriveResult();
				mDriveResult1.setIndex(196);
				playData1.setDriveResult(mDriveResult1);
				// Clears any pending reply flag so this search starts a new send flow rather than
				// a reply.
				if (soundRecordManager.isWXReplyScene) {
					soundRecordManager.isWXReplyScene = false;
				}
				// 微信未登录
				if (!Configs.isConnectCar && !OutRecordingManager.isWXLogin(context)) {
					soundRecordManager.playSceneData("您还未登录微信，请先连接车机登录微信后再尝试吧", null, 28);
				} else if (Configs.isConnectCar && !OutRecordingManager.isWXLogin(context)) {
					soundRecordManager.playSceneData("您还没有登录微信，请先扫描二维码登录吧", playData1, 362);
				} else {
					List<WechatSearchBean.WeChatDate> datas = new ArrayList<WechatSearchBean.WeChatDate>();
					ArrayList<WechatSearchBean.WeChatDate> wechatDate = wechatSearchBean == null ? null
							: wechatSearchBean.getData();
					if (wechat_contacts != null && wechat_contacts.size() > 0) {
						wechat_contacts.clear();
					}
					// Search hits carry only user names; the platform's contacts map turns them
					// into ContactInfo objects.
					map_wechat_contacts = PlatformManager.getInstance(context).getWebWXPlatform().getContactsMap();
					if (datas != null && datas.size() > 0) {
						datas.clear();
					}
					if (wechatDate != null) {
						datas = new ArrayList<WechatSearchBean.WeChatDate>(wechatDate);
					}
					// Hits whose user name is not in the contacts map are skipped, so size can be
					// smaller than the number of hits.
					for (WechatSearchBean.WeChatDate data : datas) {
						if (map_wechat_contacts.containsKey(data.getUserName())) {
							Log.i("wechatSearch", "getUserName == " + data.getUserName());
							ContactInfo contactInfo = map_wechat_contacts.get(data.getUserName());
							wechat_contacts.add(contactInfo);
						}
					}
					int size = wechat_contacts.size();
					soundRecordManager.isWeChatSendScene = true;
					if (size == 0) {
						soundRecordManager.setCurScene(15);
						soundRecordManager.playSceneData("没有找到相关好友，您还有什么需要", null, 24);
					} else {
						String finContact;
						if (size == 1) {
							soundRecordManager.setCurScene(16);
							finContact = "找到" + size + "个好友";
							WmAitalkManager.getInstance(context).aitalkDialogue
									.loadWeChatChoice(finContact, wechat_contacts);
							playData1.setContactInfo(wechat_contacts.get(0));
							soundRecordManager.playSceneData("找到好友"
											+ wechat_contacts.get(0).getNickName() + ",确认发消息吗？", null, 705);
						} else {
							soundRecordManager.setCurScene(17);
							// More than three friends adds the "下一页" hint to the title.
							if (size > 3) {
								finContact = wechat_contacts.size() + "个相关好友，请说“第几个”“下一页”或“取消”";
							} else {
								finContact = wechat_contacts.size() + "个相关好友，请说“第几个”或“取消”";
							}
							WmAitalkManager.getInstance(context).aitalkDialogue
									.loadWeChatChoice(finContact, wechat_contacts);
							soundRecordManager.playSceneData(context.getString(R.string.wx_find_tx) + size
									+ context.getString(R.string.wx_play_txt), null, 710);
						}
					}
				}
				break;
			default:
				noSupportIndex();
				break;
		}
	}

	/**
	 * Builds one playback entry per track (announcer, title, stream and cover addresses, duration)
	 * and adds it to QPlayUtil.xiMaVoiceCopy. getJSONObject throws when "announcer" is absent, and
	 * that exception ends the caller's loop.
	 */
	private void initVoiceCopy(JSONObject object) throws JSONException {
		XiMaMusicInfo Info = new XiMaMusicInfo();
		JSONObject mJsonObject = object.getJSONObject("announcer");
		if (mJsonObject != null) {
			if (!mJsonObject.isNull("nickname")) {
				Info.setNickname(mJsonObject.getString("nickname"));
			}
			if (!mJsonObject.isNull("id")) {
				Info.setId(mJsonObject.getString("id"));
			}
			if (!mJsonObject.isNull("avatarUrl")) {
				Info.setAvatarUrl(mJsonObject.getString("avatarUrl"));
			}
		}
		if (!object.isNull("trackTitle")) {
			Info.setTrackTitle(object.getString("trackTitle"));
		}
		if (!object.isNull("playUrl24M4a")) {
			Info.setPlayUrl24M4a(object.getString("playUrl24M4a"));
		}
		if (!object.isNull("playUrl32")) {
			Info.setPlayUrl32(object.getString("playUrl32"));
		}
		if (!object.isNull("playUrl64")) {
			Info.setPlayUrl64(object.getString("playUrl64"));
		}
		if (!object.isNull("playUrl64M4a")) {
			Info.setPlayUrl64M4a(object.getString("playUrl64M4a"));
		}
		if (!object.isNull("coverUrlLarge")) {
			Info.setCoverUrlLarge(object.getString("coverUrlLarge"));
		}
		if (!object.isNull("coverUrlMiddle")) {
			Info.setCoverUrlMiddle(object.getString("coverUrlMiddle"));
		}
		if (!object.isNull("coverUrlSmall")) {
			Info.setCoverUrlSmall(object.getString("coverUrlSmall"));
		}
		if (!object.isNull("duration")) {
			Info.setDuration(object.getString("duration"));
		}
		QPlayUtil.xiMaVoiceCopy.add(Info);
	}

	/**
	 * Cancels the most recent radio request; does nothing before the first getFMData call.
	 */
	public void releasProvider() {
		if (provider != null) {
			provider.xiMaCancle();
		}
	}
}
