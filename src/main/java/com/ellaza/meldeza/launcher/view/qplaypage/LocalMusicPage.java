/*
 * Drives the local-music playback screen: it binds the player views, reads the track list from the
 * music loader and hands it to the shared LocalMusicPlayer, which reports back through onProgress,
 * onError and the page hooks. Every start or resume that needs audio waits for
 * VoiceSourceRequestManager to grant source type 1 before calling the player, while pausing goes
 * straight through. onReceiveData handles the vehicle-state message (56) for any page, and the
 * messages for song choice, play mode, speech and car connection only when they are addressed to
 * this page. When a car is connected, track metadata and progress are sent through ID3Manager,
 * with play modes translated to the car's numbering. Static fields (currModle, isFirstPlayMusic)
 * and MusicConfigs flags are shared with other code, so their state outlives a single page
 * instance.
 */
package com.ellaza.meldeza.launcher.view.qplaypage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fgfda.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.GlobalConfig;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.MainApplication;
import com.ellaza.meldeza.launcher.bean.MusicBean;
import com.ellaza.meldeza.launcher.manager.ID3Manager;
import com.ellaza.meldeza.launcher.manager.LocalMusicPlayer;
import com.ellaza.meldeza.launcher.manager.MyPreferenceManager;
import com.ellaza.meldeza.launcher.manager.PcmMusicCallBackListener;
import com.ellaza.meldeza.launcher.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.pcm.audioMix.AudioStateManager;
import com.ellaza.meldeza.launcher.pcm.soundRescourceReq.OnSourceResponseListener;
import com.ellaza.meldeza.launcher.pcm.soundRescourceReq.VoiceSourceRequestManager;
import com.ellaza.meldeza.launcher.util.CommonUtil;
import com.ellaza.meldeza.launcher.util.JsonStringUtils;
import com.ellaza.meldeza.launcher.util.Tools;
import com.ellaza.meldeza.launcher.widget.AOAToast;
import com.ellaza.meldeza.launcher.widget.MarqueeView;
import com.meldeza.android.welink.muapi.WLMuManager;
import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.local.bean.MusicInfo;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicPage extends BasePage implements View.OnClickListener, LocalMusicPlayer.PlayErrorListener {

	private ImageView yin_yuan_img;
	private ImageView bendi_music_img;
	private MarqueeView music_song;
	private TextView bendi_music_txt;
	private View mView;
	private TextView music_singer;
	private TextView tv_currTime;
	private TextView tv_totalTime;
	private ImageView next;
	private ImageView pre;
	private ImageView play;
	private SeekBar seekBar;
	private com.meldeza.welink.music.local.MusicLoader instance;
	private List<MusicInfo> list;
	private LocalMusicPlayer mediaPlayBase;
	/**
	 * Play mode shared by every instance: 4 order, 5 random, 6 single loop, 7 list loop (per the
	 * labels in sortPlay); it is refreshed from the player by setMoshiIcon and cycled by sortPlay.
	 */
	private static int currModle = 7;
	private ActivityInterface mAif;
	private ImageView music_select;
	private boolean isMobStat;
	// 当前播放的是那首歌曲
	private int currIndex = -1;
	/**
	 * Static so only the very first successful play in the process uses player mode 0; all later
	 * plays from play() use mode 2.
	 */
	private static boolean isFirstPlayMusic = true;
	private Context mContext;
	private MainActivity mActivity;
	private ImageView sortButton;
	private RelativeLayout bendi_music_control;
	/**
	 * Time of the last accepted pre/play/next click, shared by all three buttons for the 500 ms
	 * debounce in interceptSwitchMusic.
	 */
	private long recordClickBegin = 0;
	/**
	 * True after the user chose "previous", so onError keeps skipping backwards; play() and the
	 * next button reset it to false, which makes errors skip forwards.
	 */
	private boolean userClickSwitchPre = false;
	private final int HANDLER_SEARCH_LOCAL_MUSIC = 1;
	/**
	 * Created during construction, so it uses the looper of the thread that builds the page; it
	 * carries the delayed search message and the posted delays used by the message and click
	 * handlers below.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_SEARCH_LOCAL_MUSIC) {
				//本地搜索歌曲后，直接播放第一首
				VoiceSourceRequestManager.getInstance(mContext).setOnSourceResponseListener(1, new OnSourceResponseListener() {
					
					@Override
					public void onResult(int type, boolean isSuccess) {
						if (isSuccess) {
							// Index 0 is the chosen song, because the msgType 43 branch puts it at
							// the head of the new list before posting this message.
							mediaPlayBase.start(0);
						}
					}
					
					@Override
					public void onInterrupt(int type, boolean isInterrupt) {
						
					}
				});
			}
		}
	
	};

	/**
	 * The cast means aif must be a MainActivity. initView has to run before controlLocalMusic,
	 * which reads the seek bar and the empty/control views.
	 */
	public LocalMusicPage(Context context, View view, ActivityInterface aif) {
		super(context, view, aif);
		mContext = context;
		this.mView = view;
		mAif = aif;
		mActivity = (MainActivity) mAif;
		Tools.setViewLanguage(mContext, Configs.isZh);
		initView();
		controlLocalMusic();
	}

	@Override
	public void viewWillAppear(int flag) {
		super.viewWillAppear(flag);
		// Channel 4 is sent every time the page appears, before any list checks.
		WLMuManager.getInstance(mActivity).sendData(JsonStringUtils.onMuChannel(4));
		// Checked before isMobStat is refreshed below, so page-start statistics begin on the first
		// appearance after the flag has been set, not necessarily this one.
		if (isMobStat) {
			StatisticsManager.onStatisticsPageStart(mContext, "Launcher_LocalMusic_PlayDetailPage");
		}
		list = instance.getMusicList();
		if (instance.getFlagMusic() && list.size() > 0) {
			isMobStat = true;
		}
		currIndex = mediaPlayBase.getCurrentIndex();
		// The seek bar is resynced only when MusicConfigs.recordMusicPlay equals 2.
		if (mediaPlayBase != null && MusicConfigs.recordMusicPlay == 2) {
			setSeekBarProgress();
		}

	}
	
	/**
	 * 设置SeekBar进度
	 */
	private void setSeekBarProgress() {
		// Skipped when position is not below duration, for example both 0 before a track is ready,
		// so the bar keeps its old values instead of showing 0/0.
		if (mediaPlayBase.getCurrentPosition() < mediaPlayBase.getDuration()) {
			seekBar.setMax(mediaPlayBase.getDuration());
			seekBar.setProgress(mediaPlayBase.getCurrentPosition());
			tv_currTime.setText(CommonUtil.formatTime(mediaPlayBase.getCurrentPosition()));
			tv_totalTime.setText(CommonUtil.formatTime(mediaPlayBase.getDuration()));
		} 
	}

	@Override
	public void viewWillDisappear(int flag) {
		super.viewWillDisappear(flag);
		if (isMobStat) {
			StatisticsManager.onStatisticsPageEnd(mContext, "Launcher_LocalMusic_PlayDetailPage");
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		if (isMobStat) {
			StatisticsManager.onStatisticsPageStart(mContext,
				"Launcher_LocalMusic_PlayDetailPage");
		}
		// Re-reads the loader list on every resume, so statistics start once local music exists
		// and the list is not empty.
		list = instance.getMusicList();
		if (instance.getFlagMusic() && list.size() > 0) {
			isMobStat = true;
		}
		
		if (!mediaPlayBase.isPlaying()) {
			play.setImageResource(R.drawable.qplay_qqmusic_ic_details_play_n);
		} else {
			play.setImageResource(R.drawable.qplay_qqmusic_ic_details_play_p);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isMobStat) {
			StatisticsManager.onStatisticsPageEnd(mContext,
					"Launcher_LocalMusic_PlayDetailPage");
		}
	}

	/**
	 * 本地音乐有关的操作
	 */
	private void controlLocalMusic() {
		// Sets up the loader and the player singleton, then either shows the empty-state text and
		// image or shows the controls and resumes the player's current track. Under
		// Configs.IS_LIMIT the seek bar is made fully non-interactive.
		MusicConfigs.setLocalMusicLog(GlobalConfig.DEBUG);
		instance = com.meldeza.welink.music.local.MusicLoader
				.instance(mContext);
		mediaPlayBase = LocalMusicPlayer.getInstance(mContext);
		mediaPlayBase.setPlayErrorListener(this);
		list = instance.getMusicList();
		if (Configs.IS_LIMIT) {
			seekBar.setClickable(false);
			seekBar.setEnabled(false);
			seekBar.setSelected(false);
			seekBar.setFocusable(false);
		}
		// The empty state is shown when the loader reports no music or returns an empty list; in
		// that case the player is neither given a list nor linked to this page.
		if (!instance.getFlagMusic() || list.size()==0) {
				bendi_music_txt.setVisibility(View.VISIBLE);
				bendi_music_img.setVisibility(View.VISIBLE);
				bendi_music_control.setVisibility(View.GONE);
		}else {
			if (!MusicConfigs.isSearchLocalMusic) {
				//歌曲搜索时，不在重新设置 mediaPlay播放列表
				mediaPlayBase.setList(list);
			}
			// 需要的时候设置监听函数
			mediaPlayBase.setLocalMusicPage(this);
			bendi_music_control.setVisibility(View.VISIBLE);
			bendi_music_txt.setVisibility(View.GONE);
			bendi_music_img.setVisibility(View.GONE);
			// If the user has not paused local music and the activity reports play state 3, the
			// activity's other playback is paused so the two sources do not play at once.
			if (!MusicConfigs.userClickLocalMusicPause && mActivity.getPlayState() == 3 ) {
				mActivity.pause();
			}
		    setMoshiIcon();
		    // A negative index means the player has no current track, so nothing is started.
		    currIndex = mediaPlayBase.getCurrentIndex();
		    if (currIndex >=0) {
		    	play(currIndex);
		    }
		}
	}

	private void setMoshiIcon() {
		// Only the four known modes change the icon; any other value leaves the current image as
		// it is.
		currModle = mediaPlayBase.getPlayMode();
		if (currModle == 4) {
			sortButton.setImageResource(R.drawable.qplay_qqmusic_ic_order);
		} else if (currModle == 5) {
			sortButton.setImageResource(R.drawable.qplay_qqmusic_ic_random);
		} else if (currModle == 6) {
			sortButton.setImageResource(R.drawable.qplay_qqmusic_ic_oneloop);
		} else if (currModle == 7) {
			sortButton.setImageResource(R.drawable.qplay_qqmusic_ic_loop);
		}
	}

	//播放歌曲
	private void play(int currIndex) {
		// Refreshes the icon, titles and seek bar for the given index, then asks for audio source
		// type 1 and plays only if the user has not paused. The index is checked against the list
		// size only, so callers must pass a non-negative value.
		userClickSwitchPre = false;
		LogManager.ds("music", "play");
		setPlayState();
		if (list.size() > 0 && currIndex < list.size()) {
			setSongInform(list.get(currIndex).getSong(), list.get(currIndex)
					.getArtist());
			setSeekBarProgress();
			if (!MusicConfigs.userClickLocalMusicPause) {
					VoiceSourceRequestManager.getInstance(mContext).setOnSourceResponseListener(1, new OnSourceResponseListener() {
						
						@Override
						public void onResult(int type, boolean isSuccess) {
							if (isSuccess) {
								// Player mode 0 is used once per process, on the first grant;
								// later grants resume with mode 2.
								if (isFirstPlayMusic) {
									isFirstPlayMusic = false;
									mediaPlayBase.play(0);
								}else {
									mediaPlayBase.play(2);
								}
							}
						}
						
						@Override
						public void onInterrupt(int type, boolean isInterrupt) {
							
						}
					});
				
			}
		}
	}

	//设置播放状态
	private void setPlayState() {
		if (mediaPlayBase.isPlaying()) {
			play.setImageResource(R.drawable.qplay_qqmusic_ic_details_play_p);
		} else {
			play.setImageResource(R.drawable.qplay_qqmusic_ic_details_play_n);
		}
	}

	/**
	 * Called from outside the page to resume playback; it requests audio only when the user has
	 * not paused and the player is idle, but always refreshes the displayed info.
	 */
	public void playMusic() {
		if (!MusicConfigs.userClickLocalMusicPause && !mediaPlayBase.isPlaying()) {
			VoiceSourceRequestManager.getInstance(mContext).setOnSourceResponseListener(1, new OnSourceResponseListener() {
				
				@Override
				public void onResult(int type, boolean isSuccess) {
					if (isSuccess) {
						mediaPlayBase.play(2);
					}
				}
				
				@Override
				public void onInterrupt(int type, boolean isInterrupt) {
					
				}
			});
		}
		setMusicInfo();
	}

	/**
	 * Takes the list from the player rather than from the loader, so a search-reordered list
	 * (msgType 43) is what the titles are read from.
	 */
	public void setMusicInfo() {
		currIndex = mediaPlayBase.getCurrentIndex();
		list = mediaPlayBase.getList();
		if (list.size() > 0 && currIndex < list.size()) {
			if (!mediaPlayBase.isPlaying()) {
				play.setImageResource(R.drawable.qplay_qqmusic_ic_details_play_n);
			} else {
				play.setImageResource(R.drawable.qplay_qqmusic_ic_details_play_p);
			}
			initSeekBar();
			setSongInform(list.get(currIndex).getSong(), list.get(currIndex)
					.getArtist());
		}
	}

	/**
	 * Caches the views from the layout; back, source, mode, prev, next, play and list buttons all
	 * route to onClick.
	 */
	private void initView() {
		bendi_music_txt = (TextView) mView.findViewById(R.id.bendi_music_txt);
		music_song = (MarqueeView) mView.findViewById(R.id.music_song);
		mView.findViewById(R.id.iv_back).setOnClickListener(this);
		music_singer = (TextView) mView.findViewById(R.id.music_singer);
		yin_yuan_img = (ImageView) mView.findViewById(R.id.yin_yuan_img);
		yin_yuan_img.setOnClickListener(this);
		bendi_music_img = (ImageView) mView.findViewById(R.id.bendi_music_img);
		bendi_music_control = (RelativeLayout) mView.findViewById(R.id.bendi_music_control);
		tv_currTime = (TextView) mView.findViewById(R.id.textView1_curr_time);
		seekBar = (SeekBar) mView.findViewById(R.id.seekbar1);
		tv_totalTime = (TextView) mView.findViewById(R.id.textView1_total_time);
		sortButton = (ImageView) mView.findViewById(R.id.moshi);
		sortButton.setOnClickListener(this);
		pre = (ImageView) mView.findViewById(R.id.pre);
		pre.setOnClickListener(this);
		next = (ImageView) mView.findViewById(R.id.next);
		next.setOnClickListener(this);
		play = (ImageView) mView.findViewById(R.id.play);
		play.setOnClickListener(this);
		music_select = (ImageView) mView.findViewById(R.id.music_select);
		music_select.setOnClickListener(this);
	}

	/**
	 * Besides filling the bar, this stores the formatted duration under the "progress" preference
	 * key and replaces the seek listener on each call.
	 */
	private void initSeekBar() {
		seekBar.setMax(mediaPlayBase.getDuration());
		seekBar.setProgress(mediaPlayBase.getCurrentPosition());
		MyPreferenceManager.getInstance(mContext).commitString("progress",
				CommonUtil.formatTime(mediaPlayBase.getDuration()));
		tv_totalTime.setText(CommonUtil.formatTime(mediaPlayBase.getDuration()));
		tv_currTime.setText(CommonUtil.formatTime(mediaPlayBase
				.getCurrentPosition()));
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar bar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags seek, and each progress step seeks at once rather than waiting
				// for the drag to end; player-driven updates from onProgress are ignored here.
				if (fromUser) {
					mediaPlayBase.setProgress(progress);
					tv_currTime.setText(CommonUtil.formatTime(progress));
				}
			}
		});
		
	}

	private void selectMusic() {
	    QPlayUtil.setMusicDialog(mContext, 2, mActivity, 1, mediaPlayBase.getCurrentIndex(), null);
	}

	@Override
	public void setFilterObj(int flag, FilterObj filter) {
		// A Boolean tag takes priority: true plays the current index, and any Boolean, true or
		// false, returns before the flag switch is reached.
		super.setFilterObj(flag, filter);
		//获取本地当前播放曲目
		currIndex = mediaPlayBase.getCurrentIndex();
		if (filter != null) {
			if (filter.getTag() != null) {
				Object tag = filter.getTag();
					if (tag instanceof Boolean) {
					boolean judge = (Boolean) tag;
					if (judge && mediaPlayBase != null) {	
						play(currIndex);
					}
					return;
				}
			}
			switch (filter.getFlag()) {
			case 2:
				// Flag 2 replays the current track; flag 3 only reveals the controls if something
				// is playing.
				play(currIndex);
				break;
			case 3:
				if (mediaPlayBase.isPlaying()) {
					bendi_music_control.setVisibility(View.VISIBLE);
				}
				break;
			}

		}
	}

	@Override
	public void onReceiveData(int viewPosition, int msgType, Object data) {
		super.onReceiveData(viewPosition, msgType, data);
		// Vehicle-state message, handled whatever viewPosition is: while active, the marquee
		// stops, seeking is disabled and the thumb becomes transparent; otherwise all three are
		// restored.
		if (msgType == 56) { // 车载状态
			boolean isCarActive = (Boolean)data;
			if (QPlayUtil.getMusicDialog() != null&& QPlayUtil.getMusicDialog().isShowing()) {
				QPlayUtil.getMusicDialog().carGoLimit(isCarActive);
			}
			if (isCarActive) {
				music_song.stopRoll();
				// 需要开始禁止
				seekBar.setEnabled(false);
				seekBar.setThumb(mContext.getResources().getDrawable(R.drawable.qplay_qqmusic_progress_tran_icon));
			} else {
				music_song.startAndCheckRoll();
				seekBar.setEnabled(true);
				seekBar.setThumb(mContext.getResources().getDrawable(R.drawable.qplay_qqmusic_progress_bar_icon));
			}
		}
		// The remaining message types are handled only when addressed to this page's position
		// (10017).
		if (viewPosition == getMyViewPosition()) {
			if (msgType == 43) {
				// Builds a new queue with the chosen song first, then songs matching the requested
				// title (or, if the title is empty, the singer), then the rest. Example: list
				// [A,B,C,D], index 2, song "B" gives [C,B,A,D]; with both fields empty it gives
				// [C,A,B,D]. getSong and getSinger must not be null.
				MusicBean musicbean = (MusicBean) data;
				int index = musicbean.getSongIndex();
				MusicInfo selectMusic = new MusicInfo();
				List<MusicInfo> resultMusics = new ArrayList<MusicInfo>(
						mediaPlayBase.getList());
				List<MusicInfo> tempMusics = new ArrayList<MusicInfo>();
				//选中音乐，
				selectMusic = resultMusics.get(index);
				//从播放列表去除选中歌曲
				resultMusics.remove(index);
				if (!musicbean.getSong().equals("")) {
					// Marks a search as active so controlLocalMusic will not overwrite this
					// reordered list with the loader's list.
					MusicConfigs.isSearchLocalMusic=true;
					for (int i = 0; i < resultMusics.size(); i++) {
						String song = resultMusics.get(i).getSong();
						if (!song.equals("")
								&& song.equalsIgnoreCase(musicbean.getSong())) {
							tempMusics.add(resultMusics.get(i));
						} 
					}
				}else if (!musicbean.getSinger().equals("")) {
					MusicConfigs.isSearchLocalMusic=true;
					for (int i = 0; i < resultMusics.size(); i++) {
						String artist= resultMusics.get(i).getArtist();
						if (!artist.equals("")
								&& artist.equalsIgnoreCase(musicbean.getSinger())) {
							tempMusics.add(resultMusics.get(i));
						} 
					}
				}
				//去除可以播放的 所有适配歌曲
				resultMusics.removeAll(tempMusics);
				//将可适配的歌曲，放入播放列表
				tempMusics.addAll(resultMusics);
				//将选中的歌曲，放入播放第一首
				tempMusics.add(0, selectMusic);
				mediaPlayBase.setList(tempMusics);
				// After 300 ms the handler waits for the audio grant and then starts index 0, the
				// chosen song.
				handler.sendEmptyMessageDelayed(HANDLER_SEARCH_LOCAL_MUSIC, 300);
			} else if (msgType == 29) {
				// The play icon is refreshed 50 ms later through the handler, while the mode icon
				// is refreshed at once.
				setMoshiIcon();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						setPlayState();
					}
				}, 50);
			}else if (msgType == 38) {
				if (data != null) {
					// The filter's flag is used as the target song index for sendMusicPage.
					FilterObj fitler = (FilterObj) data;
					int flag1 = fitler.getFlag();
					//正在播放时，先暂停，播放结束回调后再切换
					if (mediaPlayBase.isPlaying() && Configs.isConnectCar && GlobalConfig.isPcmSupport()) {
						// Mode 1 pauses; the switch then happens from the PCM end callback plus
						// 300 ms.
						mediaPlayBase.play(1);
						AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.setPcmMusicCallBackListener(new PcmMusicCallBackListener() {
							@Override
							public void musicEnd() {
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
											sendMusicPage(flag1);
									}
								}, 300);
							}
						});
					} else {
						sendMusicPage(flag1);
					}
				}
			}else if (msgType == 223) {
				//语音开始
				if (data != null) {
					 boolean speechOpen=(Boolean)data;
					 // When speech starts and the player is idle, playback resumes with mode 2
					 // once audio is granted.
					 if (speechOpen && !mediaPlayBase.isPlaying()) {
						 if (mediaPlayBase != null) {
							 VoiceSourceRequestManager.getInstance(mContext).setOnSourceResponseListener(1, new OnSourceResponseListener() {
								
								@Override
								public void onResult(int type, boolean isSuccess) {
									if (isSuccess) {
										mediaPlayBase.play(2);
									}
								}
								
								@Override
								public void onInterrupt(int type, boolean isInterrupt) {
									
								}
							});
							
						}
					}
				}
			}else if (msgType == -1) {
				if (mediaPlayBase.isPlaying()) {
					if (bendi_music_control.getVisibility() != View.VISIBLE) {
						bendi_music_control.setVisibility(View.VISIBLE);
					}
				}
			}
			else if (msgType == 212) {
				//连接车载后，发送ID3信息
				sendID3Info();
			}
		}
	}

	/**
	 * Runs after the audio grant: the same index resumes with mode 2, and a different one becomes
	 * currIndex and is started from the beginning.
	 */
	private void sendMusicPage(int flag2) {
		//songIndex一样时，继续播放
		VoiceSourceRequestManager.getInstance(mContext).setOnSourceResponseListener(1, new OnSourceResponseListener() {
			
			@Override
			public void onResult(int type, boolean isSuccess) {
				if (isSuccess) {
					if (currIndex == flag2) {
						mediaPlayBase.play(2);
					}else{
						//songIndex不一样时，切换
						currIndex = flag2;
						mediaPlayBase.start(currIndex);
					}
				}
			}
			@Override
			public void onInterrupt(int type, boolean isInterrupt) {
				
			}
		});
	}
	
	@Override
	public int getMyViewPosition() {
		// This value is what viewPosition must equal for the page-specific messages in
		// onReceiveData.
		return 10017;
	}

	/**
	 * Cycles the mode 7→5→6→4→7, that is loop, random, single loop, order, and back to loop,
	 * updating the player and the icon together. An unknown mode changes nothing.
	 */
	public void sortPlay() {
		switch (currModle) {
		case 4:// 顺序播放
			currModle = 7;
			mediaPlayBase.setPlayMode(currModle);
			sortButton.setImageResource(R.drawable.qplay_qqmusic_ic_loop);
			break;
		case 5:// 随机播放
			currModle = 6;
			mediaPlayBase.setPlayMode(currModle);
			sortButton.setImageResource(R.drawable.qplay_qqmusic_ic_oneloop);
			break;
		case 6:// 单曲循环
			currModle = 4;
			mediaPlayBase.setPlayMode(currModle);
			sortButton.setImageResource(R.drawable.qplay_qqmusic_ic_order);
			break;
		case 7:// 列表循环
			currModle = 5;
			mediaPlayBase.setPlayMode(currModle);
			sortButton.setImageResource(R.drawable.qplay_qqmusic_ic_random);
			break;
		}
	}
	
	/**
	 * 本地歌曲，播放上一首
	 */
	private void localPre() {
		// The player is given currIndex and picks the target itself; this page does not move
		// currIndex here.
		mediaPlayBase.pre(currIndex);
	}

	/**
	 * 本地歌曲，播放下一首
	 */
	private void localNext() {
		mediaPlayBase.next(currIndex);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			back();
			break;
		case R.id.yin_yuan_img:
			StatisticsManager.onEvent_View_OnClick(mContext,
					"Launcher_Music_SoundSource");
			QPlayUtil.setMusicDialog(mContext, 1, mActivity, 0, 0,
					null);
			break;
		case R.id.moshi:
			// Any press of the mode button clears isLastLocalMusic before the mode changes.
			if (MusicConfigs.isLastLocalMusic) {
				MusicConfigs.isLastLocalMusic = false;
			}
			sortPlay();
			break;
		case R.id.pre:
			//打电话、倒车、语音时或点击间隔太短时，不切换
			if (blockOptMusic() || interceptSwitchMusic()) {
				return;
			}
			// In order mode (4) the first track has no previous one, so only a toast is shown;
			// other modes let the player wrap or choose.
			if (currIndex <= 0 && currModle == 4) {
				AOAToast.makeText(mContext,
						mContext.getString(R.string.local_first_song),
						2000).show();
			} else {
				if(mediaPlayBase.isPlaying() && Configs.isConnectCar &&
						GlobalConfig.isPcmSupport()) {
					//先暂停播放，播放结束回调后再切换上一首
					mediaPlayBase.play(1);
					AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.setPcmMusicCallBackListener(new PcmMusicCallBackListener() {
						
						@Override
						public void musicEnd() {
							// Set inside the callback so an error on the delayed previous-track
							// start still skips backwards.
							userClickSwitchPre = true;
							handler.postDelayed(new Runnable() {
		
								@Override
								public void run() {
									localPre();
								}
							}, 200);
						}
					});
				
				}else {
					userClickSwitchPre = true;
					localPre();
					// Clearing the user-pause flag lets later play() and playMusic calls start
					// playback again.
					MusicConfigs.userClickLocalMusicPause = false;
				}
			}
			break;
		case R.id.play:
			//打电话、倒车、语音时或点击间隔太短时，不切换
			if (blockOptMusic() || interceptSwitchMusic() ) {
				return;
			}
			// Pausing needs no audio grant; starting waits for source type 1 before toggling.
			if (mediaPlayBase.isPlaying()) {
				clickPlayButton();
			} else {
				VoiceSourceRequestManager.getInstance(mContext).setOnSourceResponseListener(1, new OnSourceResponseListener() {
					
					@Override
					public void onResult(int type, boolean isSuccess) {
						if (isSuccess) {
							clickPlayButton();
						}
					}

					@Override
					public void onInterrupt(int type, boolean isInterrupt) {
						
					}
				});
			}
			break;
		case R.id.next:
			if (blockOptMusic()) {
				return;
			}
			// Reset before the debounce check, so even a debounced next click stops onError from
			// skipping backwards.
			userClickSwitchPre = false;
			if (interceptSwitchMusic()) {
				return;
			}
			// In order mode the last track has no next one. With an empty list, size minus one is
			// -1, so currIndex -1 also triggers the toast.
			if (currIndex >= list.size() - 1
					&& currModle == 4) {
				AOAToast.makeText(mContext,
						mContext.getString(R.string.local_last_song),
						2000).show();
			} else {
				if(mediaPlayBase.isPlaying() && Configs.isConnectCar &&
						GlobalConfig.isPcmSupport()) {
					//先暂停播放，播放结束回调后再切换下一首
					mediaPlayBase.play(1);
					AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.setPcmMusicCallBackListener(new PcmMusicCallBackListener() {
						
						@Override
						public void musicEnd() {
							handler.postDelayed(new Runnable() {
		
								@Override
								public void run() {
									localNext();
								}
							}, 200);
						}
					});
					
				}else {
					localNext();
					// The user-pause flag is cleared only when isLastLocalMusic is false.
					if (!MusicConfigs.isLastLocalMusic) {
						MusicConfigs.userClickLocalMusicPause = false;
					}
					
				}
			}
			break;
		case R.id.music_select:
			StatisticsManager.onEvent_View_OnClick(mContext, "Launcher_LocalMusic_MusicList");
			selectMusic();
			break;
		}
	}
	/**
	 * 拦截操作
	 */
	private boolean blockOptMusic() {
		// Checks reverse camera, local voice recognition and telephone in that order; the first
		// active state shows its toast and blocks the action.
		if (Configs.isRvcState) {
			AOAToast.makeText(mContext, mContext.getResources().getString(R.string.welink_mix_rvc_str), 2000)
					.show();
			return true;
		} else if (Configs.isLocalVRState) {
			AOAToast.makeText(mContext, mContext.getResources().getString(R.string.welink_mix_local_vr_str), 2000)
					.show();
			return true;
		} else if (Configs.isTelphoneState) {
			AOAToast.makeText(mContext, mContext.getResources().getString(R.string.welink_mix_telphone_str), 2000)
					.show();
			return true;
		} 
		return false;
	}

	private boolean interceptSwitchMusic() {
		// Example: a click accepted at t=1000 ms is recorded; one at 1300 is dropped without
		// updating the time, so one at 1600 passes. An accepted click updates the time even if a
		// call state then blocks it.
		if ((System.currentTimeMillis() - recordClickBegin) < 500) {
			return true;
		}else {
			recordClickBegin = System.currentTimeMillis();
		}
		return CommonUtil.isTelPhoneState(mContext);
	}

	private void clickPlayButton() {
		// When all local files have been deleted, module time is recorded and an alert is shown
		// instead of toggling.
		if (MainApplication.isDelectLocalMusicAll) {
			StatisticsManager.onEvent_ModuleTime(mContext,
					"Module_LocalMusic_Time", false,
					System.currentTimeMillis());
			mAif.showAlert("本地音乐文件无效");
		} else {
			if (mediaPlayBase.isPlaying()) {
				// Recording a user pause stops play(), playMusic and the speech branch from
				// starting music by themselves.
				MusicConfigs.userClickLocalMusicPause = true;
				//暂停音乐
				mediaPlayBase.play(1);
			} else {
				MusicConfigs.userClickLocalMusicPause = false;
				//播放音乐
				mediaPlayBase.play(2);
			}
		}
	}

	public void setSongInform(String song, String artist) {
		// A null artist or one containing "<unknown>" is shown as the fixed placeholder text.
		if (artist != null && !artist.contains("<unknown>")) {
			music_singer.setText(artist);
		} else {
			music_singer.setText("未知");
		}
		music_song.setText(song);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed because true is always returned, but only BACK acts.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return true;

	}

	public void back() {
		// Any open music dialog is closed before the previous page is shown.
		if (QPlayUtil.musicDialog != null && QPlayUtil.musicDialog.isShowing()) {
			QPlayUtil.musicDialog.back();
		}
		mAif.showPrevious(null);
	}

	public void sendSongMessage() {
		if (!mediaPlayBase.isPlaying()) {
			play.setImageResource(R.drawable.qplay_qqmusic_ic_details_play_n);
		} else {
			play.setImageResource(R.drawable.qplay_qqmusic_ic_details_play_p);
		}
		// Notifies page 1 with message type 20 after refreshing the icon.
		mActivity.sendToPage(1, 20, null);
	}

	public void setPlayBackground(int flag) {
		// Flag 1 shows the idle play icon; every other value shows the playing icon.
		if (flag == 1) {
			play.setImageResource(R.drawable.qplay_qqmusic_ic_details_play_n);
		} else {
			play.setImageResource(R.drawable.qplay_qqmusic_ic_details_play_p);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		music_song.stopRoll();
	}

	/**
	 * Same guard as setSeekBarProgress; when it passes, the progress is also forwarded to the car.
	 */
	public void onProgress(int duration, int currPosition) {
		if (currPosition < duration) {
			seekBar.setMax(duration);
			seekBar.setProgress(currPosition);
			tv_currTime.setText(CommonUtil.formatTime(currPosition));
			tv_totalTime.setText(CommonUtil.formatTime(duration));
			//车载连接后，发送progress
			sendID3Progress(currPosition);
		}
		
		
	}
	
	private void sendID3Progress(int currPosition) {
		if (Configs.isConnectCar) {
			int playMode = LocalMusicPlayer.getInstance(mContext).getPlayMode();
			//本地协议 与 车载协议播放模式定义不一样 需要转换
			switch (playMode) {
			case 4:
				playMode = 3;
				break;
			case 5:
				playMode = 1;
				break;
			case 6:
				playMode = 2;
				break;
			case 7:
				playMode = 0;
				break;	
			default:
				break;
			}
			ID3Manager.sendID3Progress(mContext, currPosition, playMode);
		}
	}

	public void sendID3Info() {
		if (Configs.isConnectCar) {
			int playMode = LocalMusicPlayer.getInstance(mContext).getPlayMode();
			try {
			//本地协议 与 车载协议播放模式定义不一样 需要转换
			switch (playMode) {
			case 4:
				playMode = 3;
				break;
			case 5:
				playMode = 1;
				break;
			case 6:
				playMode = 2;
				break;
			case 7:
				playMode = 0;
				break;	
			default:
				break;
			}
			
			// The default album image is always sent; if its bitmap cannot be made, the sizes stay
			// 0 and the bytes stay null.
			Drawable albumArt = mContext.getDrawable(R.drawable.qplay_qqmusic_default_album);
			Bitmap albumBitmap = CommonUtil.drawableToBitmap(albumArt);
			int albumHeight = 0;
			int albumWidht = 0;
			byte[] input = null;
			if (albumBitmap != null) {
				albumHeight = albumBitmap.getWidth();
				albumWidht = albumBitmap.getHeight();
				input = CommonUtil.bitmap2Bytes(albumBitmap);
			}
			// The track number is currIndex + 1 as text, for example index 0 sends "1"; an empty
			// album name becomes a single space and the duration is divided by 1000.
			String albumInfo = JsonStringUtils.getID3Data("本地音乐", LocalMusicPlayer.getInstance(mContext).getSinger(), 
					LocalMusicPlayer.getInstance(mContext).getSong(), 
					TextUtils.isEmpty(LocalMusicPlayer.getInstance(mContext).getAlbumName())? " ":LocalMusicPlayer.getInstance(mContext).getAlbumName(),
					null, albumHeight,albumWidht, LocalMusicPlayer.getInstance(mContext).getDuration() / 1000,
					list == null?0:list.size(), currIndex + 1+ "", playMode);
			ID3Manager.sendID3ToCar(mContext, albumInfo, input);
			} catch (Exception e) {
				// Any failure while building or sending the metadata is logged and not rethrown.
				LogManager.ds("music", "sendID3Info error: " + e);
			}
		}
	}
	

	@Override
	public void onError() {
		AOAToast.makeText(mContext,
				R.string.music_play_error_prompt,
				2000).show();
		if (userClickSwitchPre) {
			localPre();
		}else {
			localNext();
		}
	}

}
