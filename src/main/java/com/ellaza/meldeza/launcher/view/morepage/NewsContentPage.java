/*
 * Shows one article from a news list, reads it aloud through a TTS player, and keeps a progress
 * bar and the scroll position in step with the speech. setFilterObj picks the list and index;
 * getNewsContent asks ChannelProvider for the article, and newsContentListener parses the reply
 * into mContentBean. The reply handler lays out text pieces and images with settext and queues
 * playNewContent on playHandler. playNewContent builds the spoken string, and onPlayProgressChange
 * maps speech offsets back onto the laid-out views through three offset lists. Pause and resume
 * requests come from clicks, car connection, audio state and page messages, and pass through retry
 * helpers driven by numeric player statuses; when a car link supports PCM, audio frames and start
 * and end markers go to pcmTransport.
 */
package com.ellaza.meldeza.launcher.view.morepage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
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
import com.ellaza.scale.ScaleTextView;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.GlobalConfig;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.bean.ContentBean;
import com.ellaza.meldeza.launcher.bean.NewsBean;
import com.ellaza.meldeza.launcher.bean.PictureUrlBean;
import com.ellaza.meldeza.launcher.pcm.audioMix.AudioStateListener;
import com.ellaza.meldeza.launcher.pcm.audioMix.AudioStateManager;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.PcmTransportFactory;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.impl.BasePcmTransportImpl;
import com.ellaza.meldeza.launcher.pcm.soundRescourceReq.OnSourceResponseListener;
import com.ellaza.meldeza.launcher.pcm.soundRescourceReq.VoiceSourceRequestManager;
import com.ellaza.meldeza.launcher.provider.ChannelProvider;
import com.ellaza.meldeza.launcher.util.AppUtils;
import com.ellaza.meldeza.launcher.util.Tools;
import com.ellaza.meldeza.launcher.util.newsTool;
import com.ellaza.meldeza.launcher.view.aitalkpage.service.SoundRecordManager;
import com.ellaza.meldeza.launcher.widget.AOAToast;
import com.ellaza.meldeza.launcher.widget.CarConnectState;
import com.ellaza.meldeza.launcher.widget.MyImageView;
import com.ellaza.meldeza.launcher.widget.MySeekBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single object receives button clicks, audio-state pause and resume events, and TTS status,
 * progress and PCM callbacks, so all playback state lives in the fields below.
 */
public class NewsContentPage extends BasePage implements View.OnClickListener, AudioStateListener, TTSUserListener {

    // 最小拦截时间
    private static final int MIN_INTERCEPT_TIME = 1000;

    /********************************************************************
     * 语音操作
     ********************************************************************/

    // tts播放新闻
    private static final int TTS_PLAY_NEWS = 2;
    // tts播放一条新的新闻
    private static final int TTS_PLAY_NEW_NEWS = 3;
    // tts生命周期操作被阻塞时的默认等待时间
    private static final long WAITING_DO_TIME = 50;
    // tts生命周期操作被阻塞时的最大等待次数
    private static final int WAIT_MAX_COUNT = 10;

    // 上下文
    private Context mContext;
    // 视图
    private View mview;
    // 通用界面跳转（跳转处理）
    private ActivityInterface mAif;
    private LinearLayout newscontent_back;
    private TextView newscontent_title;
    private LinearLayout newscontent_content;
    private ScrollView scroll_content;
    private ImageButton newscontent_previousnews;
    private ImageButton newscontent_playswitch;
    private ImageButton newscontent_nextnews;
    // 加载布局，占用全部页面
    private FrameLayout news_load_failed;
    private FrameLayout news_loading;
    private TextView tv_load_refrash;

    /**
     * Taken from the FilterObj in setFilterObj. mNewsIndex indexes it, so it must be set before
     * getNewsContent or setSwitchNewsBtnEnable runs.
     */
    private ArrayList<NewsBean> mNewsArr;
    // option参数
    private DisplayImageOptions options;
    // 标识当前浏览的新闻
    private int mNewsIndex = 0;

    private ProgressBar img_loading;
    // 初始化完成
    private boolean isFinishedInit = false;
    // 展示当前页
    private boolean IS_CURRENT_VIEW = true;
    /**
     * Set true on touch-down in the scroll view and cleared by mhandler 3 s after touch-up. While
     * it is true, speech progress does not move the scroll view.
     */
    private boolean bhasFocus = false;
    // 进度条
    private MySeekBar pb_progress;
    private TextView tv_current_time;
    private TextView tv_total_time;
    /**
     * Length of the spoken string built in playNewContent. It is the divisor for the progress
     * percentage and, divided by 5, gives the estimated seconds.
     */
    private int contentlength;
    /**
     * For each text piece laid out by settext, its cumulative end offset in the spoken string.
     */
    private ArrayList<Integer> textLengthArray = new ArrayList<Integer>();
    /**
     * For each text piece, its start offset in the spoken string, in layout order. indexOfContent
     * searches this list.
     */
    private ArrayList<Integer> startPositionArray = new ArrayList<Integer>();
    /**
     * For each text piece, the child index of its TextView inside newscontent_content. The title
     * is child 0.
     */
    private ArrayList<Integer> textViewInParentPosition = new ArrayList<Integer>();
    /**
     * Start offset of the text piece that onPlayProgressChange is currently scrolling through.
     */
    private int startPosition;
    /**
     * Pixel offset inside the current piece, despite its name. It is added to scrollheight.
     */
    private int percent;
    /**
     * Scroll Y of the top of the current text piece, set when progress jumps to a new piece.
     */
    private int scrollheight;
    /**
     * Index of the current text piece. It only grows while speaking and is reset to 0 by settext.
     */
    private int position;
    /**
     * Progress as 0 to 100, computed from the last speech offset.
     */
    private int percent1;
    private ContentBean mContentBean;

    /**
     * Spoken text. resumePlaying replays this same string when the player status is 0 or 8.
     */
    private String content = "";

