/*
 * Drives a news screen with a left channel list and a right list that pages four rows at a time.
 * The right list shows either fetched news or checkbox rows for choosing which channels appear on
 * the left. Every ChannelProvider request reports back through newsListener, which parses the JSON
 * into mNewsArrayList or mCustomChannelList, recomputes the page count and calls updataTodayNews
 * to cut out the current page. The channel choices are cached as JSON in a private file and reused
 * while their stored update time is within newsTool.UPDATE_PERIOD days. Voice commands from
 * setFilterObj and onReceiveData go through sendMessageIndex and end in headlines read aloud by
 * the TTS player, whose PCM output goes to pcmTransport when the car link supports it.
 */
package com.ellaza.meldeza.launcher.view.morepage;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fgfda.android.launcher.R;
import com.iflytek.tts.TtsService.IWelinkTTSPlayer;
import com.iflytek.tts.TtsService.TTSPlayerImpl;
import com.iflytek.tts.TtsService.TTSUserListener;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.OnProviderListener;
import com.ellaza.android.model.ProviderResult;
import com.ellaza.android.statistics.api.MapbarMobStat;
import com.ellaza.android.widget.MListView;
import com.ellaza.android.widget.MListViewAdapter;
import com.ellaza.scale.ScaleAdapter;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.GlobalConfig;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.bean.ChannelBean;
import com.ellaza.meldeza.launcher.bean.NewsBean;
import com.ellaza.meldeza.launcher.pcm.audioMix.AudioStateListener;
import com.ellaza.meldeza.launcher.pcm.audioMix.AudioStateManager;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.PCMManager;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.PcmTransportFactory;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.impl.BasePcmTransportImpl;
import com.ellaza.meldeza.launcher.pcm.soundRescourceReq.OnSourceResponseListener;
import com.ellaza.meldeza.launcher.pcm.soundRescourceReq.VoiceSourceRequestManager;
import com.ellaza.meldeza.launcher.provider.ChannelProvider;
import com.ellaza.meldeza.launcher.service.NewsDataSender;
import com.ellaza.meldeza.launcher.util.Tools;
import com.ellaza.meldeza.launcher.util.newsTool;
import com.ellaza.meldeza.launcher.view.aitalkpage.service.SoundRecordManager;
import com.ellaza.meldeza.launcher.widget.AOAToast;
import com.ellaza.meldeza.launcher.widget.ImageCache;
import com.ellaza.meldeza.launcher.widget.MyImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with AudioStateManager for SOUND_NEWS and as the TTS player's listener, so
 * audio-focus events and playback callbacks arrive here. It also serves as the click listener for
 * the back, paging and refresh views wired in initView.
 */
public class NewMainPage extends BasePage implements View.OnClickListener,
        AudioStateListener, TTSUserListener {
    private View mView;
    private ActivityInterface mAif;
    private Context mContext;
    private ListView main_leftlist;// 频道列表
    private MListView main_rightlist;// 新闻和定制列表
    private RelativeLayout main_pagelayout;
    private ImageCache mImageCache;
    private NewsListAdapter mNewsListAdapter;
    private ChannelListAdapter mchannelListAdapter;
    private CustonChannelAdapter mCustonChannelAdapter;
    /**
     * Holds only the rows of the current page, rebuilt by updataTodayNews. The news adapter wraps
     * this same list object, so clearing it and notifying the adapter empties the visible rows.
     */
    private List<NewsBean> mShowNewsArrayList = null;// 准备要显示的
    /**
     * Holds the full parsed result of the last news response. The detail page receives this whole
     * list together with an absolute index, not the page slice.
     */
    private ArrayList<NewsBean> mNewsArrayList = null;// 从网络获取的
    /**
     * Holds the left list in this order: today's news at index 0, local news at 1, then the
     * channels marked custom, and the customization entry last. These positions double as select
     * indexes and as news request codes.
     */
    private List<ChannelBean> mshowChannelArrayList;// 准备显示的，包括所有频道，定制频道，默认项
    /**
     * Holds every customizable channel from the server or the cache file; a channel's bIsCustom
     * flag decides whether updateChannelList puts it on the left.
     */
    private List<ChannelBean> mCustomChannelList = null;// 从网络获取的
    /**
     * Holds the page slice of mCustomChannelList shown as checkbox rows. Other channels clear it
     * when selected, so old checkboxes disappear.
     */
    private List<ChannelBean> mshowCustomChannelList = null;// 准备显示的
    private LinearLayout img_back;
    private Button main_previouspage;
    private Button main_nextpage;
    private FrameLayout news_load_failed;
    private FrameLayout news_loading;
    private ProgressBar img_loading;
    private TextView main_pageindex;
    private TextView empty_text;
    private TextView tv_load_hint;
    private TextView tv_load_refrash;
    private String mChannelName;
    // 记录上次用户点击的频道(自定义频道不做记录)
    private String mLastChannelName = "新闻";
    /**
     * Consumed once in viewDidAppear and cleared there, so a filter affects only the next
     * appearance of the page.
     */
    private FilterObj mFilter;
    // 记录上次调频道所需flag
    private int filterFlag = -1;
    /**
     * Keeps a voice command index until the next custom channel list response (request 201)
     * arrives. The listener then replays it through sendMessageIndex, so commands that need
     * channel data still run after it loads.
     */
    private int yuYinIndex = -1;
    /**
     * Sets the page size for page counts and absolute indexes. For example, row 1 on page 3 is
     * item (3-1)*4+1 = 9 of the full list.
     */
    private static int ONEPAGE_COUNT = 4;
    /**
     * Holds the show id of the last channel loaded through updateChannelDate. updataTodayNews
     * compares it with CHANNEL_TODAYNEW, and onLocationChanged compares it with CHANNEL_BENDI.
     */
    private int currChannelId = 0;
    /**
     * Page numbers are 1-based, and the page count is set to 1 when a list is empty, so the label
     * reads "1/1" rather than "1/0".
     */
    private int todayNewsNowPage = 1;
    private int todayNewsPageCount = 1;
    /**
     * nowshowView says which content the right list currently shows. mhttpView says which content
     * a pending request was made for. updataTodayNews replaces the adapter only when the two match
     * the view it was asked to build.
     */
    private rightListView nowshowView = rightListView.newsView;
    private rightListView mhttpView = rightListView.newsView;
    /**
     * Holds the timestamp of the last network fetch of channels. Toggling a channel rewrites the
     * cache with this unchanged value, so user edits do not extend the cache lifetime.
     */
    private long upCustomChannelTime = 0;
    /**
     * Set by onPause and cleared by onResume. resumePlaying refuses to start a player in status 1
     * while it is true.
     */
    private boolean isPause = false;
    private IWelinkTTSPlayer mTtsPlayer;
    /**
     * Set when the voice source is interrupted and cleared when playback starts. While it is set,
     * soundResume replays palyNewsTitles from the start instead of resuming.
     */
    private boolean needRepeat;
    private boolean netState;
    /**
     * Holds the last text handed to initSynthesizerPlayer, kept so an interrupted request can be
     * replayed.
     */
    private String palyNewsTitles;
    /**
     * Maps voice command indexes to localized channel labels, filled by initText. openPinDaoNew
     * looks channels up by these labels. Being static, the map is shared across instances and
     * refilled on each construction.
     */
    public static Map<Integer, String> TTSMap = new HashMap<Integer, String>();

    /** 是否初始化数据 */
    private boolean isFinishedInit = false;

    private BasePcmTransportImpl pcmTransport;
    // 手动加载频道列表list 与内存中名字对应
    private static final int CHANNEL_TODAYNEW = 112; // 今日新闻
    private static final int CHANNEL_BENDI = 128; // 本地新闻
    private static final int CHANNEL_CUSTON = 144; // 频道定制

    /**
     * Selects what the right list shows. updataTodayNews has branches only for newsView and
     * customChannelView.
     */
    private enum rightListView {
        newsView, customChannelView, aboutView, nullView,
    }

    /**
     * Shared by every ChannelProvider request on this page. Code 201 carries the channel list. Any
     * other code is the left-list position that was selected when the request was made, and a
     * response is used only if that position is still selected, so a slow reply for an earlier
     * click cannot overwrite the current channel.
     */
    public OnProviderListener newsListener = new OnProviderListener() {
        @Override
        public void onProviderResponse(int requestCode, int responseCode,
                ProviderResult result) {
            try {
                // Hiding the dialog is guarded so a failure there does not stop the response from
                // being processed.
                mAif.hideProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("news", "requestCode = " + requestCode);
            // A success needs response code 0 and a non-null result; anything else shows the
            // failure panel instead.
            if (responseCode == 0 && null != result) {
                if (news_load_failed.getVisibility() == View.VISIBLE) {
                    news_load_failed.setVisibility(View.GONE);
                }
                if (news_loading.getVisibility() == View.VISIBLE) {
                    news_loading.setVisibility(View.GONE);
                }
                main_pagelayout.setVisibility(View.VISIBLE);

                // 201: 定制频道列表请求
                if (requestCode == 201) {
                    // Passes true so the parsed list is written to the cache file with a fresh
                    // timestamp.
                    resolveChannelData(result.getResponseStr(), true);
                    if (mCustomChannelList != null
                            && mCustomChannelList.size() > 0) {
                        todayNewsNowPage = 1;

                        // Page count is the ceiling of size/4: 9 channels give 9/4+1 = 3 pages,
                        // while 8 give exactly 2.
                        int count = mCustomChannelList.size();
                        if (count % ONEPAGE_COUNT > 0) {
                            todayNewsPageCount = mCustomChannelList.size()
                                    / ONEPAGE_COUNT + 1;
                        } else {
                            todayNewsPageCount = mCustomChannelList.size()
                                    / ONEPAGE_COUNT;
                        }
                    } else {
                        todayNewsNowPage = 1;
                        todayNewsPageCount = 1;
                    }
                    // Passing mhttpView means the checkbox adapter is installed only if the
                    // request came from the customization entry. After the startup fetch,
                    // mhttpView is still newsView, so only the slice and the page label are
                    // updated.
                    updataTodayNews(rightListView.customChannelView, mhttpView);
                    // The index is cleared before the call so that a second 201 response does not
                    // run the same command again.
                    if (yuYinIndex != -1) {
                        int pendingIndex = yuYinIndex;
                        yuYinIndex = -1;
                        sendMessageIndex(pendingIndex);
                    }
                } else if (requestCode == mchannelListAdapter.selectItem) {
                    // If the user moved to the customization view while the request was pending,
                    // the news response is dropped.
                    if (nowshowView == rightListView.newsView) {
                        if (mNewsArrayList != null) {
                            mNewsArrayList.clear();
                            mNewsArrayList = null;
                        }
                        // A fresh list is needed because resolveNewsData only appends.
                        mNewsArrayList = new ArrayList<NewsBean>();
                        resolveNewsData(result.getResponseStr());
                        if (mNewsArrayList != null
                                && mNewsArrayList.size() > 0) {
                            // Same ceiling rule as above: 13 news items give 4 pages, with the
                            // last page holding one item.
                            todayNewsNowPage = 1;
                            int count = mNewsArrayList.size();
                            if (count % ONEPAGE_COUNT > 0) {
                                todayNewsPageCount = mNewsArrayList.size()
                                        / ONEPAGE_COUNT + 1;
                            } else {
                                todayNewsPageCount = mNewsArrayList.size()
                                        / ONEPAGE_COUNT;
                            }
                        } else {
                            todayNewsNowPage = 1;
                            todayNewsPageCount = 1;
                        }
                        updataTodayNews(rightListView.newsView, mhttpView);
                        // Today's news is announced with the str_main_news prefix, and other
                        // channels with their name plus str_other_news_txt. The numbered titles
                        // from getplaycontent follow in both cases.
                        if (filterFlag != -1) {
                            if ("今日要闻".equals(mChannelName)) {
                                initSynthesizerPlayer(mContext
                                        .getString(R.string.str_main_news)
                                        + getplaycontent());
                            } else {
                                initSynthesizerPlayer(mChannelName
                                        + mContext.getString(R.string.str_other_news_txt)
                                        + getplaycontent());
                            }
                            filterFlag = -1;
                        }
                    }
                }
            } else {
                showLoadFailed();
            }
        }

        @Override
        public void onReadResponse(int len, int bufferSize) {
        }
    };

    /**
     * Calls sendMessageIndex with msg.obj unboxed to an int; a message whose obj is not an Integer
     * would throw ClassCastException.
     */
    private Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Object tag = msg.obj;
            sendMessageIndex((Integer) tag);
        }
    };

    /**
     * Each synthesized buffer is sent to pcmTransport with flag 0. The trailing 5 matches the id
     * this page uses with AudioStateManager and VoiceSourceRequestManager.
     */
    @Override
    public void onPlayingData(int totalSize, byte[] mBuffer) {
        if (pcmTransport != null) {
            pcmTransport.producePcm(mBuffer, 0, 5);
        }
    }

    @Override
    public void onPlayStatus(PlayStatus playstatus) {
        // Start and resume send an empty packet with flag 1, and pause and end send one with flag
        // 2, marking stream boundaries around the flag-0 data packets.
        switch (playstatus) {
            case START:
            case RESUME:
                if (pcmTransport != null)
                    pcmTransport.producePcm(new byte[0], 1, 5);
                break;
            case PAUSE:
            case END:
                if (pcmTransport != null)
                    pcmTransport.producePcm(new byte[0], 2, 5);
                // When PCM does not go to the car, audio state 5 is released directly here,
                // because no transport end packet will do it.
                if (!GlobalConfig.isPcmSupport() || !Configs.isConnectCar) {
                    AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER
                            .setAudioState(5, false);
                }
                break;
        }
    }

    @Override
    public void onPlayProgressChange(int beginpos, int endpos, int totalSize) {
    }

    /**
     * Order matters here. initText fills TTSMap and the default channel name before the views are
     * used, and the TTS player exists before any voice command can arrive. The transport header is
     * set before any PCM is produced. If inupdateperiod loaded a fresh cache, the left list is
     * built from it; otherwise only the fixed entries show while the channel request runs.
     */
    public NewMainPage(Context context, View view, ActivityInterface aif) {
        super(context, view, aif);
        this.mContext = context;
        this.mView = view;
        this.mAif = aif;
        Tools.setViewLanguage(mContext, Configs.isZh);
        initText();
        initView();
        initTTS(mContext);
        mImageCache = new ImageCache(mContext);
        if (pcmTransport == null) {
            pcmTransport = PcmTransportFactory.cratePcmTransport(3, mContext);
        }
        pcmTransport.setVoiceHeadInfo(16000, 16, 1, 5);
        AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER
                .registerAudioStateListener(this, AudioStateManager.TypeEnum.SOUND_NEWS);

        // inupdateperiod fills mCustomChannelList from the cache file as a side effect when it
        // returns true, so the network is asked only when the cache is missing or old.
        if (!inupdateperiod()) {
            ChannelProvider mProvider = new ChannelProvider(mContext);
            mProvider.setOnProviderListener(newsListener);
            mProvider.getCustomChannelList();
        }
        updateChannelList(null);
        // Offline at construction shows the failure panel with its refresh text right away.
        if (!mAif.checkNetworkState()) {
            showLoadFailed();
        }
    }

    /**
     * The default channel name comes from a string resource, so page statistics follow the app
     * language.
     */
    private void initText() {
        mLastChannelName = mContext.getString(R.string.str_today_news);
        TTSMap.put(55, mContext.getString(R.string.str_entertainment));
        TTSMap.put(56, mContext.getString(R.string.str_sports));
        TTSMap.put(57, mContext.getString(R.string.str_finance));
        TTSMap.put(58, mContext.getString(R.string.str_technology));
        TTSMap.put(59, mContext.getString(R.string.str_society));
        TTSMap.put(60, mContext.getString(R.string.str_military));
        TTSMap.put(135, mContext.getString(R.string.str_house));
        TTSMap.put(136, mContext.getString(R.string.str_car));
        TTSMap.put(137, mContext.getString(R.string.str_fashion));
        TTSMap.put(138, mContext.getString(R.string.str_constellation));
    }

    /**
     * isPause is cleared before resumePlaying because its status-1 branch requires the page not to
     * be paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        isPause = false;
        MapbarMobStat.onPageStart(mContext, getViewName(mLastChannelName));
        resumePlaying();
    }

    @Override
    public void onPause() {
        super.onPause();
        MapbarMobStat.onPageEnd(mContext, getViewName(mLastChannelName));
        isPause = true;
        pausePlaying();
    }

    /**
     * Page statistics are keyed by the last chosen channel name; getViewName gives an empty name
     * for channels it does not know.
     */
    @Override
    public void viewWillAppear(int viewPosition) {
        super.viewWillAppear(viewPosition);
        MapbarMobStat.onPageStart(mContext, getViewName(mLastChannelName));
    }

    @Override
    public void viewWillDisappear(int viewPosition) {
        super.viewWillDisappear(viewPosition);
        MapbarMobStat.onPageEnd(mContext, getViewName(mLastChannelName));
        // For any player status other than 0 and 8, playback is wound down: PCM forwarding is
        // turned off, a closing packet with flag 2 is sent, the player is stopped, and the car
        // media state is set to not playing.
        if (mTtsPlayer != null
                && mTtsPlayer.getPlayerStatus() != 0
                && mTtsPlayer.getPlayerStatus() != 8) {
            pcmOutput(false);
            if (pcmTransport != null) {
                pcmTransport.producePcm(new byte[0], 2, 5, "supplyNewsEndPackage");
            }
            mTtsPlayer.stop();
            controlPlayImage(false);
        }
    }

    @Override
    public void viewDidAppear(int viewPosition) {
        super.viewDidAppear(viewPosition);
        // A filter with action 0 selects and loads the first channel, today's news, and returns
        // before the first-load branch. Any other action falls through to that branch.
        if (mFilter != null) {
            int action = mFilter.getAction();
            mFilter.getKey();
            mFilter = null;
            if (action == 0) {
                if (mshowChannelArrayList == null
                        || mshowChannelArrayList.size() < action) {
                    return;
                }
                mhttpView = rightListView.newsView;
                initLoadData(action);
                mchannelListAdapter.setSelectItem(action);
                mchannelListAdapter.notifyDataSetChanged();
                return;
            }
        }
        // On the first appearance only, the first channel is loaded and the today-news click event
        // is reported.
        if (!isFinishedInit) {
            isFinishedInit = true;
            initLoadData(0);
            ((MainActivity) mAif).onClick_View_OnClick_Event(mContext,
                    "News_Today_News");
        }

    }

    /**
     * Loads channel `action` only when it is already the selected left item. With the default
     * selection 0 and action 0, this loads today's news; otherwise it does nothing.
     */
    private void initLoadData(int action) {
        int selectedID = mchannelListAdapter.getSelectItem();
        if (mshowChannelArrayList != null && mshowChannelArrayList.size() > action) {
            if (action == selectedID) {
                updateChannelDate(action);
            }
        }
    }

    @Override
    public void viewDidDisappear(int viewPosition) {
        super.viewDidDisappear(viewPosition);
    }

    /**
     * This fixed position is compared with mAif.getCurrentPagePosition, so voice commands and
     * playback act only while this page is on top. onReceiveData also uses it to filter messages.
     */
    @Override
    public int getMyViewPosition() {
        return 10001;
    }

    /**
     * Every key goes back to the previous page and is reported as consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (mAif != null) {
            mAif.showPrevious();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTtsPlayer != null) {
            mTtsPlayer.destroy();
        }

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.ic_back:
                mAif.showPrevious();
                break;
            // At the last page, the click disables the button instead of moving; updataTodayNews
            // re-enables it when a later page appears.
            case R.id.main_nextpage:
                if (todayNewsNowPage < todayNewsPageCount) {
                    todayNewsNowPage++;
                    updataTodayNews(nowshowView, nowshowView);
                } else {
                    main_nextpage.setClickable(false);
                }
                break;
            case R.id.main_previouspage:
                if (todayNewsNowPage > 1) {
                    todayNewsNowPage--;
                    updataTodayNews(nowshowView, nowshowView);
                } else {
                    main_previouspage.setClickable(false);
                }
                break;
            // Refresh reloads whatever channel is selected, using the same path as a left-list
            // click.
            case R.id.tv_load_refrash:
                if (null != mchannelListAdapter)
                    updateChannelDate(mchannelListAdapter.getSelectItem());
                break;
            case R.id.main_icon:
                // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that may not be an
                // Activity.
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse("meldeza.aitalk:"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    private void initView() {
        empty_text = (TextView) mView.findViewById(R.id.empty);
        img_back = (LinearLayout) mView.findViewById(R.id.ic_back);
        main_leftlist = (ListView) mView.findViewById(R.id.main_leftlist);
        main_rightlist = (MListView) mView.findViewById(R.id.main_rightlist);
        // Every touch on the right list is passed on to the list.
        main_rightlist.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        main_pagelayout = (RelativeLayout) mView
                .findViewById(R.id.main_pagelayout);
        main_previouspage = (Button) mView.findViewById(R.id.main_previouspage);
        main_nextpage = (Button) mView.findViewById(R.id.main_nextpage);
        main_pageindex = (TextView) mView.findViewById(R.id.main_pageindex);

        news_load_failed = (FrameLayout) mView
                .findViewById(R.id.news_load_failed);
        news_loading = (FrameLayout) mView.findViewById(R.id.news_loading);
        tv_load_hint = (TextView) mView.findViewById(R.id.tv_load_hint);
        tv_load_refrash = (TextView) mView.findViewById(R.id.tv_load_refrash);
        img_loading = (ProgressBar) mView.findViewById(R.id.img_loading);
        // Both status panels consume their touches, so the list underneath cannot be scrolled or
        // clicked while loading or failure is shown.
        news_load_failed.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        news_loading.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        tv_load_refrash.setOnClickListener(this);
        img_back.setOnClickListener(this);
        main_previouspage.setOnClickListener(this);
        main_nextpage.setOnClickListener(this);
        main_rightlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                switch (nowshowView) {
                    case newsView:
                        // A news row does nothing except show a 2000 ms toast while
                        // Configs.isRvcState, isLocalVRState or isTelphoneState is set, or while
                        // navigation audio is playing or Configs.navi_Brocast is true.
                        if (Configs.isRvcState) {
                            AOAToast.makeText(
                                    mContext,
                                    mContext.getResources().getString(
                                            R.string.welink_mix_rvc_str),
                                    2000).show();
                            break;
                        } else if (Configs.isLocalVRState) {
                            AOAToast.makeText(
                                    mContext,
                                    mContext.getResources().getString(
                                            R.string.welink_mix_local_vr_str),
                                    2000).show();
                            break;
                        } else if (Configs.isTelphoneState) {
                            AOAToast.makeText(
                                    mContext,
                                    mContext.getResources().getString(
                                            R.string.welink_mix_telphone_str),
                                    2000).show();
                            break;
                        }
                        if (AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.checkNaviPlaying() || Configs.navi_Brocast) {
                            AOAToast.makeText(
                                    mContext,
                                    mContext.getResources().getString(
                                            R.string.welink_mix_navi_str),
                                    2000).show();
                            break;
                        }
                        // Opens page 10019 with the whole news list and an absolute index. For
                        // example, row 2 on page 2 gives flag 6. The channel name travels as the
                        // key.
                        FilterObj obj = new FilterObj();
                        ArrayList<Object> objarr = new ArrayList<Object>();
                        objarr.add(mNewsArrayList);
                        obj.setFlag((todayNewsNowPage - 1) * ONEPAGE_COUNT
                                + position);
                        obj.setObjs(objarr);
                        obj.setKey(mChannelName);
                        mAif.showPage(getMyViewPosition(), 10019, obj);
                        break;
                    case customChannelView:
                        // A click on the row, not on the box, toggles the channel to the opposite
                        // of its current checkbox state, using the absolute index into
                        // mCustomChannelList. The page is then redrawn so the checkbox shows the
                        // saved value.
                        changeChannelCustomType(
                                (todayNewsNowPage - 1) * ONEPAGE_COUNT
                                        + position,
                                !((CheckBox) view
                                        .findViewById(R.id.listitem_checkbox_check))
                                        .isChecked());
                        updataTodayNews(rightListView.customChannelView,
                                rightListView.customChannelView);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 根据频道名称获取点击统计事件名称
     */
    private String getClickName(String name) {
        String eventName = "";
        if ("今日要闻".equals(name)) {
            eventName = "News_Today_News";
        } else if ("本地新闻".equals(name)) {
            eventName = "News_Local_News";
        } else if ("体育".equals(name)) {
            eventName = "News_Sports_News";
        } else if ("娱乐".equals(name)) {
            eventName = "News_Entertainment_News";
        } else if ("星座".equals(name)) {
            eventName = "News_Constellation_News";
        } else if ("时尚".equals(name)) {
            eventName = "News_Fashion_News";
        } else if ("社会".equals(name)) {
            eventName = "News_Society_News";
        } else if ("汽车".equals(name)) {
            eventName = "News_Car_News";
        } else if ("房产".equals(name)) {
            eventName = "News_Property_News";
        } else if ("军事".equals(name)) {
            eventName = "News_Military_News";
        } else if ("频道定制".equals(name)) {
            eventName = "News_Channel_Customization";
        }
        return eventName;
    }

    /**
     * 根据频道名称获取页面统计名称
     */
    private String getViewName(String name) {
        String eventName = "";
        if ("今日要闻".equals(name)) {
            eventName = "News_Today_NewsPage";
        } else if ("本地新闻".equals(name)) {
            eventName = "News_Local_NewsPage";
        } else if ("体育".equals(name)) {
            eventName = "News_Sports_NewsPage";
        } else if ("娱乐".equals(name)) {
            eventName = "News_Entertainment_NewsPage";
        } else if ("星座".equals(name)) {
            eventName = "News_Constellation_NewsPage";
        } else if ("时尚".equals(name)) {
            eventName = "News_Fashion_NewsPage";
        } else if ("社会".equals(name)) {
            eventName = "News_Society_NewsPage";
        } else if ("汽车".equals(name)) {
            eventName = "News_Car_NewsPage";
        } else if ("房产".equals(name)) {
            eventName = "News_Property_NewsPages";
        } else if ("军事".equals(name)) {
            eventName = "News_Military_NewsPage";
        }
        return eventName;
    }

    @Override
    public void soundStart(int audioState) {
    }

    @Override
    public void soundEnd(int audioState) {
    }

    /**
     * Called when another audio source takes over; playback pauses only if the conditions in
     * pausePlaying hold.
     */
    @Override
    public void soundPause(int audioState) {
        pausePlaying();
    }

    /**
     * If the voice source was interrupted before playback began, needRepeat is still set, so the
     * whole text is requested again rather than resumed.
     */
    @Override
    public void soundResume(int audioState) {
        if (needRepeat && !TextUtils.isEmpty(palyNewsTitles)) {
            initSynthesizerPlayer(palyNewsTitles);
        } else {
            resumePlaying();
        }
    }

    /**
     * Turns show ids and server channel ids into localized labels. An unlisted id gives "unknown";
     * for example, 203 becomes str_entertainment and 999 becomes "unknown".
     */
    private String getLanguageTextById(int channelId) {
        String languageText = "unknown";
        switch (channelId) {
            case CHANNEL_TODAYNEW:
                languageText = mContext.getString(R.string.str_today_news);
                break;
            case CHANNEL_BENDI:
                languageText = mContext.getString(R.string.str_local_news);
                break;
            case CHANNEL_CUSTON:
                languageText = mContext.getString(R.string.str_channel_custom);
                break;
            case 203:
                languageText = mContext.getString(R.string.str_entertainment);
                break;
            case 202:
                languageText = mContext.getString(R.string.str_sports);
                break;
            case 204:
                languageText = mContext.getString(R.string.str_constellation);
                break;
            case 205:
                languageText = mContext.getString(R.string.str_fashion);
                break;
            case 209:
                languageText = mContext.getString(R.string.str_society);
                break;
            case 210:
                languageText = mContext.getString(R.string.str_car);
                break;
            case 211:
                languageText = mContext.getString(R.string.str_house);
                break;
            case 212:
                languageText = mContext.getString(R.string.str_military);
                break;
            default:
                break;
        }

        return languageText;
    }

    /**
     * Backs the news rows with the current page slice. Each row shows title, abstract and a cached
     * thumbnail.
     */
    class NewsListAdapter extends MListViewAdapter {
        private List<NewsBean> newsList = null;

        private LayoutInflater linflater = LayoutInflater.from(mContext);

        public NewsListAdapter(List<NewsBean> list) {
            this.newsList = list;
        }

        @Override
        public int getCount() {
            return newsList != null ? newsList.size() : 0;
        }

        @Override
        public NewsBean getItem(int arg0) {
            return newsList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        public List getList() {
            return newsList;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            View view = null;
            if (newsList != null) {
                ChannelIDItemHolder cHolder = null;
                // A recycled view is reused only if its tag is this holder type; otherwise a fresh
                // row is inflated, since the right list also shows checkbox rows from another
                // adapter.
                if ((convertView == null)
                        || !(convertView.getTag() instanceof ChannelIDItemHolder)) {
                    convertView = linflater.inflate(
                            R.layout.listview_item_imageandtext, null);
                    cHolder = new ChannelIDItemHolder();
                    cHolder.listitem_imageandtext_image = (MyImageView) convertView
                            .findViewById(R.id.listitem_imageandtext_image);
                    cHolder.listitem_imageandtext_content = (TextView) convertView
                            .findViewById(R.id.listitem_imageandtext_content);
                    cHolder.listitem_imageandtext_abstract = (TextView) convertView
                            .findViewById(R.id.listitem_imageandtext_abstract);
                    convertView.setTag(cHolder);
                } else {
                    cHolder = (ChannelIDItemHolder) (convertView.getTag());
                }

                NewsBean objectinfo = newsList.get(position);
                if (objectinfo != null) {
                    System.out.println("================;;;;"
                            + objectinfo.getTitle() + ";;;url:::"
                            + objectinfo.getSmallpicurl() + ";;;;;" + position);
                    cHolder.listitem_imageandtext_content.setText(objectinfo
                            .getTitle());
                    cHolder.listitem_imageandtext_abstract.setText(objectinfo
                            .getAbstracts());
                    // The image tag combines the URL and the position, for example "url@2", before
                    // the cached drawable is bound.
                    cHolder.listitem_imageandtext_image.setTag(objectinfo
                            .getSmallpicurl() + "@" + position);
                    cHolder.listitem_imageandtext_image
                            .setImageCache(mImageCache,
                                    objectinfo.getSmallpicurl());
                    mImageCache.setDrawableCache(objectinfo.getSmallpicurl(),
                            cHolder.listitem_imageandtext_image);
                }
                if (convertView != null) {
                    // The row id is set to the absolute item index, so row 3 on page 2 gets id 7.
                    convertView.setId((todayNewsNowPage - 1) * ONEPAGE_COUNT
                            + position);
                }
                view = convertView;
            }
            return view;
        }

        @Override
        public void recycle(View view) {
            // Releases the thumbnail held by the row's MyImageView when the row is handed back.
            MyImageView icon = (MyImageView) view
                    .findViewById(R.id.listitem_imageandtext_image);
            if (icon != null) {
                icon.recycle();
            }
        }

        class ChannelIDItemHolder {
            MyImageView listitem_imageandtext_image;
            TextView listitem_imageandtext_content;
            TextView listitem_imageandtext_abstract;
        }
    }

    /**
     * Backs the customization rows. getItem returns null, so callers work with positions and
     * mCustomChannelList directly.
     */
    class CustonChannelAdapter extends MListViewAdapter {
        private List<ChannelBean> customchannelList = null;
        private LayoutInflater linflater = LayoutInflater.from(mContext);

        public CustonChannelAdapter(List<ChannelBean> list) {
            this.customchannelList = list;
        }

        @Override
        public int getCount() {
            return customchannelList != null ? customchannelList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {

            return arg0;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            View view = null;
            if (customchannelList != null) {
                CustomChannelItemHolder cHolder = null;
                if ((convertView == null)
                        || !(convertView.getTag() instanceof CustomChannelItemHolder)) {
                    convertView = linflater.inflate(
                            R.layout.listview_item_checkbox, null);
                    cHolder = new CustomChannelItemHolder();
                    cHolder.listitem_checkbox_name = (TextView) convertView
                            .findViewById(R.id.listitem_checkbox_name);
                    cHolder.listitem_checkbox_check = (CheckBox) convertView
                            .findViewById(R.id.listitem_checkbox_check);
                    convertView.setTag(cHolder);
                    final CustomChannelItemHolder holder = cHolder;
                    // The listener is attached only when the row is inflated, and it passes the
                    // box's already-toggled state to changeChannelCustomType.
                    cHolder.listitem_checkbox_check
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    changeChannelCustomType(
                                            (todayNewsNowPage - 1)
                                                    * ONEPAGE_COUNT + position,
                                            holder.listitem_checkbox_check
                                                    .isChecked());

                                }
                            });
                } else {
                    cHolder = (CustomChannelItemHolder) (convertView.getTag());
                }

                ChannelBean objectinfo = customchannelList.get(position);
                if (objectinfo != null) {
                    System.out.println("============:::::::"
                            + objectinfo.getChannelName() + ";;;;;"
                            + objectinfo.getbIsCustom());
                    // The label comes from the channel id rather than the server name, so it
                    // follows the app language.
                    String channelName = getLanguageTextById(objectinfo
                            .getChannelId());
                    cHolder.listitem_checkbox_name.setText(channelName);
                    cHolder.listitem_checkbox_check.setChecked(objectinfo
                            .getbIsCustom());
                }
                view = convertView;
            }
            return view;
        }

        class CustomChannelItemHolder {
            TextView listitem_checkbox_name;
            CheckBox listitem_checkbox_check;
        }
    }

    /**
     * selectItem marks the highlighted left row and is also the request code for news fetches,
     * which newsListener matches against. getItem builds a new row view rather than returning
     * data.
     */
    class ChannelListAdapter extends ScaleAdapter {
        private List<ChannelBean> channelList = null;
        private LayoutInflater linflater = LayoutInflater.from(mContext);
        private int selectItem = 0;

        public ChannelListAdapter(List<ChannelBean> list) {
            this.channelList = list;
        }

        public void setSelectItem(int item) {
            selectItem = item;
        }

        public int getSelectItem() {
            return selectItem;
        }

        @Override
        public int getCount() {
            return channelList != null ? channelList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getView(position, null, main_leftlist);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            View view = null;
            if (channelList != null) {
                ChannelIDItemHolder cHolder = null;
                if ((convertView == null)
                        || !(convertView.getTag() instanceof ChannelIDItemHolder)) {
                    convertView = linflater.inflate(
                            R.layout.listview_item_onetext, null);
                    cHolder = new ChannelIDItemHolder();
                    cHolder.listitem_onetext_content = (TextView) convertView
                            .findViewById(R.id.listitem_onetext_content);
                    convertView.setTag(cHolder);
                } else {
                    cHolder = (ChannelIDItemHolder) (convertView.getTag());
                }

                ChannelBean objectinfo = channelList.get(position);
                if (objectinfo != null) {
                    String channelName;
                    // 没有显示id时使用频道id
                    int channelId = objectinfo.getChannelShowId();
                    // Only the fixed entries created in updateChannelList get a show id; channels
                    // parsed from server data fall back to their server id.
                    if (channelId <= 0) {
                        channelId = objectinfo.getChannelId();
                    }
                    channelName = getLanguageTextById(channelId);
                    cHolder.listitem_onetext_content.setText(channelName);
                }

                // Colors are set on every bind, white on setting_blue for the selected row and
                // gray on transparent otherwise, so recycled rows do not keep an old highlight.
                cHolder.listitem_onetext_content
                        .setTextColor(mContext
                                .getResources()
                                .getColor(
                                        position == selectItem ? R.color.white
                                                : R.color.gray));
                cHolder.listitem_onetext_content.setBackgroundColor(mContext
                        .getResources().getColor(
                                position == selectItem ? R.color.setting_blue
                                        : R.color.transparent));
                view = convertView;
            }
            return view;
        }

        @Override
        public View getScaleView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }

        class ChannelIDItemHolder {

            TextView listitem_onetext_content;
        }
    }

    /**
     * Shows the list and hides the empty-state text that resolveNewsData reveals for a non-"0"
     * status.
     */
    private void noShowAboutVersion() {
        empty_text.setVisibility(View.GONE);
        main_rightlist.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the page slice from indexes (page-1)*4 up to page*4, or up to the list end on the
     * last page. For example, with 10 items and 3 pages, page 3 holds items 8 and 9. A new adapter
     * is installed only when rView equals rHttpView; calls passing nowshowView twice just redraw
     * the current content.
     */
    private void updataTodayNews(rightListView rView, rightListView rHttpView) {
        switch (rView) {
            case newsView:
                if (mShowNewsArrayList != null) {
                    mShowNewsArrayList.clear();
                    mShowNewsArrayList = null;
                }
                mShowNewsArrayList = new ArrayList<NewsBean>();
                if (todayNewsNowPage != todayNewsPageCount) {
                    for (int i = (todayNewsNowPage - 1) * ONEPAGE_COUNT; i < todayNewsNowPage
                            * ONEPAGE_COUNT; i++) {
                        mShowNewsArrayList.add(mNewsArrayList.get(i));
                    }
                } else {
                    if (mNewsArrayList != null) {
                        for (int i = (todayNewsNowPage - 1) * ONEPAGE_COUNT; i < mNewsArrayList
                                .size(); i++) {
                            mShowNewsArrayList.add(mNewsArrayList.get(i));
                        }
                    }
                }
                if (rView == rHttpView) {
                    nowshowView = rHttpView;
                    mNewsListAdapter = new NewsListAdapter(mShowNewsArrayList);
                    main_rightlist.setAdapter(mNewsListAdapter);
                }

                // While today's news is the current channel, every redraw of the news view
                // broadcasts the first item of the full list.
                if (currChannelId == CHANNEL_TODAYNEW) {
                    if (mNewsArrayList != null && !mNewsArrayList.isEmpty()) {
                        NewsBean bean = mNewsArrayList.get(0);
                        sendCommandData(bean);
                    }
                }
                break;
            case customChannelView:
                if (mshowCustomChannelList != null) {
                    mshowCustomChannelList.clear();
                    mshowCustomChannelList = null;
                }
                mshowCustomChannelList = new ArrayList<ChannelBean>();
                if (todayNewsNowPage != todayNewsPageCount) {
                    for (int i = (todayNewsNowPage - 1) * ONEPAGE_COUNT; i < todayNewsNowPage
                            * ONEPAGE_COUNT; i++) {
                        mshowCustomChannelList.add(mCustomChannelList.get(i));
                    }
                } else {
                    for (int i = (todayNewsNowPage - 1) * ONEPAGE_COUNT; i < mCustomChannelList
                            .size(); i++) {
                        mshowCustomChannelList.add(mCustomChannelList.get(i));
                    }
                }
                if (rView == rHttpView) {
                    nowshowView = rHttpView;
                    mCustonChannelAdapter = new CustonChannelAdapter(
                            mshowCustomChannelList);
                    main_rightlist.setAdapter(mCustonChannelAdapter);
                }
                break;
            default:
                break;
        }
        // The label and the enabled state and drawable of both paging buttons are refreshed after
        // every slice, so the buttons disabled in onClick come back on other pages.
        main_pageindex.setText(todayNewsNowPage + "/" + todayNewsPageCount);
        if (todayNewsNowPage == 1) {
            main_previouspage.setClickable(false);
            main_previouspage.setBackgroundResource(R.drawable.setting_help_ic_n_up);
        } else {
            main_previouspage.setClickable(true);
            main_previouspage
                    .setBackgroundResource(R.drawable.setting_help_last_page);
        }
        if (todayNewsPageCount == todayNewsNowPage) {
            main_nextpage.setClickable(false);
            main_nextpage.setBackgroundResource(R.drawable.setting_help_ic_n_down);
        } else {
            main_nextpage.setClickable(true);
            main_nextpage.setBackgroundResource(R.drawable.setting_help_next_page);
        }
    }

    /**
     * Broadcasts an updateNewsList command built by NewsDataSender; any exception is ignored, so a
     * failed broadcast leaves the page unchanged.
     */
    private void sendCommandData(NewsBean bean) {
        try {
            Intent intent = new Intent("com.meldeza.action.NEWS_COMMAND_RESULT");
            intent.putExtra(
                    "com.meldeza.extra.COMMAND_DATA",
                    NewsDataSender.generateCommandData("updateNewsList",
                            NewsDataSender.generateMusicExtData(bean)));
            mContext.sendBroadcast(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the left list and selects the row whose name equals value; null selects nothing
     * new, so the adapter's default of 0 applies. The customization entry's index is the list size
     * before it is added: with three custom channels, it becomes index 5.
     */
    private void updateChannelList(String value) {
        if (mshowChannelArrayList != null) {
            mshowChannelArrayList.clear();
            mshowChannelArrayList = null;
        }
        mshowChannelArrayList = new ArrayList<ChannelBean>();

        ChannelBean objbean = null;
        int selectIndex = -1;
        objbean = new ChannelBean();

        objbean.setChannelId(201);
        objbean.setChannelName(mContext.getResources().getString(
                R.string.str_today_news));
        // 直接指定对应的识别id
        objbean.setChannelShowId(CHANNEL_TODAYNEW);

        // Only today's entry gets server channel id 201, so later selection of it fetches channel
        // 201 through openTodayNew.
        if (objbean.getChannelName().equals(value)) {
            selectIndex = 0;
        }

        mshowChannelArrayList.add(objbean);

        objbean = new ChannelBean();
        objbean.setChannelName(mContext.getResources().getString(
                R.string.str_local_news));
        objbean.setChannelShowId(CHANNEL_BENDI);

        if (objbean.getChannelName().equals(value)) {
            selectIndex = 1;
        }

        mshowChannelArrayList.add(objbean);
        if (mCustomChannelList != null && mCustomChannelList.size() > 0) {
            for (int i = 0; i < mCustomChannelList.size(); i++) {
                // Channels whose bIsCustom flag is false stay in mCustomChannelList but are left
                // off the left list.
                if (mCustomChannelList.get(i).getbIsCustom()) {

                    if (mCustomChannelList.get(i).getChannelName()
                            .equals(value)) {
                        selectIndex = 2 + i;
                    }

                    mshowChannelArrayList.add(mCustomChannelList.get(i));
                }
            }
        }

        objbean = new ChannelBean();
        objbean.setChannelName(mContext.getResources().getString(
                R.string.str_channel_custom));
        objbean.setChannelShowId(CHANNEL_CUSTON);
        if (objbean.getChannelName().equals(value)) {
            selectIndex = mshowChannelArrayList.size();
        }

        mshowChannelArrayList.add(objbean);

        // A new adapter is created on every rebuild, which resets the selection to 0 unless a
        // match was found above.
        mchannelListAdapter = new ChannelListAdapter(mshowChannelArrayList);

        if (selectIndex != -1) {
            mchannelListAdapter.setSelectItem(selectIndex);
        }
        main_leftlist.setAdapter(mchannelListAdapter);
        main_leftlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                //获取点击的频道
                String channelName = mchannelListAdapter.channelList.get(position)
                        .getChannelName();
                //转换成事件Id
                String clickName = getClickName(channelName);
                int nowChannelID = mchannelListAdapter.channelList.get(position).getChannelShowId();

                ((MainActivity) mAif).onClick_View_OnClick_Event(
                        mContext, clickName);
                // Statistics switch to the new channel, except for the customization entry, which
                // keeps the previous channel's page open.
                if (CHANNEL_CUSTON != nowChannelID) {
                    MapbarMobStat.onPageEnd(mContext,
                            getViewName(mLastChannelName));
                    mLastChannelName = channelName;
                    MapbarMobStat.onPageStart(mContext,
                            getViewName(mLastChannelName));
                }
                updateChannelDate(position);
            }
        });
    }

    /**
     * Highlights the row, then branches on its show id: today's news, local news, customization,
     * or a server channel. Request codes come from the selection set here, so the highlight must
     * be updated before any fetch.
     */
    private void updateChannelDate(final int position) {
        mchannelListAdapter.setSelectItem(position);
        mchannelListAdapter.notifyDataSetChanged();
        netState = mAif.checkNetworkState();
        int nowChannelID = mchannelListAdapter.channelList.get(position).getChannelShowId();
        currChannelId = nowChannelID;

        if (CHANNEL_TODAYNEW == nowChannelID) {
            closeLoadView();
            openTodayNew(netState);
            nowshowView = rightListView.newsView;
        } else if (CHANNEL_BENDI == nowChannelID) {
            closeLoadView();
            openLocalNew(netState);
            nowshowView = rightListView.newsView;
        } else if (CHANNEL_CUSTON == nowChannelID) {
            // For customization with channels already loaded, the checkbox rows are paged and
            // shown at once. Without them, a fetch is started with mhttpView set so the 201
            // response installs the checkbox adapter.
            main_pagelayout.setVisibility(View.VISIBLE);
            //频道定制

            if (mCustomChannelList != null && mCustomChannelList.size() > 0) {

                int count = mCustomChannelList.size();
                if (count % ONEPAGE_COUNT > 0) {
                    todayNewsPageCount = mCustomChannelList.size()
                            / ONEPAGE_COUNT + 1;
                } else {
                    todayNewsPageCount = mCustomChannelList.size()
                            / ONEPAGE_COUNT;
                }
                nowshowView = rightListView.customChannelView;
                noShowAboutVersion();
                todayNewsNowPage = 1;

                updataTodayNews(rightListView.customChannelView,
                        rightListView.customChannelView);
            } else {

                mhttpView = rightListView.customChannelView;
                ChannelProvider mProvider = new ChannelProvider(mContext);
                mProvider.setOnProviderListener(newsListener);
                mProvider.getCustomChannelList();
                showLoading();
            }
        } else {
            closeLoadView();
            // Server channels clear the checkbox rows first, so old customization rows do not show
            // while news loads.
            if (mshowCustomChannelList != null) {
                if (mCustonChannelAdapter != null) {
                    mshowCustomChannelList.clear();
                    mCustonChannelAdapter.notifyDataSetChanged();
                }
            }
            if (netState) {
                mhttpView = rightListView.newsView;
                noShowAboutVersion();
                // Uses the channel's server id and name, with this position as the request code.
                getNewsData(
                        mchannelListAdapter.channelList.get(position)
                                .getChannelId(),
                        mchannelListAdapter.channelList.get(position)
                                .getChannelName());
            } else {
                // Offline, the slice is cleared through the adapter so the old channel's rows
                // disappear before the failure panel shows.
                if (mShowNewsArrayList != null) {
                    mShowNewsArrayList.clear();
                    mNewsListAdapter.notifyDataSetChanged();
                    mShowNewsArrayList = null;
                }
                showLoadFailed();
            }
            nowshowView = rightListView.newsView;
        }
    }

    /**
     * Today's news requests channel 201. The paging bar is hidden until newsListener shows it on a
     * successful response.
     */
    private void openTodayNew(boolean netState) {
        if (mshowCustomChannelList != null) {
            if (mCustonChannelAdapter != null) {
                mshowCustomChannelList.clear();
                mCustonChannelAdapter.notifyDataSetChanged();
            }
        }
        if (netState) {
            mhttpView = rightListView.newsView;
            noShowAboutVersion();
            main_pagelayout.setVisibility(View.GONE);
            getNewsData(201, mContext.getResources()
                    .getString(R.string.str_today_news));
        } else {
            if (mShowNewsArrayList != null) {
                mShowNewsArrayList.clear();
                mShowNewsArrayList = null;
                mNewsListAdapter.notifyDataSetChanged();
            }
            showLoadFailed();
        }
    }

    /**
     * Local news needs a location fix. With no fix and Configs coordinates at 0,0, the method
     * shows the failure panel and a toast, and marks bisClickLocNews so onLocationChanged reloads
     * once a fix arrives.
     */
    private void openLocalNew(boolean netState) {
        if (mshowCustomChannelList != null) {
            if (mCustonChannelAdapter != null) {
                mshowCustomChannelList.clear();
                mCustonChannelAdapter.notifyDataSetChanged();
            }
        }
        if (netState) {
            if (!isHaslocation && Configs.lon == 0 && Configs.lat == 0) {
                showLoadFailed();
                AOAToast.makeText(mContext, "正在定位中，请稍候重试", 1).show();
                bisClickLocNews = true;
                filterFlag = -1;
                return;
            }
            mhttpView = rightListView.newsView;
            noShowAboutVersion();
            main_pagelayout.setVisibility(View.GONE);
            // Requests channel 206 with Configs.lon and Configs.lat; the selected position is the
            // request code, as for other news.
            getLocNewsData(206, mContext.getResources()
                    .getString(R.string.str_local_news));
        } else {
            if (mShowNewsArrayList != null) {
                mShowNewsArrayList.clear();
                mShowNewsArrayList = null;
                mNewsListAdapter.notifyDataSetChanged();
            }
            showLoadFailed();
        }
    }

    /**
     * Replaces mCustomChannelList with the channels of a status-"0" response, where each item
     * needs id and name and bisCustom is optional. On malformed JSON, the list keeps whatever was
     * parsed before the error, possibly nothing. bissave is true for network data, which stamps
     * the time and writes the cache, and false when reading the cache.
     */
    private void resolveChannelData(String data, boolean bissave) {
        if (mCustomChannelList != null) {
            mCustomChannelList.clear();
            mCustomChannelList = null;
        }

        mCustomChannelList = new ArrayList<ChannelBean>();

        try {
            JSONObject json = new JSONObject(data);
            if ("0".equals(json.getString("status"))) {
                JSONArray jsonarry = json.getJSONArray("item");
                if (jsonarry != null) {
                    int length = jsonarry.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject obj = jsonarry.getJSONObject(i);

                        ChannelBean objbean = new ChannelBean();
                        objbean.setChannelId(obj.getInt("id"));
                        objbean.setChannelName(obj.getString("name"));
                        if (obj.has("bisCustom")) {
                            objbean.setbIsCustom(obj.getBoolean("bisCustom"));
                        }
                        mCustomChannelList.add(objbean);
                    }
                }

                if (bissave) {
                    upCustomChannelTime = System.currentTimeMillis();
                    saveCustomChannel(mCustomChannelList,
                            System.currentTimeMillis());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (Configs.isDebug) {
            for (int i = 0; i < mCustomChannelList.size(); i++) {
                System.out.println("==========resolveChannelData:::"
                        + mCustomChannelList.get(i).getChannelId() + ";;;;"
                        + mCustomChannelList.get(i).getChannelName());
            }
        }
    }

    /**
     * An out-of-range position skips the toggle, but the list is still saved and the left list
     * rebuilt. The cache keeps the old timestamp. inupdateperiod then reloads the file into a new
     * mCustomChannelList while the cache is fresh, and the left list is rebuilt with the
     * customization entry selected.
     */
    private void changeChannelCustomType(int position, boolean bcustomtype) {
        if (mCustomChannelList != null && mCustomChannelList.size() > position) {
            mCustomChannelList.get(position).setbIsCustom(bcustomtype);
        }
        saveCustomChannel(mCustomChannelList, upCustomChannelTime);
        inupdateperiod();
        updateChannelList(mContext.getResources()
                .getString(R.string.str_channel_custom));
    }

    /**
     * Writes the format that resolveChannelData and inupdateperiod read: status "0", an item array
     * of id, name and bisCustom, and updatetime. A null list writes nothing.
     */
    private void saveCustomChannel(List<ChannelBean> list, long mupdatetime) {
        File localFile = new File(mContext.getFilesDir(), "customNews");
        if (list != null) {
            try {
                JSONObject jsonobj = new JSONObject();
                JSONArray jsonarry = new JSONArray();

                for (int i = 0; i < list.size(); i++) {
                    JSONObject jsson = new JSONObject();

                    jsson.put("id", list.get(i).getChannelId());
                    jsson.put("name", list.get(i).getChannelName());
                    jsson.put("bisCustom", list.get(i).getbIsCustom());

                    jsonarry.put(jsson);
                }
                jsonobj.put("item", jsonarry);
                jsonobj.put("status", "0");
                jsonobj.put("updatetime", mupdatetime);

                newsTool.toFile(jsonobj.toString(), localFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true and loads the cached channels when the file's updatetime is less than
     * UPDATE_PERIOD days old, computed as days*24*60*60*1000 ms; a period of 1 allows 86,400,000
     * ms. A missing or empty file, a missing updatetime or bad JSON returns false.
     */
    private boolean inupdateperiod() {
        boolean iresult = false;
        long nowtime = System.currentTimeMillis();

        File localFile = new File(mContext.getFilesDir(), "customNews");
        String mStrContent = newsTool.toString(localFile);
        System.out.println("====inupdateperiod====111111111111:::"
                + mStrContent);
        if (mStrContent != null && !mStrContent.equals("")) {
            try {
                JSONObject jsonobj = new JSONObject(mStrContent);
                upCustomChannelTime = jsonobj.getLong("updatetime");

                if ((nowtime - upCustomChannelTime) < newsTool.UPDATE_PERIOD
                        * 24 * 60 * 60 * 1000) {
                    resolveChannelData(mStrContent, false);
                    iresult = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return iresult;
    }

    /**
     * Appends to mNewsArrayList, so the caller must create that list first. Every item field is
     * optional. A non-"0" status shows the empty-state text and adds nothing.
     */
    private void resolveNewsData(String data) {
        try {
            JSONObject json = new JSONObject(data);

            if ("0".equals(json.getString("status"))) {
                JSONArray jsonarry = json.getJSONArray("item");
                if (jsonarry != null) {
                    int length = jsonarry.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject obj = jsonarry.getJSONObject(i);
                        System.out.println("============json:::::"
                                + obj.toString());
                        NewsBean newsbean = new NewsBean();
                        if (obj.has("newsId")) {
                            newsbean.setNewsId(obj.getString("newsId"));
                            System.out.println("==========newsid"
                                    + newsbean.getNewsId());
                        }
                        if (obj.has("title")) {
                            System.out.println("=======newstitle::::"
                                    + obj.getString("title"));
                            newsbean.setTitle(obj.getString("title"));
                        }
                        if (obj.has("abstracts")) {
                            newsbean.setAbstracts(obj.getString("abstracts"));
                        }
                        if (obj.has("pubDate")) {
                            // pubDate is parsed by newsTool.parseDateTime before it is stored.
                            newsbean.setPubDate(newsTool.parseDateTime(obj
                                    .getString("pubDate")));
                        }
                        if (obj.has("source")) {
                            newsbean.setSource(obj.getString("source"));
                        }
                        if (obj.has("smallpicurl")) {
                            newsbean.setSmallpicurl(obj
                                    .getString("smallpicurl"));
                        }
                        if (obj.has("newsType")) {
                            newsbean.setNewsType(obj.getString("newsType"));
                        }
                        if (obj.has("author")) {
                            newsbean.setAuthor(obj.getString("author"));
                        }
                        if (obj.has("content")) {
                            newsbean.setContent(obj.getString("content"));
                        }
                        mNewsArrayList.add(newsbean);
                    }
                }
            } else {
                empty_text.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The tag must be an Integer voice index. It runs at once and is also kept in yuYinIndex, so
     * it runs again when the next channel list response arrives.
     */
    @Override
    public void setFilterObj(int viewPosition, FilterObj filter) {
        super.setFilterObj(viewPosition, filter);
        if (filter != null && filter.getTag() != null) {
            Object object = filter.getTag();
            yuYinIndex = (Integer) object;
            filterFlag = (Integer) object;
            sendMessageIndex((Integer) object);
        }
    }

    /**
     * Ignores messages for other page positions. Code 23 dispatches a voice index and 24 forwards
     * to onNewsReceive. Code 27 resumes at player status 3 and pauses at status 2, while 29
     * resumes only at status 4. Code 700 with 1 or 2 plays or pauses, 102 and 103 pause, and 101
     * resumes.
     */
    @Override
    public void onReceiveData(int viewPosition, int method, Object obj) {
        super.onReceiveData(viewPosition, method, obj);
        if (viewPosition != getMyViewPosition())
            return;
        if (method == 23 && obj != null) {
            Log.e("message", "onReceiveData: ");
            filterFlag = (Integer) obj;
            sendMessageIndex((Integer) obj);
        } else if (method == 24 && obj != null) {
            onNewsReceive((Integer) obj);
        } else if (method == 27 && mTtsPlayer != null) {
            if (mTtsPlayer.getPlayerStatus() == 3) {
                resumePlaying();
            } else if (mTtsPlayer.getPlayerStatus() == 2) {
                pausePlaying();
            }
        } else if (method == 29 && mTtsPlayer != null) {
            if (mTtsPlayer.getPlayerStatus() == 4) {
                resumePlaying();
            }
        } else if (method == 700) {
            if (obj == null) return;
            if (obj instanceof Integer) {
                Integer status = (Integer) obj;
                if (status == 1) {
                    //播放
                    resumePlaying();
                } else if (status == 2) {
                    //暂停
                    pausePlaying();
                }
            }
        } else if (method == 102) {
            pausePlaying();
        } else if (method == 103) {
            pausePlaying();
        } else if (method == 101) {
            resumePlaying();
        }
    }

    /**
     * Pauses only at player status 2 and only while this page is on top, then reports the car
     * media state as not playing.
     */
    public void pausePlaying() {
        if (mTtsPlayer != null
                && mTtsPlayer.getPlayerStatus() == 2) {
            if (mAif.getCurrentPagePosition() == getMyViewPosition()) {
                mTtsPlayer.pause();
                controlPlayImage(false);
            }
        }
    }

    /**
     * Resumes at player status 3, or at status 1 when the page is on top, not paused, and
     * Configs.isTelphoneState is false. It first asks for voice source 5, and playback continues
     * only in the asynchronous success callback; on refusal, the media state is set to not
     * playing.
     */
    public void resumePlaying() {
        if (mTtsPlayer.getPlayerStatus() == 3
                || (mTtsPlayer.getPlayerStatus() == 1
                && !isPause && !Configs.isTelphoneState
                && mAif.getCurrentPagePosition() == getMyViewPosition())) {
            VoiceSourceRequestManager.getInstance(mContext)
                    .setOnSourceResponseListener(5, new OnSourceResponseListener() {
                        @Override
                        public void onResult(int AudioState, boolean isSuccess) {
                            if (!isSuccess) {
                                controlPlayImage(false);
                            } else {
                                controlPlayImage(true);
                                // The success callback calls pause() and then resume() on the
                                // player.
                                mTtsPlayer.pause();
                                mTtsPlayer.resume();
                            }
                        }

                        @Override
                        public void onInterrupt(int AudioState, boolean isInterrupt) {
                        }
                    });
        }
    }

    /**
     * Stores the playing flag in Configs.NEWSPLAY, clears needRepeat when playback starts, and
     * reports media state 1 for playing or 2 otherwise through PCMManager.
     */
    private void controlPlayImage(boolean isPlay) {
        Configs.NEWSPLAY = isPlay;
        if (isPlay) {
            needRepeat = false;
        }
        PCMManager.getInstance(mContext).notifyCarMediaState(
                2,
                isPlay ? 1 : 2);
    }

    private void sendMessageIndex(int messageIndex) {
        // Index values not listed below are ignored.
        switch (messageIndex) {
            case 83:
                // 今日要闻
                filterFlag = 83;
                // Reads the current page's titles only while this page is on top; an empty page
                // reads nothing.
                if (mAif.getCurrentPagePosition() == getMyViewPosition()) {
                    String nowTitles = getplaycontent();
                    if (!TextUtils.isEmpty(nowTitles)) {
                        initSynthesizerPlayer("主要新闻有" + nowTitles);
                    }
                }
                break;
            case 139:
                // 本地新闻
                if (mAif.getCurrentPagePosition() == 10019) {
                    mAif.sendToPage(10019, 26, null);
                }
                if (mchannelListAdapter != null) {
                    mchannelListAdapter.setSelectItem(1);
                    mchannelListAdapter.notifyDataSetChanged();
                    openLocalNew(mAif.checkNetworkState());
                }
                break;
            // Sets filterFlag so the loaded headlines are read aloud, then selects row 0 and opens
            // today's news.
            case 140:
                filterFlag = 83;
                if (mAif.getCurrentPagePosition() == 10019) {
                    mAif.sendToPage(10019, 26, null);
                }
                if (mchannelListAdapter != null) {
                    mchannelListAdapter.setSelectItem(0);
                    mchannelListAdapter.notifyDataSetChanged();
                    openTodayNew(mAif.checkNetworkState());
                }
                break;
            case 60:
                // 军事
            case 59:
                // 社会
            case 58:
                // 科技
            case 57:
                // 金融
            case 56:
                // 体育
            case 55:
                // 娱乐
            case 137:
                // 时尚
            case 136:
                // 汽车
            case 135:
                // 房产
            case 138:
                // 星座
                filterFlag = 83;
                if (mAif.getCurrentPagePosition() == 10019) {
                    mAif.sendToPage(10019, 26, null);
                }
                openPinDaoNew(messageIndex);
                break;
        }
    }

    /**
     * The current left selection is the request code that newsListener checks, so the selection
     * must be set before this call.
     */
    private void getNewsData(int channelId, String channelName) {
        mChannelName = channelName;
        ChannelProvider mProvider = new ChannelProvider(mContext);
        mProvider.setOnProviderListener(newsListener);
        mProvider.getTodayNewsList(channelId, mchannelListAdapter.selectItem);
        showLoading();
    }

    private void getLocNewsData(int channelId, String channelName) {
        mChannelName = channelName;
        ChannelProvider mProvider = new ChannelProvider(mContext);
        mProvider.setOnProviderListener(newsListener);
        mProvider.getLocNewsList(channelId, Configs.lon, Configs.lat,
                mchannelListAdapter.selectItem);
        showLoading();
    }

    /**
     * Values 1 to 4 open that row of the current page while news is shown: message 2 on page 3
     * opens item 9. Values 24 and 25 move one page back or forward and speak a prompt, or a
     * boundary message at the first or last page. Value 63 goes back.
     */
    public void onNewsReceive(int message) {
        switch (message) {
            case 1:

            case 2:

            case 3:

            case 4:
                if (nowshowView == rightListView.newsView
                        && (message > 0 && 4 >= message)) {

                    FilterObj Filterobj = new FilterObj();
                    ArrayList<Object> objarr = new ArrayList<Object>();
                    objarr.add(mNewsArrayList);
                    if (todayNewsNowPage != todayNewsPageCount) {
                        Filterobj.setFlag(message - 1
                                + (todayNewsNowPage - 1) * ONEPAGE_COUNT);
                    } else {
                        Filterobj.setFlag(message - 1
                                + (todayNewsNowPage - 1) * ONEPAGE_COUNT);
                    }
                    Filterobj.setObjs(objarr);
                    Filterobj.setKey(mChannelName);
                    mAif.showPage(getMyViewPosition(), 10019, Filterobj);
                }
                break;
            case 24:
                if (todayNewsNowPage > 1) {
                    todayNewsNowPage--;
                    updataTodayNews(nowshowView, nowshowView);
                    SoundRecordManager.getSoundRecordManager().playSceneData(
                            mContext.getString(R.string.open_news_nexpage),
                            null, 906);
                } else {
                    SoundRecordManager.getSoundRecordManager().playSceneData(
                            mContext.getString(R.string.new_first_txt), null,
                            907);
                }
                break;
            case 25:
                if (todayNewsNowPage < todayNewsPageCount) {
                    todayNewsNowPage++;
                    updataTodayNews(nowshowView, nowshowView);
                    SoundRecordManager.getSoundRecordManager().playSceneData(
                            mContext.getString(R.string.open_news_prepage),
                            null, 906);
                } else {
                    SoundRecordManager.getSoundRecordManager().playSceneData(
                            mContext.getString(R.string.news_end_txt), null,
                            907);
                }
                break;
            case 63:
                mAif.showPrevious();
                break;
            default:
                break;
        }
    }

    /**
     * Finds the first channel whose name contains the topic label. An uncustomized channel is
     * marked custom, saved and announced first, then its left row is selected and its news
     * fetched. If the loop reaches the last channel without a match, the absence is announced; an
     * empty list announces nothing.
     */
    private void openPinDaoNew(int messageIndex) {
        if (mCustomChannelList == null) {
            return;
        }
        for (int i = 0; i < mCustomChannelList.size(); i++) {
            ChannelBean bean = mCustomChannelList.get(i);
            if (bean.getChannelName().contains(TTSMap.get(messageIndex))) {
                if (!bean.getbIsCustom()) {// 频道未定制时先加入定制
                    bean.setbIsCustom(true);
                    changeChannelCustomType(i, true);
                    sendPlayTextBroadcast("已经为您添加"
                            + TTSMap.get(messageIndex) + "频道");
                }
                for (int j = 0; j < mshowChannelArrayList.size(); j++) {
                    if ((mshowChannelArrayList.get(j).getChannelName())
                            .contains(TTSMap.get(messageIndex))) {
                        mchannelListAdapter.setSelectItem(j);
                        break;
                    }
                }
                mchannelListAdapter.notifyDataSetChanged();
                mhttpView = rightListView.newsView;
                noShowAboutVersion();
                getNewsData(mCustomChannelList.get(i).getChannelId(),
                        mCustomChannelList.get(i).getChannelName());
                return;
            } else if (i == mCustomChannelList.size() - 1) {
                sendPlayTextBroadcast("当前没有" + TTSMap.get(messageIndex) + "频道");
            }
        }

    }

    /**
     * Builds numbered titles of the current page only, for example "1,A。2,B。". It returns null
     * without a news adapter and an empty string for an empty page.
     */
    private String getplaycontent() {
        StringBuffer stringBuffer = null;
        if (mNewsListAdapter != null) {
            int titleNsum = 1;
            int count = mNewsListAdapter.getCount();
            stringBuffer = new StringBuffer();
            if (count != 0) {
                for (int i = 0; i < count; i++) {
                    stringBuffer.append(titleNsum + ","
                            + mNewsListAdapter.getItem(i).getTitle() + "。");
                    titleNsum++;
                }
            }
        }
        return null == stringBuffer ? null : stringBuffer.toString();
    }

    /**
     * Sends a playText command as JSON. FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped
     * apps get it. If building the JSON fails, the broadcast still goes out with null data.
     */
    public void sendPlayTextBroadcast(String title) {
        String commandData = null;
        try {

            JSONObject jObj = new JSONObject();
            jObj.put("moduleName", "MeldeZaAitalk");
            jObj.put("version", 0);
            JSONObject jComd = new JSONObject();
            jComd.put("method", "playText");// 方法名
            JSONObject extData = new JSONObject();
            extData.put("text", title);
            extData.put("responseFlag", false);
            extData.put("isDiscern", false);
            extData.put("flag", 0);
            jComd.put("extData", extData);
            jObj.put("command", jComd);
            commandData = jObj.toString();

        } catch (Exception e1) {
        }
        Intent intent = new Intent();
        intent.setAction("com.meldeza.action.AITALK_COMMAND_SEND");
        intent.putExtra("com.meldeza.extra.COMMAND_DATA", commandData);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mContext.sendBroadcast(intent);
    }

    /**
     * Stores the text and enables PCM forwarding first, so soundResume can replay the text after
     * an interruption. Playback is requested only while this page is on top. On success, a player
     * at status 4 is stopped before the new text plays.
     */
    public void initSynthesizerPlayer(String string) {
        palyNewsTitles = string;
        pcmOutput(true);
        if (mAif.getCurrentPagePosition() == getMyViewPosition()) {
            VoiceSourceRequestManager.getInstance(mContext).setOnSourceResponseListener(5, new OnSourceResponseListener() {
                @Override
                public void onResult(int AudioState, boolean isSuccess) {
                    if (!isSuccess) {
                        controlPlayImage(false);
                    } else {
                        if (mTtsPlayer != null) {
                            if (mTtsPlayer.getPlayerStatus() == 4) {
                                mTtsPlayer.stop();
                            }
                            mTtsPlayer.play(palyNewsTitles);
                            controlPlayImage(true);
                        }
                    }
                }

                @Override
                public void onInterrupt(int AudioState, boolean isInterrupt) {
                    needRepeat = true;
                }
            });

        }
    }

    /**
     * The player is created once here and released in onDestroy; this page listens to its status
     * and PCM callbacks.
     */
    public void initTTS(Context context) {
        mTtsPlayer = new TTSPlayerImpl();
        mTtsPlayer.init(1);
        mTtsPlayer.setTTSUserListener(this);
    }

    /**
     * isHaslocation becomes true on the first fix with positive coordinates. bisClickLocNews
     * records that local news was asked for before any fix existed.
     */
    boolean isHaslocation = false;
    boolean bisClickLocNews = false;

    @Override
    public void onLocationChanged(Location location) {
        // Fixes with null extras or non-positive coordinates are ignored. Accepted coordinates are
        // stored in Configs, where getLocNewsData reads them.
        if (location != null && location.getExtras() != null) {
            System.out.println("======mapbarlog===news::::"
                    + location.getLongitude() + ";;;" + location.getLatitude());
            if (location.getLongitude() > 0 && location.getLatitude() > 0) {
                Configs.lon = location.getLongitude();
                Configs.lat = location.getLatitude();
                isHaslocation = true;
            } else {
                return;
            }
            // On a pending local news request, filterFlag 139 makes the reloaded news be read
            // aloud, but the reload happens only if local news is still the current channel.
            if (bisClickLocNews) {
                filterFlag = 139;
                AOAToast.makeText(mContext, "定位成功", 1).show();
                if (currChannelId == CHANNEL_BENDI) {
                    openLocalNew(mAif.checkNetworkState());
                }
            }
            bisClickLocNews = false;
        }
    }

    /**
     * Shows the failure panel and hides the loading panel; newsListener hides it again on a
     * successful response.
     */
    private void showLoadFailed() {
        if (news_load_failed.getVisibility() == View.GONE) {
            news_load_failed.setVisibility(View.VISIBLE);
        }
        if (news_loading.getVisibility() == View.VISIBLE) {
            news_loading.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        if (news_load_failed.getVisibility() == View.VISIBLE) {
            news_load_failed.setVisibility(View.GONE);
        }
        if (news_loading.getVisibility() == View.GONE) {
            news_loading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the paging bar too, which newsListener shows again only on a successful response.
     */
    private void closeLoadView() {
        if (main_pagelayout.getVisibility() == View.VISIBLE) {
            main_pagelayout.setVisibility(View.GONE);
        }
        if (news_load_failed.getVisibility() == View.VISIBLE) {
            news_load_failed.setVisibility(View.GONE);
        }
        if (news_loading.getVisibility() == View.VISIBLE) {
            news_loading.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the TTS player's PCM data output only when the car is connected and PCM is
     * supported; otherwise the player is left unchanged.
     */
    private void pcmOutput(boolean bStart) {
        if (Configs.isConnectCar) {
            if (!GlobalConfig.isPcmSupport()) {
                return;
            }
            if (mTtsPlayer != null) {
                mTtsPlayer.needPcmData(bStart);
            }
        }
    }
}