    /**
     * Time of the last accepted next or previous request. It starts at 0, so the first request
     * always passes.
     */
    private long interceptTime = 0;
    private MainActivity mBaseActivity;
    /**
     * Set while a delayed pause or resume retry is pending, so further calls do not schedule
     * another one. The counters limit how many retries are chained.
     */
    private boolean isWaitingDoPause = false;
    private boolean isWaitingDoResume = false;
    private int waitPauseCount = 0;
    private int waitResumeCount = 0;
    /**
     * Cleared by manual next or previous and set again on each START status. At END it decides
     * whether the page advances to the next article by itself.
     */
    private boolean isAutoPlay = true;

    /**
     * 当tts被暂停时，可能由于通话、语音中的一些其他步骤对tts进行resume操作，就会出现不可预料的情况<br>
     */
    private boolean needAbortResume = false;
    /**
     * 是否处于背景，在背景时不允许使用tts(TextToSpeak)<br>
     */
    private boolean isInBackground;
    private IWelinkTTSPlayer ttsPlayer;
    private BasePcmTransportImpl pcmTransport;

    /**
     * Carries play requests and the pause and resume retry runnables. goBack and onDestroy remove
     * everything queued here.
     */
    @SuppressLint("HandlerLeak")
    private Handler playHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case TTS_PLAY_NEWS:
                    // Player status 4 continues the current speech. Otherwise the article is
                    // spoken from the start, but only while page 10019, this page's own position,
                    // is showing.
                    if (ttsPlayer != null && ttsPlayer.getPlayerStatus() == 4) {
                        resumePlaying();
                    } else if (mAif.getCurrentPagePosition() == 10019) {
                        playNewContent();
                    }
                    break;

                case TTS_PLAY_NEW_NEWS:
                    // Always restarts from the freshly parsed bean, and only while this page is
                    // showing.
                    if (mAif.getCurrentPagePosition() == 10019) {
                        playNewContent();
                    }
                    break;

            }
        };

    };

    /**
     * Builds the views first, then the image options, the PCM transport, the audio-state and
     * car-connection listeners, and last the TTS player, which reports back through this object.
     */
    public NewsContentPage(Context context, View view, ActivityInterface aif) {
        super(context, view, aif);
        this.mview = view;
        this.mContext = context;
        this.mAif = aif;
        Tools.setViewLanguage(mContext, Configs.isZh); //进入界面进行语言判断
        initView();
        this.options = new DisplayImageOptions.Builder().showImageOnLoading(GlobalConfig.getIconResId())
                .showImageForEmptyUri(GlobalConfig.getIconResId()).showImageOnFail(GlobalConfig.getIconResId())
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        // aif must be a MainActivity. addTextForContent reads TEXT_SIZE from it.
        mBaseActivity = (MainActivity) aif;

        pcmTransport = PcmTransportFactory.cratePcmTransport(3, mContext);
        // Type 5 is also the type used for every producePcm call and audio-source request on this
        // page.
        pcmTransport.setVoiceHeadInfo(16000, 16, 1, 5);

        AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.registerAudioStateListener(this,
                AudioStateManager.TypeEnum.SOUND_NEWS);

        // On every connection change the player is told whether to supply PCM data. Speech with
        // status 2 is paused, and on connect resumePlaying is asked to continue.
        CarConnectState.getInstance().register(this, new CarConnectState.CallBack() {

            @Override
            public void onCall(boolean conn) {
                if (GlobalConfig.isPcmSupport()) {
                    if (ttsPlayer != null) {
                        ttsPlayer.needPcmData(conn);
                    }
                }

                // A connect event therefore goes through pause and then resume. On disconnect the
                // speech stays paused.
                if (ttsPlayer.getPlayerStatus() == 2) {
                    pausePlaying();
                }

                if (conn) {
                    resumePlaying();
                }
            }

        });

        ttsPlayer =  new TTSPlayerImpl();
        ttsPlayer.init(2);
        ttsPlayer.setTTSUserListener(this);
    }

    /**
     * Always records the state in Configs.NEWSPLAY. The drawable changes only when the button tag,
     * which holds the last applied state, is missing or differs from isPlay.
     */
    private void controlPlayImage(boolean isPlay) {
        Object tag = newscontent_playswitch.getTag();
        Configs.NEWSPLAY = isPlay; //扩音按钮
        if (tag == null || !((Boolean) tag).booleanValue() == isPlay) {
            newscontent_playswitch.setBackgroundResource(isPlay ? R.drawable.play_sel : R.drawable.stop);
            newscontent_playswitch.setTag(isPlay);
        }
    }

    /**
     * Responses are ignored unless this page is showing and the reply is for the current index.
     * Such a reply stops speech and resets the progress display. Only a reply for the current
     * index fills the page. Playback is queued even
     * if parsing gave no bean, since playNewContent checks for null.
     */
    public OnProviderListener newsContentListener = new OnProviderListener() {

        @Override
        public void onProviderResponse(int requestCode, int responseCode, ProviderResult result) {
            // Any speech is stopped and needAbortResume is cleared here, so the new article's own
            // resume can run again after getNewsContent blocked it.
            if (IS_CURRENT_VIEW && requestCode == mNewsIndex) {
                // 在获取新闻消息时停止朗读
                if (ttsPlayer != null) {
                    ttsPlayer.stop();
                }
                needAbortResume = false;
                pb_progress.setProgress(0);
                tv_current_time.setText("00:00");
                tv_total_time.setText("00:00");
                if (responseCode == 0 && result != null) {
                    closeLoadView();
                    if (requestCode == mNewsIndex) {
                        resolveContentData(result.getResponseStr());
                        if (mContentBean != null) {
                            newscontent_title.setText(mContentBean.getTitle());
                            // removeAllViews also removes the title, so it is added back as child
                            // 0 before the pieces. Scroll maths later subtracts the title's height
                            // or counts it among the children above a piece.
                            newscontent_content.removeAllViews();
                            newscontent_content.addView(newscontent_title);
                            settext(mContentBean.getContent());
                            // Each new article starts at the top. The offset lists were rebuilt by
                            // settext just before.
                            scroll_content.scrollTo(0, 0);
                        } else {
                            showLoadFailed();
                        }

                        playHandler.sendEmptyMessage(TTS_PLAY_NEW_NEWS);
                    }
                } else {
                    showLoadFailed();
                }
            }
        }

        @Override
        public void onReadResponse(int requestCode, int responseCode) {
        }

    };

    @Override
    public void setFilterObj(int mFlag, FilterObj mFilterObj) {
        super.setFilterObj(mFlag, mFilterObj);
        pcmOutput(true);

        if (mFilterObj != null) {
            mNewsIndex = mFilterObj.getFlag();
            mNewsArr = (ArrayList<NewsBean>) mFilterObj.getObjs().get(0);
        }
        setSwitchNewsBtnEnable();
        getNewsContent();
        // Set after the request is sent. The reply arrives later and is accepted only if this is
        // still true.
        IS_CURRENT_VIEW = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isInBackground = false;
        MapbarMobStat.onPageStart(mContext, "News_ContentPage");
    }

    @Override
    public void onPause() {
        super.onPause();
        // resumePlaying refuses to start speech while this is true.
        isInBackground = true;

        MapbarMobStat.onPageEnd(mContext, "News_ContentPage");
    }

    @Override
    public void viewWillAppear(int lastViewPosition) {
        super.viewWillAppear(lastViewPosition);
        MapbarMobStat.onPageStart(mContext, "News_ContentPage");
    }

    @Override
    public void viewWillDisappear(int newViewPosition) {
        super.viewWillDisappear(newViewPosition);
        MapbarMobStat.onPageEnd(mContext, "News_ContentPage");
    }

    @Override
    public void viewDidAppear(int lastViewPosition) {
        super.viewDidAppear(lastViewPosition);
        IS_CURRENT_VIEW = true;
        if (!isFinishedInit) {
            isFinishedInit = true;
        }
    }

    @Override
    public void viewDidDisappear(int newViewPosition) {
        super.viewDidDisappear(newViewPosition);
        // Leaving the page sets needAbortResume, which drops pending audio-source grants and later
        // resume events. Speech stops, and with a car connection an empty end package is sent.
        IS_CURRENT_VIEW = false;
        pcmOutput(false);

        needAbortResume = true;

        if (ttsPlayer != null) {
            ttsPlayer.stop();
        }

        if (Configs.isConnectCar) {
            // Same empty-buffer, code-2 call that onPlayStatus sends on PAUSE and END, here with
            // an extra tag string.
            pcmTransport.producePcm(new byte[0], 2, 5, "supplyNewsEndPackage");
        }
    }

    @Override
    public int getMyViewPosition() {
        // Compared with mAif.getCurrentPagePosition() in playHandler and onReceiveData to tell
        // whether this page is in front.
        return 10019;
    }

    /**
     * 返回（跳转）
     */
    @Override
    public void goBack() {
        // The retry flags must be reset because removing a queued retry runnable would otherwise
        // leave its flag true, and every later pause or resume would return early.
        playHandler.removeCallbacksAndMessages(null);
        isWaitingDoPause = false;
        isWaitingDoResume = false;
        controlPlayImage(false);
        mAif.showPrevious(null);
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key goes back and is reported as handled.
        goBack();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        playHandler.removeCallbacksAndMessages(null);

        AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.unRegisterAudioStateListener(AudioStateManager.TypeEnum.SOUND_NEWS);
    }

    @Override
    public void onClick(View v) {
        // While Configs.isRvcState, isLocalVRState or isTelphoneState is set, checked in that
        // order, a click only shows the matching 2000 ms toast and no button acts.
        if (Configs.isRvcState) {
            AOAToast.makeText(mContext, mContext.getResources().getString(R.string.welink_mix_rvc_str),
                    2000).show();
        } else if (Configs.isLocalVRState) {
            AOAToast.makeText(mContext, mContext.getResources().getString(R.string.welink_mix_local_vr_str),
                    2000).show();
        } else if (Configs.isTelphoneState) {
            AOAToast.makeText(mContext, mContext.getResources().getString(R.string.welink_mix_telphone_str),
                    2000).show();
        } else {
            int viewId = v.getId();
            switch (viewId) {
                case R.id.newscontent_back:
                    goBack();
                    break;
                case R.id.newscontent_previousnews:
                    previousnews();
                    break;
                case R.id.newscontent_playswitch:
                    // 语音播放控制，按键扩音
                    if (ttsPlayer != null) {
                        // Status 2 pauses, and status 4 or 0 resumes. Any other status makes the
                        // button do nothing.
                        if (ttsPlayer.getPlayerStatus() == 2) {
                            pausePlaying();
                        } else if (ttsPlayer.getPlayerStatus() == 4
                                || ttsPlayer.getPlayerStatus() == 0) {
                            resumePlaying();
                        }
                    } else {
                        LogManager.d("TTS", "NewsContentPage onClick :  TTSPlayer is null, TTS init failed.");
                    }
                    break;
                case R.id.newscontent_nextnews:
                    nextNews();
                    break;
                case R.id.tv_load_refrash:
                    getNewsContent();
                    break;
            }
        }
    }

    @Override
    public void soundStart(int audioType) {
    }

    @Override
    public void soundEnd(int audioType) {
    }

    @Override
    public void soundPause(int audioTpe) {
        pausePlaying();
    }

    @Override
    public void soundResume(int audioTpe) {
        resumePlaying();
    }

    private void initView() {
        newscontent_back = (LinearLayout) mview.findViewById(R.id.newscontent_back);
        tv_limit = (ScaleTextView) mview.findViewById(R.id.tv_limit);
        newscontent_title = (TextView) mview.findViewById(R.id.newscontent_title);
        newscontent_previousnews = (ImageButton) mview.findViewById(R.id.newscontent_previousnews);// 快退
        newscontent_playswitch = (ImageButton) mview.findViewById(R.id.newscontent_playswitch);// 播放键
        newscontent_nextnews = (ImageButton) mview.findViewById(R.id.newscontent_nextnews);// 快进
        newscontent_content = (LinearLayout) mview.findViewById(R.id.newscontent_content);// 内容
        scroll_content = (ScrollView) mview.findViewById(R.id.scroll_content);
        // With a car connection under Configs.IS_LIMIT, every touch is consumed and the text
        // cannot scroll. Otherwise the touch passes through after updating the focus flag.
        scroll_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (Configs.isConnectCar && Configs.IS_LIMIT) {
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    bhasFocus = true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Removing message 1 before reposting restarts the 3 s window on each
                    // touch-up, so auto-scroll resumes 3 s after the last touch.
                    mhandler.removeMessages(1);
                    mhandler.sendEmptyMessageDelayed(1, 3000);
                }
                return false;
            }
        });
        pb_progress = (MySeekBar) mview.findViewById(R.id.pb_progress);
        tv_current_time = (TextView) mview.findViewById(R.id.tv_current_time);
        tv_total_time = (TextView) mview.findViewById(R.id.tv_total_time);
        newscontent_back.setOnClickListener(this);
        newscontent_previousnews.setOnClickListener(this);
        newscontent_playswitch.setOnClickListener(this);
        newscontent_nextnews.setOnClickListener(this);
        pb_progress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
        news_load_failed = (FrameLayout) mview.findViewById(R.id.news_load_failed);
        news_loading = (FrameLayout) mview.findViewById(R.id.news_loading);
        tv_load_hint = (TextView) mview.findViewById(R.id.tv_load_hint);
        tv_load_refrash = (TextView) mview.findViewById(R.id.tv_load_refrash);
        img_loading = (ProgressBar) mview.findViewById(R.id.img_loading);
        // Both overlays consume every touch, so the content under them cannot be scrolled or
        // clicked while loading or failed.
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
    }

    private TextView tv_load_hint;

    private ScaleTextView tv_limit;

    /**
     * Dragging the bar does not change the speech position. The bar is set only from
     * onPlayProgressChange, the reply handler and the END handler.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * 获取新闻播放时间
     *
     * @param length 播放时长（秒）
     * @return
     */

    private String getNewsTime(int length) {
        // Example: 125 gives "02:05". Minutes are not capped, so 6000 gives "100:00".
        return String.format("%02d:%02d", length/60, length%60);
    }

    /**
     * 解析数据
     *
     * @param result
     */
    private void resolveContentData(String result) {
        // Reset first, so a non-"0" status, a missing "item" array or an early JSONException
        // leaves null and the reply handler shows the failure view. An exception partway through
        // an item leaves a partly filled bean.
        mContentBean = null;
        try {
            JSONObject json = new JSONObject(result);
            // getString throws when "status" is absent, which lands in the catch below.
            if ("0".equals(json.getString("status"))) {
                JSONArray jsonarry = json.getJSONArray("item");
                if (jsonarry != null) {
                    int length = jsonarry.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject obj = jsonarry.getJSONObject(i);
                        System.out.println("============json:::::" + obj.toString());
                        // A new bean is created for each item, so with several items only the last
                        // one stays in mContentBean.
                        mContentBean = new ContentBean();
                        if (obj.has("title")) {
                            mContentBean.setTitle(obj.getString("title"));
                        }
                        if (obj.has("pubDate")) {
                            mContentBean.setPubDate(newsTool.parseDateTime(obj.getString("pubDate")));
                        }
                        if (obj.has("source")) {
                            mContentBean.setSource(obj.getString("source"));
                        }
                        if (obj.has("newsType")) {
                            mContentBean.setNewsType(obj.getString("newsType"));
                        }
                        if (obj.has("author")) {
                            mContentBean.setAuthor(obj.getString("author"));
                        }
                        if (obj.has("content")) {
                            mContentBean.setContent(obj.getString("content"));
                        }
                        if (obj.has("picCount")) {
                            // A JSON null picCount becomes 0. An absent key leaves the bean's
                            // default.
                            if (!obj.isNull("picCount")) {
                                mContentBean.setPicCount(obj.getInt("picCount"));
                            } else {
                                mContentBean.setPicCount(0);
                            }
                        }
                        if (obj.has("pictures")) {
                            JSONArray urlarr = obj.getJSONArray("pictures");
                            int count = urlarr.length();
                            for (int j = 0; j < count; j++) {
                                JSONObject jsonobj = urlarr.getJSONObject(j);
                                // Only entries with both url and title are added, in array order.
                                // addImgForContent later looks them up by position.
                                if (jsonobj.has("url") && jsonobj.has("title")) {
                                    mContentBean.addUrlList(jsonobj.getString("title"), jsonobj.getString("url"));
                                }
                            }
                        }
                        if (obj.has("vidUrl")) {
                            if (!obj.isNull("vidUrl")) {
                                mContentBean.setVidUrl(obj.getString("vidUrl"));
                            } else {
                                mContentBean.setVidUrl("");
                            }
                        }
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取新闻内容
     */
    private void getNewsContent() {
        carGoLimit(Configs.IS_LIMIT);
        needAbortResume = true;
        showLoading();
        // When speech is running (status 2) with a PCM car link, it is paused and the fetch waits
        // until the car reports the news stream ended. The one-shot listener clears itself after
        // firing.
        if (ttsPlayer != null && ttsPlayer.getPlayerStatus() == 2) {
            controlPlayImage(false);

            if (Configs.isConnectCar && GlobalConfig.isPcmSupport()) {
                pausePlaying();
                AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.setNewsEndFromCarListener(new AudioStateManager.NewsEndFromCarListener() {

                    @Override
                    public void onNewsEndFromCar() {
                        // The fetch is posted to mhandler rather than run inside the car callback.
                        mhandler.post(new Runnable() {

                            @Override
                            public void run() {
                                getNewsContentFromNet(mNewsArr.get(mNewsIndex), mNewsIndex);
                                AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.setNewsEndFromCarListener(null);
                            }
                        });
                    }
                });
            } else {
                getNewsContentFromNet(mNewsArr.get(mNewsIndex), mNewsIndex);
            }
        } else {
            getNewsContentFromNet(mNewsArr.get(mNewsIndex), mNewsIndex);
        }
    }

    private void getNewsContentFromNet(NewsBean newsbean, int index) {

        // A new provider is made for each request. The index goes along as the request code that
        // the reply is checked against.
        ChannelProvider provider = new ChannelProvider(mContext);
        provider.setOnProviderListener(newsContentListener);
        provider.getNewsContent(newsbean.getNewsId(), index);
    }

    private void recycle() {
        // Clears the whole ImageLoader memory cache, not only this page's pictures.
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * 方法: settext void<br>
     * 描述: 配置新闻文本内容<br>
     *
     * @param content
     */
    private void settext(String content) {
        recycle();
        int preViewTotalLen = 0;
        int startPosition = 0;
        int txtViewCount = 0;
        textViewInParentPosition.clear();
        textLengthArray.clear();
        startPositionArray.clear();
        scrollheight = 0;
        percent = 0;
        position = 0;
        String regex = "\\[IMG_\\d+\\]";
        String[] contents = content.split(regex);
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] != null && contents[i].length() != 0) {
                if (contents[i].length() != 0) {
                    if (txtViewCount > 0) {
                        startPosition = preViewTotalLen;
                    }

                    // A piece ending in a CJK character or a Latin letter counts one extra
                    // character, matching the comma that playNewContent leaves for its marker.
                    // After punctuation the marker merges into one comma. Example: "你好" and "OK."
                    // give starts [0,3] and ends [3,6], matching "你好，OK.".
                    String lastChar = contents[i].charAt(contents[i].length() - 1) + "";
                    if (lastChar.matches("[\\u4e00-\\u9fa5]+") || lastChar.matches("[a-zA-Z]+")) {
                        preViewTotalLen += (contents[i].length() + 1);
                    } else {
                        preViewTotalLen += contents[i].length();
                    }
                    startPositionArray.add(startPosition);
                    textLengthArray.add(preViewTotalLen);

                    txtViewCount++;
                    TextView textView = addTextForContent(contents[i]);
                    newscontent_content.setPadding(84, 34, 84, 34);
                    // With the title at child 0 and no leading image, the first piece is child 1.
                    int indexOfChild = newscontent_content.indexOfChild(textView);
                    textViewInParentPosition.add(indexOfChild);

                    // The picture position is the split index i, so the n-th marker in the text,
                    // counted from 0, maps to the n-th picture whatever number is written inside
                    // it.
                    if (i < contents.length - 1) {
                        addImgForContent(i);
                    }
                }
            } else if (i < contents.length - 1) {
                addImgForContent(i);
            }
        }
    }

    /**
     * 方法: addTextForContent TextView<br>
     * 描述: 配置content下的文本内容<br>
     *
     * @param word
     * @return
     */
    private TextView addTextForContent(String word) {
        // The padding and line spacing are raw pixels. The text size is in dip, taken from the
        // activity.
        TextView textView = new TextView(mContext);
        android.widget.LinearLayout.LayoutParams tvParams = new android.widget.LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setTextColor(Color.argb(255, 99, 99, 99));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mBaseActivity.TEXT_SIZE);
        textView.setText(word);
        textView.setPadding(0, 34, 0, 0);
        textView.setLineSpacing(34, 1f);
        newscontent_content.addView(textView, tvParams);

        return textView;
    }

    /**
     * 方法: addImgForContent void<br>
     * 描述: 配置content下的图片内容<br>
     *
     * @param index
     */
    private void addImgForContent(int index) {
        MyImageView imageViewT = new MyImageView(mContext);
        SoftReference<MyImageView> imageViewSoft = new SoftReference<MyImageView>(imageViewT);
        MyImageView imageView = imageViewSoft.get();
        android.widget.LinearLayout.LayoutParams ivParams = new android.widget.LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ivParams.gravity = Gravity.CENTER_HORIZONTAL;
        if (imageView != null) {
            // The placeholder icon shows first and remains if the picture list has no entry at
            // this position.
            imageView.setImageResource(GlobalConfig.getIconResId());
        }

        if (imageView != null) {
            if (mContentBean.getUrlList() != null && index < mContentBean.getUrlList().size()) {
                String url = ((PictureUrlBean) mContentBean.getUrlList().get(index)).getURL();
                // The tag records the URL with an "@0" suffix before the loader is asked to
                // display into this view.
                imageView.setTag(url + "@" + 0);
                ImageLoader.getInstance().displayImage(url, imageView, options);
            }
        }
        newscontent_content.addView(imageView, ivParams);
    }

    /**
     * Maps numeric commands to actions: 30 pause, 31 resume, 61 next, 62 previous, 63 back, 77 or
     * 91 show previous page, 83 queue a TTS_PLAY_NEWS play request. Other codes are ignored.
     */
    public void onNewsContentReceive(int msg) {
        switch (msg) {
            case 30:
                pausePlaying();
                break;
            case 31:
                resumePlaying();
                break;
            case 61:
                nextNews();
                break;
            case 62:
                previousnews();
                break;
            case 63:
                goBack();
                break;
            case 77:
            case 91:
                // Unlike goBack, this path leaves playHandler's queue and the retry flags
                // untouched.
                mAif.showPrevious();
                break;

            case 83:
                playHandler.sendEmptyMessage(TTS_PLAY_NEWS);
                break;

            default:
                break;
        }
    }

    /**
     * 方法: nextNews void<br>
     * 描述: 下一条新闻<br>
     */
    private void nextNews() {
        // Auto-advance is cleared even when the request is then throttled or already at the end.
        // The next START status turns it back on.
        isAutoPlay = false;
        if (!intercept()) {
            // The index never leaves 0 to size-1. At the last item a spoken hint is played
            // instead.
            if (mNewsIndex < mNewsArr.size() - 1) {
                recycle();
                mNewsIndex++;

                SoundRecordManager.getSoundRecordManager().dismiss();
                getNewsContent();
            } else {
                SoundRecordManager.getSoundRecordManager().playSceneData("已经是最后一条，您可以试试说上一条", null, 0);
            }
        }
    }

    /**
     * 方法: previousnews void<br>
     * 描述: 上一条新闻<br>
     */
    private void previousnews() {
        isAutoPlay = false;
        if (!intercept()) {
            if (mNewsIndex > 0) {
                recycle();
                mNewsIndex--;
                SoundRecordManager.getSoundRecordManager().dismiss();
                getNewsContent();
            } else {
                SoundRecordManager.getSoundRecordManager().playSceneData("已经是第一条，您可以试试说下一条", null, 0);
            }
        }
    }

    /**
     * Example: accepted at t=10000. A call at 10600 is blocked and does not move interceptTime. A
     * call at 11000 passes, because 1000 is not less than 1000.
     */
    private boolean intercept() {
        long tempTime = System.currentTimeMillis();
        boolean isInterceptAction = false;
        if (tempTime - interceptTime < MIN_INTERCEPT_TIME) {
            isInterceptAction = true;
        } else {
            interceptTime = tempTime;
        }
        return isInterceptAction;
    }

    /**
     * Markers become "#", and one leading "#" is dropped. Runs of "#" are collapsed, and each
     * listed punctuation mark followed by "#" becomes a single "，". Example: "今天。[IMG_1]明天"
     * becomes "今天，明天".
     */
    private void playNewContent() {
        if (mContentBean != null) {
            String text = mContentBean.getContent().replaceAll("\\[IMG_\\d+\\]", "#");
            if (text.startsWith("#")) {
                text = text.replaceFirst("#", "");
            }

            content = getPlayText(text).replaceAll("。#", "，");
            content = content.replaceAll("！#", "，");
            content = content.replaceAll("↓#", "，");
            content = content.replaceAll("…#", "，");
            content = content.replaceAll("：#", "，");
            content = content.replaceAll("”#", "，");
            content = content.replaceAll("~#", "，");
            content = content.replaceAll("？#", "，");
            content = content.replaceAll("）#", "，");
            content = content.replaceAll("》#", "，");
            content = content.replaceAll("】#", "，");
            // Only the first "#" decides this. If it follows ".", every ".#" pair becomes "，".
            // Otherwise each ".#" keeps the dot and its "#" becomes "，" on the next line.
            if (content.contains("#") && content.indexOf("#") != 0) {
                if ((content.charAt(content.indexOf("#") - 1) + "").equals(".")) {
                    content = content.replaceAll("\\.#", "，");
                }
            }
            content = content.replaceAll("#", "，");
            contentlength = content.length();
            // Estimated at 5 characters per second. For example, 600 characters gives 120 s, shown
            // as "02:00".
            tv_total_time.setText(getNewsTime(contentlength/5));

            // The play button stays disabled until the audio-source request answers. Next and
            // previous just follow the index.
            disableButton();

            VoiceSourceRequestManager.getInstance(mContext).setOnSourceResponseListener(5,
                    new OnSourceResponseListener() {

                        @Override
                        public void onResult(int type, boolean isSuccess) {

                            enableButton();
                            if (!isSuccess) {
                                controlPlayImage(false);
                                return;
                            }

                            // The field is read when the grant arrives, so if content was rebuilt
                            // in the meantime the newer text is spoken.
                            ttsPlayer.play(content);
                            controlPlayImage(true);
                        }

                        @Override
                        public void onInterrupt(int type, boolean isInterrupt) {
                            controlPlayImage(false);
                            enableButton();
                        }
                    });

        }

    }

    @Override
    public void onPlayingData(int len, byte[] data) {
        // Every PCM chunk from the player goes to the transport with code 0 and type 5.
        pcmTransport.producePcm(data, 0, 5);
    }

    @Override
    public void onPlayStatus(PlayStatus playstatus) {

        LogManager.d("pcm", "NeswState: " + playstatus);

        // With a PCM car link, START and RESUME send an empty code-1 buffer, and PAUSE and END
        // send an empty code-2 buffer. Without a link, PAUSE or END releases audio state 5, but
        // only while auto-play is on.
        switch (playstatus) {
            case START:
            case RESUME:
                if (Configs.isConnectCar && GlobalConfig.isPcmSupport()) {
                    pcmTransport.producePcm(new byte[0], 1, 5);
                }
                break;
            case PAUSE:
            case END:
                AppUtils.writeTxtToFile("pcm", "onPlayerEventStateChange:: " + playstatus);

                if (GlobalConfig.isPcmSupport() && Configs.isConnectCar) {
                    pcmTransport.producePcm(new byte[0], 2, 5);
                } else if (isAutoPlay) {
                    AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.setAudioState(5, false);
                }
                break;

            default:
                break;
        }


        if (playstatus == PlayStatus.START) {
            isAutoPlay = true;
        }

        // The advance runs through playHandler, and nextNews still passes intercept. An END within
        // 1 s of a manual next or previous does not advance.
        if (playstatus == PlayStatus.END) {
            if (isAutoPlay && IS_CURRENT_VIEW) {
                playHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        controlPlayImage(false);
                        pb_progress.setProgress(100);
                        newscontent_previousnews.setEnabled(true);
                        nextNews();
                    }
                });
            }
        }
    }

    @Override
    public void onPlayProgressChange(int start, int end, int len) {
        // Example for the percentage: start 150 of 600 gives 25. With fewer than 3 children (title
        // and one text), the scroll is (content height - title height) * 25 / 100, so (2000 - 200)
        // * 25 / 100 = 450.
        mhandler.post(new Runnable() {
            @Override
            public void run() {
                if (contentlength != 0) {
                    percent1 = start * 100 / contentlength;
                    pb_progress.setProgress(percent1);
                }

                if (!bhasFocus) {
                    if (newscontent_content.getChildCount() < 3) {
                        int scrollheight = 0;
                        scrollheight = (newscontent_content.getMeasuredHeight() - newscontent_title
                                .getMeasuredHeight())
                                * percent1 / 100;
                        scroll_content.scrollTo(0, scrollheight);
                    } else {
                        // When the offset reaches a later piece, the view jumps to the summed
                        // heights of all children above that piece's TextView. That height is
                        // stored as scrollheight and the in-piece offset restarts.
                        int p = indexOfContent(start);
                        if (position < p) {
                            position = p;
                            startPosition = startPositionArray.get(position);
                            // Piece 0 never jumps. It scrolls from scrollheight, which settext
                            // reset to 0.
                            if (position > 0) {
                                int positionInParentView = textViewInParentPosition.get(position);
                                if (positionInParentView > 0) {
                                    int scrollHeight = 0;

                                    for (int i = 0; i < positionInParentView; i++) {
                                        scrollHeight += newscontent_content.getChildAt(i).getMeasuredHeight();
                                    }
                                    scroll_content.scrollTo(0, scrollHeight);
                                    scrollheight = scrollHeight;
                                    percent = 0;
                                    return;
                                }
                            }
                        }
                        // Within a segment, the offset is divided by that segment's length, its
                        // cumulative end offset in textLengthArray less its start. The fraction is then
                        // shifted back by 0.009 of the TextView height and added to the last jump
                        // height.
                        double lt = start - startPosition;
                        double st = textLengthArray.get(position) - startPosition;
                        double d = lt / st;
                        // Example: a piece from 300 to 700, offset 500, height 1000 gives (0.5 -
                        // 0.009) * 1000 = 491, so the scroll is scrollheight + 491.
                        percent = (int) ((d - .009) * newscontent_content
                                .getChildAt(textViewInParentPosition.get(position)).getMeasuredHeight());

                        scroll_content.scrollTo(0, scrollheight + percent);
                    }
                }
            }

        });

    }

    /**
     * Handler,处理进度条与textview的联动
     */
    Handler mhandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            bhasFocus = false;
        }
    };

    /**
     * 方法: indexOfContent int<br>
     * 描述: 根据朗读位置查找所在文本段的下标<br>
     *
     * @param pos
     * @return
     */
    private int indexOfContent(int pos) {
        // Example with starts [0,3,10]: 5 gives 1 and 12 gives 2. With one piece, or an offset
        // before the first start, the result is 0.
        if (pos == 0) {
            return 0;
        }
        for (int i = 1; i < startPositionArray.size(); i++) {
            if (pos >= startPositionArray.get(i - 1) && pos < startPositionArray.get(i)) {
                return i - 1;
            } else if (pos >= startPositionArray.get(i) && i == startPositionArray.size() - 1) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Recurses until no "##" remains. Example: "a####b" becomes "a##b" and then "a#b".
     */
    public String getPlayText(String s) {
        if (s.contains("##")) {
            s = getPlayText(s.replaceAll("##", "#"));
        }
        return s;

    }

    @Override
    public void onReceiveData(int viewPosition, int action, Object data) {
        super.onReceiveData(viewPosition, action, data);
        // Action 56 toggles the limit overlay from a Boolean, but only while this page is showing.
        // The actions below apply only when the message targets this page.
        if (action == 56 && mAif.getCurrentPagePosition() == getMyViewPosition()) {
            boolean isLimit = (Boolean) data;
            carGoLimit(isLimit);
        }

        if (viewPosition == getMyViewPosition()) {
            if (action == 26) {
                goBack();
            } else if (action == 25 && data != null) {
                onNewsContentReceive((Integer) data);
            } else if (action == 28) {
                // Action 28 toggles between status 2, which pauses, and status 4, which resumes.
                // Action 29 only resumes from status 4.
                if (ttsPlayer.getPlayerStatus() == 2) {
                    pausePlaying();
                } else if (ttsPlayer.getPlayerStatus() == 4) {
                    resumePlaying();
                }
            } else if (action == 29) {
                if (ttsPlayer.getPlayerStatus() == 4) {
                    resumePlaying();
                }
            } else if (action == 700) {
                if (null != data && data instanceof Integer) {
                    Integer state = (Integer) data;
                    if (state == 1) { //非呼叫 状态 继续
                        resumePlaying();
                    } else if (state == 2) { //呼叫中 暂停
                        pausePlaying();
                    }
                }
            } else if (action == 102) {
                pausePlaying();
            } else if (action == 103) {
                pausePlaying();
            } else if (action == 101) {
                resumePlaying();
            }
        }
    }

    private void pausePlaying() {
        if (ttsPlayer == null) {
            LogManager.ds("TTS_PCM", " : ttsPlayer = null");
            return;
        }

        int playerStatus = ttsPlayer.getPlayerStatus();
        LogManager.ds("TTS_PCM", " : ttsPlayerStatus = " + playerStatus);

        // waitPause may defer this call. Once it does not, the counter resets so later waits start
        // a fresh count.
        if (waitPause(playerStatus)) {
            return;
        } else {
            waitPauseCount = 0;
        }

        // Only statuses 2 and 6 are paused. Any other status is left as it is.
        if (playerStatus == 2 || playerStatus == 6) {
            ttsPlayer.pause();
            controlPlayImage(false);
        }

    }

    /**
     * 方法: waitPause boolean<br>
     * 描述: tts的pause方法等待处理<br>
     *
     * @param playerStatus
     */
    private boolean waitPause(int playerStatus) {
        // Returns true when a retry is already pending, or when status 5 has just scheduled one.
        // Once more than 10 retries have been chained it returns false, and the caller then acts
        // and resets the count.
        boolean waiting = false;
        if (waitPauseCount > WAIT_MAX_COUNT) {
            LogManager.ds("TTS_PCM", " : waitPauseCount = " + waitPauseCount);
        } else if (isWaitingDoPause) {
            waiting = true;
            LogManager.ds("TTS_PCM", " : isWaitingDoPause");
        } else if (playerStatus == 5) {
            isWaitingDoPause = true;
            waitPauseCount++;

            playHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    isWaitingDoPause = false;
                    pausePlaying();
                }
            }, WAITING_DO_TIME);

            waiting = true;
        }
        return waiting;
    }

    private void resumePlaying() {
        // needAbortResume blocks every resume source between leaving or reloading the page and the
        // next content reply.
        if (ttsPlayer == null || needAbortResume) {
            LogManager.ds("TTS_PCM", " : ttsPlayer = " + ttsPlayer + ", needAbortResume = " + needAbortResume);
            return;
        }

        int playerStatus = ttsPlayer.getPlayerStatus();
        LogManager.ds("TTS_PCM", " : ttsPlayerStatus = " + playerStatus);

        if (waitResume(playerStatus)) {
            return;
        } else {
            waitResumeCount = 0;
        }

        // Only statuses 4, 0 and 8 can resume, and only in the foreground and not during a phone
        // call. The actual start waits for the audio-source grant.
        if (ttsPlayer != null && (playerStatus == 4
                || playerStatus == 0
                || playerStatus == 8) && !isInBackground
                && !Configs.isTelphoneState) {
            VoiceSourceRequestManager.getInstance(mContext).setOnSourceResponseListener(5,
                    new OnSourceResponseListener() {

                        @Override
                        public void onResult(int type, boolean isSuccess) {
                            LogManager.i("TTS_PCM", "resumePlaying onResult --> type = " + type + ", isSuccess = "
                                    + isSuccess + ", PlayerStatus = " + ttsPlayer.getPlayerStatus());
                            // needAbortResume is checked again because the page may have been left
                            // or reloaded while the grant was pending.
                            if (!isSuccess || needAbortResume) {
                                controlPlayImage(false);
                                return;
                            }

                            // Status 4 continues where speech stopped. Status 0 or 8 speaks
                            // content again from the beginning.
                            if (ttsPlayer.getPlayerStatus() == 4) {
                                ttsPlayer.resume();
                            } else if (ttsPlayer.getPlayerStatus() == 0
                                    || ttsPlayer.getPlayerStatus() == 8) {
                                ttsPlayer.play(content);
                            }
                            controlPlayImage(true);
                        }

                        @Override
                        public void onInterrupt(int type, boolean isInterrupt) {
                            LogManager.i("TTS_PCM", "resumePlaying : type = " + type + ", PlayerStatus = "
                                    + ttsPlayer.getPlayerStatus());
                        }
                    });
        }

    }

    /**
     * 方法: waitResume boolean<br>
     * 描述: tts的resume方法等待处理<br>
     *
     * @param playerStatus
     */
    private boolean waitResume(int playerStatus) {
        // Same scheme as waitPause, except that status 3 is the one that defers.
        boolean waiting = false;
        if (waitResumeCount > WAIT_MAX_COUNT) {
            LogManager.ds("TTS_PCM", " : waitResumeCount = " + waitResumeCount);
        } else if (isWaitingDoResume) {
            waiting = true;
            LogManager.ds("TTS_PCM", " : isWaitingDoResume");
        } else if (playerStatus == 3) {
            isWaitingDoResume = true;
            waitResumeCount++;
            playHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    isWaitingDoResume = false;
                    resumePlaying();
                }
            }, WAITING_DO_TIME);

            waiting = true;
        }
        return waiting;
    }

    /**
     * 车连跳转限速
     *
     * @param isLimit
     */
    private void carGoLimit(boolean isLimit) {
        if (isLimit) {
            tv_limit.setVisibility(View.VISIBLE);
            // INVISIBLE hides the text but keeps its layout, so the scroll position is not lost
            // while limited.
            scroll_content.setVisibility(View.INVISIBLE);
        } else {
            tv_limit.setVisibility(View.GONE);
            scroll_content.setVisibility(View.VISIBLE);
        }
    }

    private void showLoadFailed() {
        if (news_load_failed.getVisibility() == View.GONE) {
            news_load_failed.setVisibility(View.VISIBLE);
        }
        if (news_loading.getVisibility() == View.VISIBLE) {
            news_loading.setVisibility(View.GONE);
        }
    }

    /**
     * 显示加载动画
     */
    private void showLoading() {
        if (news_load_failed.getVisibility() == View.VISIBLE) {
            news_load_failed.setVisibility(View.GONE);
        }
        if (news_loading.getVisibility() == View.GONE) {
            news_loading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 关闭加载动画
     */
    private void closeLoadView() {
        if (news_load_failed.getVisibility() == View.VISIBLE) {
            news_load_failed.setVisibility(View.GONE);
        }
        if (news_loading.getVisibility() == View.VISIBLE) {
            news_loading.setVisibility(View.GONE);
        }
    }

    private void disableButton() {
        // Both helpers also refresh next and previous from the current index rather than disabling
        // them.
        newscontent_playswitch.setEnabled(false);
        setSwitchNewsBtnEnable();
    }

    private void enableButton() {
        newscontent_playswitch.setEnabled(true);
        setSwitchNewsBtnEnable();
    }

    /**
     * 方法: setSwitchNewsBtnEnable void<br>
     * 描述: 根据新闻位置，设置切换新闻按钮状态<br>
     */
    private void setSwitchNewsBtnEnable() {
        // 是否第一条新闻
        if (mNewsIndex == 0) {
            newscontent_previousnews.setEnabled(false);
        } else {
            newscontent_previousnews.setEnabled(true);
        }
        // 是否最后一条新闻
        if (mNewsIndex == mNewsArr.size() - 1) {
            newscontent_nextnews.setEnabled(false);
        } else {
            newscontent_nextnews.setEnabled(true);
        }
    }

    private void pcmOutput(boolean needPcm) {
        // Only acts with a car connection and PCM support. Otherwise the player's PCM setting is
        // left as it is.
        if (Configs.isConnectCar && GlobalConfig.isPcmSupport()) {
            if (ttsPlayer != null) {
                ttsPlayer.needPcmData(needPcm);
            }
        }
    }
}
