/*
 * Runs one shared AOADialog for the launcher and shows popups one at a time from a queue of
 * integer dialog ids. Callers add ids with addDialogID or insertDialogID. refreshDialog reads the
 * id at the head, picks a builder in its switch, and the builder inflates a layout, sizes it with
 * setDialogSize, wires the buttons and shows it. Most dismiss paths call removeDialogID, which
 * drops the head and shows the next id when conditions allow. Countdowns keep their state in
 * shared timer fields that are cleared before reuse, and the location popup ties voice playback
 * and a listening animation to the same dialog.
 */
package com.ellaza.meldeza.launcher.manager;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fgfda.android.launcher.R;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.scale.ScaleButton;
import com.ellaza.scale.ScaleImageView;
import com.ellaza.scale.ScaleLinearLayout;
import com.ellaza.scale.ScaleRelativeLayout;
import com.ellaza.scale.ScaleTextView;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.GlobalConfig;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.MainApplication;
import com.ellaza.meldeza.launcher.bean.ActionBean;
import com.ellaza.meldeza.launcher.bean.message.WeMessage;
import com.ellaza.meldeza.launcher.db.DatabaseManager;
import com.ellaza.meldeza.launcher.db.WXContactDB;
import com.ellaza.meldeza.launcher.recorder.presenters.listeners.IRecorderDownFileListener;
import com.ellaza.meldeza.launcher.util.AppUtils;
import com.ellaza.meldeza.launcher.util.CommonUtil;
import com.ellaza.meldeza.launcher.util.JsonStringUtils;
import com.ellaza.meldeza.launcher.util.StringUtil;
import com.ellaza.meldeza.launcher.util.SystemUtil;
import com.ellaza.meldeza.launcher.util.Tools;
import com.ellaza.meldeza.launcher.view.aitalkpage.WmAitalkManager;
import com.ellaza.meldeza.launcher.view.aitalkpage.model.PlayData;
import com.ellaza.meldeza.launcher.view.aitalkpage.model.Poi;
import com.ellaza.meldeza.launcher.view.aitalkpage.service.OnAitalkListener;
import com.ellaza.meldeza.launcher.view.aitalkpage.service.SoundRecordManager;
import com.ellaza.meldeza.launcher.view.message.ChildMessageView;
import com.ellaza.meldeza.launcher.view.message.PlatformManager;
import com.ellaza.meldeza.launcher.view.message.VoiceBroadcast;
import com.ellaza.meldeza.launcher.view.navi.controler.OutCallNaviManager;
import com.ellaza.meldeza.launcher.view.navi.controler.UserMsg;
import com.ellaza.meldeza.launcher.widget.AOADialog;
import com.ellaza.meldeza.launcher.widget.AOADialog.OnCancelListener;
import com.ellaza.meldeza.launcher.widget.AOAToast;
import com.ellaza.meldeza.launcher.widget.CircularImageV2;
import com.meldeza.android.welink.muapi.WLMuManager;
import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.android.welink.wechat.view.MyNetworkImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class PopDialogManager {

	/**
	 * Cast to MainActivity in many places, so the context passed to the first getInstance call
	 * must be that activity; it is kept for the singleton's whole lifetime.
	 */
	private Context mContext;
	// 消息提醒弹出框
	private AOADialog popDialog;
	/**
	 * Kept only so onDestroy can cancel the notification with id 100.
	 */
	private NotificationManager manager = null;

	/**
	 * Seconds left for the countdowns in showOneButtonDialog and showVoiceWakeupTips; both write
	 * this one field, so only one of them can count at a time.
	 */
	private int count = 3;
	/**
	 * Content view of the route choice dialog; getRouteView exposes it so callers can read the
	 * selection after showNavRouteDispalyDialog has run.
	 */
	private View routeview;
	/**
	 * Background timer for the one-button countdown and the AOA refused countdown; each is
	 * cancelled and nulled before a new one is scheduled, and insertDialogID also cancels it when
	 * it preempts a dialog.
	 */
	private Timer timer;
	/**
	 * Action list loaded from MainApplication by webViewLoadUrl; the entry at position gives the
	 * page URL.
	 */
	private ArrayList<ActionBean> list;
	/**
	 * Index into list, set through setActionId; it must be a valid index when showDuiBaDialog
	 * loads its page.
	 */
	private int position;
	/**
	 * Seconds left on the navigation dialog countdown; navtTimer decrements it once per second.
	 */
	private int navCount;
	/**
	 * Timer for the navigation dialog countdowns started by navtTimer for ids 25, 26, 33 and 42.
	 */
	private Timer navTimer;
	/**
	 * Seconds left in showHintDialog's countdown.
	 */
	private int updateCount;
	/**
	 * Timer behind showHintDialog's countdown; it is cancelled before each new hint dialog so two
	 * timers never share updateCount.
	 */
	private Timer updateTimer;
	/**
	 * Version and notes shown by the head unit update dialogs (ids 50 and 52); the setters ignore
	 * empty strings, so earlier values survive an empty update.
	 */
	private String mCarUpdateVersion;
	private String mCarUpdateContent;
	/**
	 * Version and notes shown by the phone update dialogs (ids 55, 56 and 57), kept the same way
	 * as the head unit values.
	 */
	private String mLauncherUpdateVersion;
	private String mLauncherUpdateContent;
	/**
	 * Receives the positive or negative choice from dialogs 55, 56 and 58; a null listener makes
	 * those buttons only close the dialog.
	 */
	private UpdateManager.OnShowUpdateListener mOnShowUpdateListener;

	/**
	 * Message codes for mHander: start the frame animation given in arg1, or stop the current one.
	 */
	private final int ANIMATION_START = 0;
	private final int ANIMATION_END = 1;

	/**
	 * Id of the last dialog refreshDialog started. It stays -1 until the first one, and
	 * removeDialogID pops the queue only once it has a real value.
	 */
	private int currdialogID = -1;
	/**
	 * Queue of dialog ids waiting to show; index 0 is the dialog on screen or the next to show.
	 * Update ids 50 to 58 are kept after all others by addDialogID.
	 */
	private ArrayList<Integer> dialogarr = new ArrayList<Integer>();
	/**
	 * Resources cached from the context; string lookups and mHander's drawable lookups use it.
	 */
	public Resources res;
	/**
	 * Selects the window size in setDialogSize and updateDialog and gates closeNetWorkDialog,
	 * closeBTDialog and dismissNetChangeDialog. Builders set it before sizing and most click paths
	 * reset it to NONE.
	 */
	private DialogType dialogType = DialogType.NONE;
	/**
	 * Called by navtTimer when the countdown of dialog 26 or 42 runs out; it is only set through
	 * the three-argument setNavDialogDialogListener.
	 */
	private MainActivity.NavOkClickListener navOkclicklistener;

	/**
	 * Listener handed to every navigation dialog that refreshDialog builds (ids 25 to 46, 61).
	 */
	private OnDialogListener navlistener;
	/**
	 * Seconds left for the countdowns run through mTimer: the location dialog, group navigation
	 * tips and several recorder dialogs. The location path reuses a value above zero instead of
	 * resetting it.
	 */
	private int mTimeLimit = 0;
	/**
	 * Handler-based countdown. Each dialog that uses it clears the old handler's messages, builds
	 * a new one and posts the first tick after one second; message 76767 marks the location
	 * countdown.
	 */
	private Handler mTimer = null;
	/**
	 * Click handler for the route detail row that dialog 25 shows.
	 */
	private View.OnClickListener navclicklistener;
	/**
	 * WebView of the points dialog; it is destroyed when that dialog closes, and the field keeps
	 * pointing at it until showDuiBaDialog builds a new one.
	 */
	private WebView web_view;
	/**
	 * Later button of the most recent location dialog; setRecordFailWx rewrites its text to start
	 * a countdown.
	 */
	private Button negative;
	/**
	 * Source id of the location message on screen, or null. An id starting with "@@" is treated as
	 * a group and sends navigation through the group path.
	 */
	private String mWXLocationShowingId = null;
	/**
	 * Set while the voice branch of the location dialog is active and cleared by locationDismiss
	 * and onDestroyWXLocation.
	 */
	boolean mIsShowingLocation = false;
	/**
	 * Callback for the message delete dialog; it is used once and then cleared, so a second tap
	 * cannot run it again.
	 */
	private ChildMessageView.MsgDeleteCallback mMsgDeleteCallback = null;
	/**
	 * Location message stored by showLocationDialog and read when id 17 reaches the head of the
	 * queue; locationDismiss deletes it from the database.
	 */
	private WeMessage mWeMessage = null;
	/**
	 * Contact passed to group navigation by startGroupNavi; set through setGroupNaviContactInfo.
	 */
	private ContactInfo mContactInfo = null;
    /**
     * Timer behind the voice wakeup tips countdown.
     */
    private Timer aitalkTime;
    private TextView tv_title;
	/**
	 * Download count and progress views of the video download dialog; they stay null until
	 * showVideoDownloadProgressDialog runs, and downFileListener skips updates until then.
	 */
	private TextView tv_recorder_download_count;
	private ProgressBar pbar_download_progress;
	/**
	 * Seconds left in the AOA refused countdown. It is decremented on the timer thread.
	 */
	private int commonCount;
	/**
	 * Set after the permission dialog is shown and cleared by its buttons; dismissPermissionDialog
	 * only acts while it is true.
	 */
	boolean isShowPermissionDialog = false;

	/**
	 * Separator between the description lines packed into the content of showPermissionDialog;
	 * String.split takes it as a regex, and it contains no regex metacharacters.
	 */
	public static final String PERMISSION_SPLIT = "!--permission--!";

	private static PopDialogManager instance;

	// 语音状态图标的帧动画：ANIMATION_START 启动 arg1 指定的动画，ANIMATION_END 停止
	private Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// obj carries the target ImageView and may be null when the dialog content has no
			// status view; both cases then do nothing. Posting through this handler runs each
			// change on the looper of the thread that built the manager, in the order posted.
			ImageView v = (ImageView) msg.obj;
			switch (msg.what) {
				case ANIMATION_START:
					if (v != null) {
						// arg1 is a drawable resource id; the cast requires it to be an
						// animation-list, and the animation starts right after it becomes the
						// background.
						AnimationDrawable recordingAnimationDrawable = (AnimationDrawable) res.getDrawable(msg.arg1);
						if (recordingAnimationDrawable != null) {
							v.setBackground(recordingAnimationDrawable);
							recordingAnimationDrawable.start();
						}
					}
					break;
				case ANIMATION_END:
					if (v != null) {
						// Stops whatever animation is the current background; the cast expects
						// that background to have been set by ANIMATION_START.
						AnimationDrawable animationDrawable = (AnimationDrawable) v.getBackground();
						if (animationDrawable != null) {
							animationDrawable.stop();
						}
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Maps recorder status codes from the voice session to the status icon of the location dialog:
	 * 0 and 7 show the recording frames, 3 and 5 recognition, 12 broadcast, 13 only stops, and 9
	 * and 18 close the dialog and run locationDismiss. Other codes are ignored. Each new animation
	 * is queued after a stop so the old frames end first. showWXLocationDialog registers it in its
	 * voice branch.
	 */
	OnAitalkListener onAitalkListener = new OnAitalkListener() {
		@Override
		public void onRecordChanged(int status, Object obj) {
			ImageView voiceGuideStatus = null;
			if (popDialog != null) {
				// The view is looked up in whatever content the shared dialog holds now; if
				// another dialog replaced it, this is null and mHander ignores the request.
				voiceGuideStatus = (ImageView) popDialog.findViewById(R.id.voice_guide_status);
			}
			switch (status) {
				case 0:
					animationStop(voiceGuideStatus);
					animationStart(voiceGuideStatus, R.drawable.audio_recording_location_frame);
					break;
				case 3:
					animationStop(voiceGuideStatus);
					animationStart(voiceGuideStatus, R.drawable.audio_recognition_frame);
					break;
				case 5:
					animationStop(voiceGuideStatus);
					animationStart(voiceGuideStatus, R.drawable.audio_recognition_frame);
					break;
				case 7:
					animationStop(voiceGuideStatus);
					animationStart(voiceGuideStatus, R.drawable.audio_recording_location_frame);
					break;
				case 9:
				case 18:
					animationStop(voiceGuideStatus);
					// Closes only while the dialog is still up, so a late status after the user
					// already closed it does not run locationDismiss, and with it removeDialogID,
					// again.
					if (popDialog != null && popDialog.isShowing()) {
						popDialog.dismiss();
						locationDismiss(true, false);
					}
					break;
				case 12:
					animationStop(voiceGuideStatus);
					animationStart(voiceGuideStatus, R.drawable.audio_location_broadcast_frame);
					break;
				case 13:
					animationStop(voiceGuideStatus);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Progress callbacks for a recorder video download; they write into the views stored by
	 * showVideoDownloadProgressDialog and do nothing before that dialog has been built.
	 */
	public IRecorderDownFileListener downFileListener = new IRecorderDownFileListener() {
		@Override
		public void onCountResult(String count) {
			if (tv_recorder_download_count != null) {
				// The count string is appended after the localized label, e.g. label plus "3".
				tv_recorder_download_count.setText(mContext.getResources()
						.getString(R.string.recorder_download_video_number) + count);
			}
		}

		@Override
		public void onProgressResult(int i) {
			if (pbar_download_progress != null) {
				pbar_download_progress.setProgress(i);
			}
		}
	};

	/**
	 * Creates the singleton lazily under a class lock. Later calls ignore their context argument,
	 * so every caller shares the first context.
	 */
	public static PopDialogManager getInstance(Context context) {
		if (instance == null) {
			synchronized (PopDialogManager.class) {
				if (instance == null) {
					instance = new PopDialogManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Caches resources and the NotificationManager for later use; nothing here shows a dialog.
	 */
	private PopDialogManager(Context context) {
		this.mContext = context;
		res = mContext.getResources();
		manager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Read by locationDismiss's playback callback: while true it sends cancelMute when no location
	 * is left; when false it skips that broadcast once and resets itself to true.
	 */
	private boolean isNeedSendCancelMute = true;

	public boolean isNeedSendCancelMute() {
		return isNeedSendCancelMute;
	}

	public void setNeedSendCancelMute(boolean needSendCancelMute) {
		this.isNeedSendCancelMute = needSendCancelMute;
	}

	/**
	 * Closes whatever popup is on screen and runs the location cleanup, which also pops the queue
	 * head through removeDialogID.
	 */
	public void closeWXDialog() {
        if (popDialog != null && popDialog.isShowing()) {
            popDialog.dismiss();
            locationDismiss(true, false);
        }
	}

	/**
	 * 提示一个按钮的消息对话框
	 */
	public void showOneButtonDialog(final int id, String content, final int okText,
			final OnDialogListener listener, final boolean isShow) {
		// id selects both the title image and the mode: a positive id is shown as the title
		// drawable, -2 reveals the record text, and -1, weixin, appstore and setting_connect_img
		// keep static button text while every other id gets a 3 second auto-close. Any exception
		// is swallowed, leaving the dialog unshown.
		try {
			if(popDialog==null){
				popDialog = new AOADialog(mContext, R.style.MyDialog);
			}
			// Stops a countdown left from an earlier dialog, because both would decrement the
			// shared count field.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View view = inflater.inflate(R.layout.one_dialog, null);
			setDialogSize(view);

			ImageView tv_title = (ImageView) view
					.findViewById(R.id.one_tv_title);
			final TextView wx_record_txt = (TextView) view
					.findViewById(R.id.wx_record_txt);
			// Ids of zero or below hide the title image, so -1, -2 and 0 show text only.
			if (id > 0) {
				tv_title.setBackgroundResource(id);
			} else {
				tv_title.setVisibility(View.GONE);
			}
            TextView tv_desc = (TextView)view.findViewById(R.id.one_tv_desc);
            final TextView appstore_dialog = (TextView)view.findViewById(R.id.appstore_dialog);

            if (id == R.drawable.popdialog_net_program) {
                tv_desc.setGravity(Gravity.CENTER);
            }
            if (id == -2) {
                wx_record_txt.setVisibility(View.VISIBLE);
            }
            // The extra store link appears only when isShow is true; the description then moves
            // left with a 100 pixel left margin to make room.
            if (id == R.drawable.popdialog_appstore && isShow) {
				appstore_dialog.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_desc.getLayoutParams();
				layoutParams.gravity = Gravity.LEFT;
				layoutParams.setMargins(100,0,0,0);
                tv_desc.setLayoutParams(layoutParams);
                appstore_dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent it = new Intent(Intent.ACTION_VIEW);
                        // Opens a fixed web page with ACTION_VIEW in whatever app handles it; the
                        // dialog stays open.
                        it.setData(Uri.parse("https://www.vendor.example/app/"));
                        mContext.startActivity(it);
                    }
                });
            }
            tv_desc.setText(content);
			final TextView btn_cancel = (TextView) view
					.findViewById(R.id.one_btn_cancel);
			// The only button: it dismisses, stops the countdown, reports onCancel (this dialog
			// never calls onOk) and advances the queue.
			btn_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					popDialog.dismiss();
					if (timer != null) {
						timer.cancel();
					}
					if (listener != null) {
						listener.onCancel();
					}
					removeDialogID();
				}
			});
			// The back key takes the same path as the button.
			popDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel() {
					popDialog.dismiss();
					if (timer != null) {
						timer.cancel();
					}
					if (listener != null) {
						listener.onCancel();
					}
					removeDialogID();
				}
			});

			popDialog.setCanceledOnTouchOutside(false);
			popDialog.setCancelable(true);
			popDialog.show();
			// These ids keep the plain label; the others show a countdown suffix.
			if (id == -1 || id == R.drawable.popdialog_weixin ||
					id ==  R.drawable.popdialog_appstore || id == R.drawable.setting_connect_img) {
				btn_cancel.setText(mContext.getResources().getString(okText));
			} else {
			    btn_cancel.setText(mContext.getResources().getString(okText)
					+ "(3s)");
				// Worked example: the label starts as "(3s)"; the ticks at 1 s and 2 s show "(2s)"
				// and "(1s)", and at 3 s count reaches 0, so the dialog closes and the queue
				// advances without calling the listener.
				count = 3;
				// The Timer thread only posts message 1; this Handler does the text changes and
				// the dismiss.
				final Handler handler = new Handler() {
					public void handleMessage(Message message) {
						switch (message.what) {
							case 1:
								count--;
								if (count <= 0) {
									// When the activity is already destroyed the dismiss is
									// skipped, but the queue still advances.
									if (!((MainActivity) mContext).getAppIsDestroy()) {
										popDialog.dismiss();
									}
									if (timer != null) {
										timer.cancel();
									}
									removeDialogID();
								} else {
									btn_cancel.setText(mContext.getResources()
											.getString(okText) + "(" + count + "s)");
								}
								break;
							default:
								break;
						}
					}
				};
				// Daemon timer, so it does not keep the process alive; the first tick comes after
				// 1000 ms and then every 1000 ms.
				timer = new Timer(true);
				timer.schedule(new java.util.TimerTask() {
					@Override
					public void run() {
						android.os.Message message = new android.os.Message();
						message.what = 1;
						handler.sendMessage(message);
					}
				}, 1000, 1000);

			}
		} catch (Exception e) {
		}
	}
	/**
	 * 提示一个按钮的消息对话框  充电站提示
	 *
	 */
	public void showChargingSearchDialog(final String content, final String okText,  final String cancelText, final OnDialogListener listener) {
		// Reuses the shared dialog, or creates one with theme 0 if none exists yet.
		if (popDialog == null) {
			popDialog = new AOADialog(mContext, 0);
		}
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.confirm_dialog_charging, null);
		// Set before setDialogSize, so the size comes from the default case: 85% of each side,
		// e.g. 1632x918 on a 1920x1080 display.
		dialogType = DialogType.CHARGING_SEARCH;
		setDialogSize(view);
		TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
		tv_desc.setText(content);

		final TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
		btn_cancel.setText(cancelText);
		//left
		 btn_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popDialog.dismiss();
                dialogType = DialogType.NONE;
                if (listener != null) {
                    listener.onCancel();
                }
                removeDialogID();
            }
        });
		//right
		 final TextView btn_ok = (TextView) view.findViewById(R.id.btn_ok);
        btn_ok.setText(okText);
        // OK resets dialogType and calls onOk but does not call removeDialogID; the queue head
        // stays until something else removes it.
        btn_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popDialog.dismiss();
                dialogType = DialogType.NONE;
                if (listener != null) {
                    listener.onOk();
                }
            }
        });

		popDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel() {
                dialogType = DialogType.NONE;
				popDialog.dismiss();
				if (listener != null) {
					listener.onCancel();
				}
				removeDialogID();
			}
		});

		// Touching outside cancels here, which goes through the cancel listener below and advances
		// the queue.
		popDialog.setCanceledOnTouchOutside(true);
		popDialog.setCancelable(true);
		popDialog.show();
	}

	/**
	 * 提示两个按钮的对话框
	 *
	 */
	public void showTwoButtonDialog(int iconid, String content,
			final String okText, final String cancelText, final OnDialogListener listener) {
		// Sizes with whatever dialogType is current; refreshDialog case 2 sets NetDialog first,
		// which falls into the default 85% size.
		if (popDialog == null) {
			popDialog = new AOADialog(mContext, 0);
		}
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.confirm_dialog, null);
		setDialogSize(view);
		ScaleImageView icon = (ScaleImageView)view.findViewById(R.id.confirm_dialog_icon);
		// An iconid of 0 clears the background, so showAssistDialog and showSuspensionDialog show
		// no icon.
		icon.setBackgroundResource(iconid);
		TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
		tv_desc.setText(content);
		final TextView btn_cancel = (TextView) view
				.findViewById(R.id.btn_cancel);
		btn_cancel.setText(cancelText);
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popDialog.dismiss();
				if (listener != null) {
					listener.onCancel();
				}
				removeDialogID();
			}
		});
		TextView btn_ok = (TextView) view.findViewById(R.id.btn_ok);
		btn_ok.setText(okText);
		// OK reports onOk but leaves the queue alone; listeners such as those in showNetWorkDialog
		// and showSuspensionDialog call removeDialogID themselves.
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popDialog.dismiss();
				if (listener != null) {
					listener.onOk();
				}
			}
		});
		// Back cancel reports onCancel and advances the queue; only the buttons dismiss
		// explicitly.
		popDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel() {
				if (listener != null) {
					listener.onCancel();
				}
				removeDialogID();
			}
		});
		popDialog.setCanceledOnTouchOutside(true);
		popDialog.setCancelable(false);
		popDialog.show();
	}
	// 标题和内容均为资源ID的两个按钮对话框
	public void showTwoButtonDialog(int title, int content, int okText,
									int cancelText, final OnDialogListener listener) {
		// Same flow as the string overload, but title, body and button labels are string resource
		// ids that TextView.setText(int) resolves.
		if (popDialog == null) {
			popDialog = new AOADialog(mContext, 0);
		}
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.dialog_title_msg_two_button, null);
		setDialogSize(view);

        ScaleTextView titleView = (ScaleTextView) view.findViewById(R.id.tv_dialog_title);
        titleView.setText(title);
		TextView tv_desc = (TextView) view.findViewById(R.id.tv_dialog_desc);
		tv_desc.setText(content);

		final TextView btn_cancel = (TextView) view
				.findViewById(R.id.btn_cancel);
		btn_cancel.setText(cancelText);
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popDialog.dismiss();
				if (listener != null) {
					listener.onCancel();
				}
				removeDialogID();
			}
		});
		final TextView btn_ok = (TextView) view.findViewById(R.id.btn_ok);
		btn_ok.setText(okText);
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popDialog.dismiss();
				if (listener != null) {
					listener.onOk();
				}
			}
		});
		popDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel() {
				if (listener != null) {
					listener.onCancel();
				}
				removeDialogID();
			}
		});
		popDialog.setCanceledOnTouchOutside(true);
		popDialog.setCancelable(false);
		popDialog.show();
	}

	/**
	 * 网络设置提示
	 */
	public void showNetWorkDialog() {
		// The OK path opens system settings, marks the app paused and advances the queue. The
		// cancel path only resets dialogType, because the cancel handlers in showTwoButtonDialog
		// already advance it.
		showTwoButtonDialog(R.drawable.popdialog_net_program,
				res.getString(R.string.dialog_set_neirong),
				res.getString(R.string.dialog_to_set),
				res.getString(R.string.dialog_cancle), new OnDialogListener() {

					@Override
					public void onOk() {
						dialogType = DialogType.NONE;
						Intent it = new Intent("android.settings.SETTINGS");
						mContext.startActivity(it);
						((MainActivity) mContext).setAppIsPause(true);
						removeDialogID();
					}

					@Override
					public void onCancel() {
						dialogType = DialogType.NONE;
					}
				});
	}

	/**
	 * 打开辅助服务提示
	 */
	public void showAssistDialog() {
		// OK opens the accessibility settings in a new task with an extra action marker; a failure
		// to start it is swallowed, and the queue still advances.
		showTwoButtonDialog(0,
				res.getString(R.string.dialog_screen_assist),
				res.getString(R.string.dialog_to_set),
				res.getString(R.string.dialog_cancle), new OnDialogListener() {

					@Override
					public void onOk() {
						dialogType = DialogType.NONE;
						try {
						    Intent intent = new Intent(
						            android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
						    intent.putExtra("action", "action_start_accessibility_setting");
						    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						    mContext.startActivity(intent);
						} catch (Exception e) {
						}
						removeDialogID();
					}

					@Override
					public void onCancel() {
						dialogType = DialogType.NONE;
						// Cancel shows a toast for 3500 ms explaining that the service stays off.
						AOAToast.makeText(
								mContext,
								mContext.getResources().getString(
										R.string.dialog_screen_assist_cancel),
								3500).show();
					}
				});
	}
	/**
     * 打开悬浮窗服务提示
     */
    public void showSuspensionDialog(final OnDialogListener listener) {
        // Forwards both choices to the caller's listener; OK also advances the queue, and cancel
        // relies on showTwoButtonDialog for that.
        showTwoButtonDialog(0,
                res.getString(R.string.dialog_screen_suspension),
                res.getString(R.string.dialog_to_set),
                res.getString(R.string.dialog_cancle), new OnDialogListener() {

            @Override
            public void onOk() {
                dialogType = DialogType.NONE;
                if (listener != null) {
                    listener.onOk();
                }
                removeDialogID();
            }

            @Override
            public void onCancel() {
                dialogType = DialogType.NONE;
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

	/**
	 * 蓝牙设置提示
	 */
	public void showBluetoothDialog(int style, int resId, String content,
			int dialog_bluetooth_w, String open_carbluetooth,
			int dialog_bluetooth_h, String open_mobilebluetooth,
			final OnDialogListener listener) {
		// Always builds a new AOADialog with the given style and replaces the shared one.
		// dialogType is set before sizing, so the window takes 90% of each display side with the
		// longer side as width.
		try {
			popDialog = new AOADialog(mContext, style);
			dialogType = DialogType.BluetoothDialog;
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View view = inflater.inflate(resId, null);
			setDialogSize(view);
			TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
			TextView id_bluetooth_mobile = (TextView) view
					.findViewById(R.id.id_bluetooth_mobile);
			TextView id_bluetooth_car = (TextView) view
					.findViewById(R.id.id_bluetooth_car);
			ImageView id_dialog_bluetooth_w = (ImageView) view
					.findViewById(R.id.id_dialog_bluetooth_w);
			ImageView id_dialog_bluetooth_h = (ImageView) view
					.findViewById(R.id.id_dialog_bluetooth_h);
			final TextView btn_ok = (TextView) view.findViewById(R.id.btn_ok);
			TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);

			tv_desc.setText(content);
			SpannableString styledText = new SpannableString(open_carbluetooth);
			// Styles the first 8 characters; a label shorter than 8 makes setSpan throw, and the
			// surrounding catch then leaves the dialog unshown.
			styledText.setSpan(
					new TextAppearanceSpan(mContext, R.style.style0), 0, 8,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			id_bluetooth_car.setText(styledText);

			SpannableString styledText1 = new SpannableString(
					open_mobilebluetooth);
			styledText1.setSpan(
					new TextAppearanceSpan(mContext, R.style.style0), 0, 8,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			id_bluetooth_mobile.setText(styledText1);

			id_dialog_bluetooth_w.setImageResource(dialog_bluetooth_w);
			id_dialog_bluetooth_h.setImageResource(dialog_bluetooth_h);
			// The cancel button resets dialogType and calls listener.onOk; with refreshDialog case
			// 15's listener that only dismisses again.
			btn_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popDialog.dismiss();
					dialogType = DialogType.NONE;
					if (listener != null) {
						listener.onOk();
					}
					removeDialogID();
				}
			});
			// The OK button calls listener.onCancel; case 15's listener sends the toJumpBlue
			// payload through WLMuManager from there. dialogType stays BluetoothDialog on this
			// path.
			btn_ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					popDialog.dismiss();
					if (listener != null) {
						listener.onCancel();
					}
					removeDialogID();
				}
			});

			popDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel() {
					popDialog.dismiss();
					dialogType = DialogType.NONE;
					if (listener != null) {
						listener.onCancel();
					}
					removeDialogID();
				}
			});
			popDialog.setCanceledOnTouchOutside(false);
			popDialog.setCancelable(true);
			popDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * 客服电话
	 *
	 */
	public void showcallPhoneDialog() {
		// OK places the call from the phone when the connected unit reports no call support,
		// otherwise hands the number to the car telephone; both then advance the queue.
		showTwoButtonDialog(R.drawable.popdialog_call,
				"客服热线 4000000000",
				"拨打", "取消",
				new OnDialogListener() {
					@Override
					public void onOk() {
						if (!WLMuManager.getInstance(mContext).isHuSupportCall()) {
							CommonUtil.makeCall(mContext, "4000000000");
						} else {
							AppUtils.sendToCarTelphone(mContext, "4000000000");
						}
						
						removeDialogID();
					}

					@Override
					public void onCancel() {
					}
				});
	}

	/**
	 * 微信登录环境错误
	 */
	public void showLoginEnvErrorDialog() {
		// Id -1 gives no title image and a static button; the button reports onCancel, which
		// releases the web platform session.
		showOneButtonDialog(-1,
				res.getString(R.string.login_env_error),
				R.string.text_know,
				new OnDialogListener() {

					@Override
					public void onOk() {
					}

					@Override
					public void onCancel() {
						PlatformManager.getInstance(mContext).getWebWXPlatform().release();
					}
				}, false);
	}

// 微信登录超时
	public void showLoginTimeoutDialog() {
		// OK reports an alert when no car is connected, advances the queue, offers network
		// settings when offline, resets the web platform and its sign-in state, and when connected
		// opens page 4 with a filter whose action is 606.
		showTwoButtonDialog(
				R.drawable.popdialog_weixin,
                res.getString(R.string.login_timeout_content),
                res.getString(R.string.login_timeout_positive),
				res.getString(R.string.login_timeout_negative),
				new OnDialogListener() {
					@Override
					public void onOk() {

						if (!Configs.isConnectCar) {
							((MainActivity) mContext).showAlert("主人，请互联后再尝试重新登录吧！");
						}
						// The queue advances before the follow-up dialogs and pages so
						// showNetWorkDialog can run as the next popup.
						removeDialogID();
						if (!CommonUtil.isNetworkAvailable(mContext)) {
							showNetWorkDialog();
						}
						PlatformManager.getInstance(mContext).getWebWXPlatform().release();
				PlatformManager.getInstance(mContext).getMessageListenerManager().onSignStatus(null);

						if(Configs.isConnectCar){
							FilterObj filterObj = new FilterObj();
							filterObj.setTag(true);
							filterObj.setAction(606);
							((MainActivity) mContext).showPage(-1, 4, filterObj, true, null, null);
						}
					}

					@Override
					public void onCancel() {
						PlatformManager.getInstance(mContext).getWebWXPlatform().release();
						PlatformManager.getInstance(mContext).getMessageListenerManager().onSignStatus(null);
					}
				});
	}
	// 微信会话(通知栏)消息删除
	public void showMessageDeleteTips() {
		// Sizing comes after the listeners here and uses the current dialogType, since none is
		// set.
		if (popDialog == null) {
			popDialog = new AOADialog(mContext, R.style.MyDialog);
		}
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.confirm_dialog, null, false);
		ScaleImageView icon = (ScaleImageView) v.findViewById(R.id.confirm_dialog_icon);
		TextView tv_desc = (TextView) v.findViewById(R.id.tv_desc);
		TextView negative = (TextView) v.findViewById(R.id.btn_cancel);
		TextView positive = (TextView) v.findViewById(R.id.btn_ok);

		icon.setBackgroundResource(R.drawable.popdialog_weixin_message);
		tv_desc.setText(res.getString(R.string.msg_delete_title));
		negative.setText(res.getString(R.string.msg_delete_positive));
		positive.setText(res.getString(R.string.msg_delete_negative));
		// The left button, labelled with msg_delete_positive, runs delete; the right one runs
		// cancel.
		v.findViewById(R.id.btn_cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mMsgDeleteCallback != null) {
							mMsgDeleteCallback.delete();
							// Cleared after one use so a repeated tap does not delete twice.
							mMsgDeleteCallback = null;
						}
						popDialog.dismiss();
                        removeDialogID();
					}
				});
		v.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mMsgDeleteCallback != null) {
					mMsgDeleteCallback.cancel();
					mMsgDeleteCallback = null;
				}

				popDialog.dismiss();
                removeDialogID();
			}
		});
		setDialogSize(v);
		// The back key dismisses without calling either callback, so mMsgDeleteCallback stays set
		// for the next delete dialog.
		popDialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel() {
				popDialog.dismiss();
                removeDialogID();
			}
		});
		popDialog.show();
	}
	/*
	 * 是否发起组队的提醒
	 */
	public void showStartGroupNaviTips(String description) {
		// Counts down 5 seconds on the negative button, which starts group navigation when tapped
		// or when time runs out; the positive button and the back key only close.
		if (popDialog == null) {
			popDialog = new AOADialog(mContext, R.style.MyDialog);
		}

		mTimeLimit = 5;
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.confirm_dialog_nav_group, null);
		final TextView negative = (TextView) view.findViewById(R.id.group_navi_negative);
		negative.setText(res.getString(R.string.location_positive) + "(" + mTimeLimit + "s)");
		TextView positive = (TextView) view.findViewById(R.id.group_navi_positive);
		TextView content = (TextView) view.findViewById(R.id.group_navi_content);
		content.setText(description);
		setDialogSize(view);
		popDialog.setCanceledOnTouchOutside(false);
		popDialog.setCancelable(true);
		popDialog.show();
		// Drops the ticks of any earlier mTimer countdown before replacing the handler.
		if (mTimer != null) {
			mTimer.removeCallbacksAndMessages(null);
		}
		mTimer = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 76768:
						// Worked example: mTimeLimit 5 shows "(5s)"; ticks at 1 to 4 s show 4, 3,
						// 2, 1, and the fifth tick finds 1, dismisses, advances the queue and
						// calls startGroupNavi.
						if (mTimeLimit > 1) {
							mTimeLimit--;
							negative.setText(res
									.getString(R.string.location_positive) + "(" + mTimeLimit + "s)");
							this.sendEmptyMessageDelayed(76768, 1000);
						} else {
							mTimeLimit = 0;
							popDialog.dismiss();
							removeDialogID();
							startGroupNavi();
						}
						break;
					default:
						break;
				}

			}
		};
		mTimer.sendEmptyMessageDelayed(76768, 1000);
		// Back cancel stops the countdown so navigation never starts.
		popDialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel() {
				if (mTimer != null) {
					mTimer.removeCallbacksAndMessages(null);
				}
				popDialog.dismiss();
				removeDialogID();
			}
		});
		positive.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mTimer != null) {
					mTimer.removeCallbacksAndMessages(null);
				}
				popDialog.dismiss();
				removeDialogID();
			}
		});
		negative.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mTimer != null) {
					mTimer.removeCallbacksAndMessages(null);
				}
				popDialog.dismiss();
				removeDialogID();
				startGroupNavi();
			}
		});
	}

	/**
	 * 导航相关的两个按钮对话框
	 *
	 */
	public void showNavTwoButtonDialog(final int dialogId, String nav_title,
			String content, final String okText, final String cancelText,
			final OnDialogListener listener) {

		// Builds the shared navigation dialog, then sets per-id button text after show: 25 counts
		// down 8 s on cancel, 26 and 42 count 3 s on OK and then navigate, 33 counts 60 s on
		// cancel, and the listed ids show plain text.
		try {
			if(popDialog==null){
				popDialog = new AOADialog(mContext, R.style.MyDialog);
			}
			// Stops a countdown from an earlier navigation dialog so two timers never decrement
			// navCount.
			if (navTimer != null) {
				navTimer.cancel();
				navTimer = null;
			}
			dialogType = DialogType.NavDialog;
			View view = LayoutInflater.from(mContext).inflate(R.layout.confirm_dialog_nav, null);

			setDialogSize(view);
			TextView navTitle = (TextView) view.findViewById(R.id.nav_title);
			navTitle.setText(nav_title);

			TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
			tv_desc.setText(content);

			// Copied to a final local so the click handler can test the id.
			final int currdialog = dialogId;
			final TextView btn_cancel = (TextView) view
					.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popDialog.dismiss();
                    dialogType = DialogType.NONE;
					// Ids 26 and 42 run their countdown on the OK button, 25 and 33 on this button.
					// For those ids, cancel stops the timer so it cannot fire after the user declined.
					if ((currdialog == 26 || currdialog == 25 || currdialog == 33) && navTimer != null) {
						navTimer.cancel();
					} else if (currdialog == 42 && navTimer != null) {
						navTimer.cancel();
					}

					if (listener != null) {
						listener.onCancel();
					}
					removeDialogID();
				}
			});

			TextView btn_ok = (TextView) view.findViewById(R.id.btn_ok);
			btn_ok.setText(okText);
			// The queue is advanced before listener.onOk, so the listener already sees the next
			// head.
			btn_ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popDialog.dismiss();
					dialogType = DialogType.NONE;
					if (navTimer != null) {
						navTimer.cancel();
					}
					removeDialogID();
					if (listener != null) {
						listener.onOk();
					}
				}
			});

			popDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel() {
					popDialog.dismiss();
					dialogType = DialogType.NONE;
					if (navTimer != null) {
						navTimer.cancel();
					}
					if (listener != null) {
						listener.onCancel();
					}
					removeDialogID();
				}
			});
			popDialog.setCanceledOnTouchOutside(false);
			popDialog.setCancelable(true);
			popDialog.show();

			// 优化路线
			if (dialogId == 25) {
				// The route detail row appears only for id 25 and uses the click handler from
				// setNavDialogDialogListener.
				LinearLayout nav_rote = (LinearLayout) view
						.findViewById(R.id.newTmcRouteDetail);
				nav_rote.setVisibility(View.VISIBLE);
				nav_rote.setOnClickListener(navclicklistener);
				// Worked example: "(8s)" ticks down and the eighth tick dismisses and advances the
				// queue without calling the listener.
				btn_cancel.setText(cancelText + "(8s)");
				navCount = 8;
				navtTimer(dialogId, cancelText, btn_cancel);
				return;
			}
			if (dialogId == 26 || dialogId == 42) {
				// The OK button counts down 3 s; when it expires, navtTimer calls
				// navOkclicklistener.okToNav.
				btn_ok.setText(okText + "(3s)");
				btn_cancel.setText(cancelText);
				navCount = 3;
				navtTimer(dialogId, okText, btn_ok);
				return;
			} else if (dialogId == 27 || dialogId == 28 || dialogId == 29
					|| dialogId == 30 || dialogId == 31 || dialogId == 32 ||
					dialogId == 43 || dialogId == 44 || dialogId == 45 || dialogId == 46) {
				btn_cancel.setText(cancelText);
				return;
			} else if (dialogId == 33) {
				// The 60 s countdown on cancel closes without calling the listener.
				btn_cancel.setText(cancelText + "(60s)");
				navCount = 60;
				navtTimer(dialogId, cancelText, btn_cancel);
				return;
			}
			if (dialogId == 60 || dialogId == 61) {
				btn_cancel.setText(cancelText);
				return;
			}
		} catch (Exception e) {
			// A failure while building still advances the queue, so one broken dialog does not
			// hold up the rest.
			removeDialogID();
		}
	}

    /**
     * Shows only when no car is connected or the SharedPreMask preference is true; otherwise
     * nothing is shown and id 39 stays at the head.
     */
    private void showVoiceWakeupTips() {
        if(!Configs.isConnectCar || MyPreferenceManager.getInstance(mContext).getBoolean("SharedPreMask", false)) {
            if (popDialog == null) {
                popDialog = new AOADialog(mContext, R.style.MyDialog);
            }
            if (aitalkTime != null) {
                aitalkTime.cancel();
                aitalkTime = null;
            }

            View view = LayoutInflater.from(mContext).inflate(R.layout.confirm_dialog_voice_wakeup, null);
            setDialogSize(view);
            final TextView txtKnow = (TextView) view.findViewById(R.id.voice_wakeup_know);
            final TextView tv_not_remind = (TextView) view.findViewById(R.id.tv_not_remind);
            popDialog.setCanceledOnTouchOutside(false);
            popDialog.setCancelable(true);
            popDialog.show();
            popDialog.setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel() {
                    if (aitalkTime != null) {
                        aitalkTime.cancel();
                    }
                    popDialog.dismiss();
                    removeDialogID();
                }

            });
			txtKnow.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (aitalkTime != null) {
						aitalkTime.cancel();
					}
					popDialog.dismiss();
					removeDialogID();
				}
			});
			tv_not_remind.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stores vr_remind as false before closing; this class does not read it back.
					MyPreferenceManager.getInstance(mContext).commitBoolean("vr_remind",false);
					if (aitalkTime != null) {
						aitalkTime.cancel();
					}
					popDialog.dismiss();
					removeDialogID();
				}
			});
			String okString = mContext.getResources().getString(R.string.dialog_confirm);
			// Worked example: the label is drawn before the decrement, so ticks 1 to 5 show "(5s)"
			// down to "(1s)" and tick 6 sees count 0 and closes, about 6 s after showing.
			count = 5;
			txtKnow.setText(okString + "(" + count + "s)");
			final Handler handler = new Handler() {
				public void handleMessage(Message message) {
					switch (message.what) {
						case 1:
							if(count <= 0) {
								if (!((MainActivity) mContext).getAppIsDestroy()) {
									popDialog.dismiss();
								}
								if (aitalkTime != null) {
									aitalkTime.cancel();
								}
								removeDialogID();
							}else{
								String okString = mContext.getResources().getString(R.string.dialog_confirm);
								txtKnow.setText(okString + "(" + count + "s)");
							}

							count--;
							break;
						default:
							break;
					}
				}
			};
			aitalkTime= new Timer(true);
			aitalkTime.schedule(new java.util.TimerTask() {
				@Override
				public void run() {
					android.os.Message message = new android.os.Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}, 1000, 1000);
        }
    }

	/**
	 * 用户自主选择路线对话框
	 *
	 */
	public void showNavRouteDispalyDialog(final int dialogId, String nav_title,
			String content, String okText, String cancelText,
			final OnDialogListener listener) {
		// The route view is kept in routeview so the caller can read the selection; OK and cancel
		// both reset dialogType, call the listener and advance the queue.
		if(popDialog==null){
			popDialog = new AOADialog(mContext, R.style.MyDialog);
		}
		dialogType = DialogType.NavDialog;
		routeview = LayoutInflater.from(mContext).inflate(
			R.layout.navi_route_select_seting_layout, null);
		setDialogSize(routeview);
		TextView btn_cancel = (TextView) routeview
				.findViewById(R.id.cancle);
		btn_cancel.setText(cancelText);
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popDialog.dismiss();
				dialogType = DialogType.NONE;
				if (listener != null) {
					listener.onCancel();
				}
				removeDialogID();
			}
		});
		TextView btn_ok = (TextView) routeview.findViewById(R.id.commitButton);
		btn_ok.setText(okText);
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popDialog.dismiss();
				dialogType = DialogType.NONE;
				if (listener != null) {
					listener.onOk();
				}

				removeDialogID();
			}
		});
		popDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel() {
				popDialog.dismiss();
				dialogType = DialogType.NONE;
				if (listener != null) {
					listener.onCancel();
				}
				removeDialogID();
			}
		});

		popDialog.setCanceledOnTouchOutside(false);
		popDialog.setCancelable(true);
		popDialog.show();
	}

	/**
	 * 群组微信定位信息
	 *
	 */
	private void showWXLocationDialog(WeMessage wMessage) {
		// A null message does nothing, leaving id 17 at the head of the queue.
		if (wMessage != null) {
			mWXLocationShowingId = wMessage.getSourceId();
			if (popDialog == null) {
				popDialog = new AOADialog(mContext, R.style.MyDialog);
			}

			// A source id starting with "@@" selects the group layout and later group navigation.
			boolean isGroupMessage = !TextUtils.isEmpty(mWXLocationShowingId)
					&& mWXLocationShowingId.startsWith("@@");
			LayoutInflater inflater = LayoutInflater.from(mContext);
			dialogType = DialogType.WXLOCATION;
			int layoutId = isGroupMessage ? R.layout.dialog_location_group
					: R.layout.dialog_location;
			View view = inflater.inflate(layoutId, null);
			setDialogSize(view);
			CircularImageV2 avatar = (CircularImageV2) view
					.findViewById(R.id.location_source_avatar);
			TextView username = (TextView) view
					.findViewById(R.id.location_source_username);
			final ImageView voiceGuideStatus = (ImageView) view
					.findViewById(R.id.voice_guide_status);
			TextView description = (TextView) view
					.findViewById(R.id.location_source_description);
			TextView detail = (TextView) view.findViewById(R.id.location_detail);
			MyNetworkImageView mapImg = (MyNetworkImageView) view
					.findViewById(R.id.location_map_img);
			negative = (Button) view.findViewById(R.id.action_location_nagetive);
			Button positive = (Button) view
					.findViewById(R.id.action_location_positive);

			String source = wMessage.getSource();
			String sourceGroup = wMessage.getSourceGroup();
			// A group source shows the group name, a text naming the sharer and place, and a
			// full-size window.
			if (!TextUtils.isEmpty(sourceGroup)) {
				description.setVisibility(View.VISIBLE);
				description.setText("来自微信群: " + sourceGroup);
                String sourceNickNameFinal = source ;
                // The nickname is cut to 20 bytes with StringUtil.subStringByBytes before display.
                sourceNickNameFinal = StringUtil.subStringByBytes(sourceNickNameFinal, 20);
                if (!TextUtils.isEmpty(sourceNickNameFinal)) {
				    username.setText(sourceNickNameFinal);
                }
				String content = wMessage.getContent();
				String prefixUser = (!TextUtils.isEmpty(mWXLocationShowingId)
						&& mWXLocationShowingId.startsWith("@@")) ? "群好友"
						: "好友";
				detail.setText(prefixUser + sourceNickNameFinal + "分享位置：" + content + "，是否立即前往？前往将自动进入群组模式，实时分享您的位置哦！");

				ViewGroup.LayoutParams params = popDialog.getParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                popDialog.setLayoutParams(params);
			} else {
				// With no source, the name and detail keep their layout defaults.
				if (!TextUtils.isEmpty(source)) {
                    String sourceNickNameFinal = source;
                    sourceNickNameFinal = StringUtil.subStringByBytes(sourceNickNameFinal, 20);
                    if (!TextUtils.isEmpty(sourceNickNameFinal)) {
                        username.setText(sourceNickNameFinal);
                    }
					detail.setText(wMessage.getContent());
				}
			}
			// The avatar comes from the live contact list, falling back to the local contact
			// database; with neither, the default avatar stays.
			ContactInfo friend = PlatformManager
					.getInstance(mContext).getWebWXPlatform()
					.getUserInfoByUserName(wMessage.getSourceId());
			if (friend != null) {
				avatar.setImageUrl(friend.getHeadImgUrl());
			} else {
				WXContactDB wxContactDB = DatabaseManager.getInstance(mContext)
						.getWXContactDB();
				friend = wxContactDB.getByUsername(wMessage.getSourceId());
				if (friend != null) {
					avatar.setImageUrl(friend.getHeadImgUrl());
				}
			}

			mapImg.setDefaultImageResId(R.drawable.location_default_loading);
			mapImg.setImageUrl(wMessage.getExtra());
			popDialog.show();
			// A muted friend, or a navigation in progress with the disturb setting on, gets a
			// silent countdown; otherwise the voice prompt plays.
			boolean silent = UserMsg.getLocationMsgDisturbEnable();
			if ((friend != null && friend.isMuted()) || (OutCallNaviManager.isNaving() && silent)) {
				// A remaining mTimeLimit is reused, e.g. after a resume; from 10 it shows "(10s)"
				// and ticks down to 1 before closing at about 10 s.
				if (mTimeLimit <= 0) {
					mTimeLimit = 10; // a default time limit
				}
				negative.setText("稍后再说(" + mTimeLimit + "s)");
				voiceGuideStatus.setVisibility(View.GONE);
				if (mTimer != null) {
					mTimer.removeCallbacksAndMessages(null);
				}
				mTimer = new Handler() {
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
							case 76767:
								if (mTimeLimit > 1) {
									mTimeLimit--;
									// The button is looked up in the dialog's current content, so
									// a tick after the content changed finds null and skips the
									// text.
									final Button negative = (Button)popDialog.findViewById(R.id.action_location_nagetive);
									if (negative != null) {
										negative.setText("稍后再说(" + mTimeLimit + "s)");
									}
									this.sendEmptyMessageDelayed(76767, 1000);
								} else {
									mTimeLimit = 0;
									popDialog.dismiss();
									locationDismiss(true, false);
								}
								break;
							default:
								break;
						}

					}
				};
				mTimer.sendEmptyMessageDelayed(76767, 1000);
			} else {

				// Voice branch: opens the car microphone, routes recorder status to
				// onAitalkListener and plays a prompt asking whether to navigate.
				WmAitalkManager.getInstance(mContext).sendMICToCar(true);
				WmAitalkManager.getInstance(mContext).setAitalkListener(onAitalkListener);
				mIsShowingLocation = true;
				negative.setText(res.getString(R.string.location_negative));
				voiceGuideStatus.setVisibility(View.VISIBLE);
				Poi p = new Poi();
				String destination = wMessage.getDestination();

				if (!TextUtils.isEmpty(destination)) {
					// Colons become commas, e.g. "a:b" becomes "a,b", before the string is used as
					// the navigation location.
					destination = destination.replace(":", ",");
					p.setNaviLocation(destination);
				}
				p.setName(wMessage.getLocationName());
				p.setAddress(wMessage.getLocationAddress());
				PlayData playData = new PlayData();
				playData.setPoi(p);
				playData.setContactInfo(friend);
				if (isGroupMessage) {
					playData.setNaviType(6);
				}
				StringBuilder broadCastBuilder = new StringBuilder();
				broadCastBuilder.append("微信");
				if(!TextUtils.isEmpty(sourceGroup)){
					// Group names longer than 10 characters are cut to the first 10 plus "等", e.g.
					// a 12-character name keeps 10.
					final int length  = sourceGroup.length();
					if(length > 10){
						sourceGroup = sourceGroup.substring(0, 10) + "等";
					}
					broadCastBuilder.append(sourceGroup);
                    broadCastBuilder.append("好友");
					broadCastBuilder.append(source);
                }else{
                    broadCastBuilder.append("好友");
					broadCastBuilder.append(source);
                }
                broadCastBuilder.append("发来一条位置分享消息,");
				broadCastBuilder.append(wMessage.getContent());
				broadCastBuilder.append(",");
				broadCastBuilder.append("需要为您导航到该地吗，不需要请说取消");

				// The startMute broadcast here pairs with the cancelMute that locationDismiss
				// sends after playback stops.
				SoundRecordManager.getSoundRecordManager().sendBroadCast("startMute");
				WmAitalkManager.getInstance(mContext).sendVrState(1);
				SoundRecordManager.getSoundRecordManager().setCurScene(13);
				SoundRecordManager.getSoundRecordManager().isWXLocationScene = true;
				SoundRecordManager.getSoundRecordManager().playSceneData(broadCastBuilder.toString(), playData, 1);
				StatisticsManager.onEvent_ModuleTime(mContext, "Module_Voice_Time",
						true, System.currentTimeMillis());
                animationStop(voiceGuideStatus);
                animationStart(voiceGuideStatus, R.drawable.audio_location_broadcast_frame);
			}
			popDialog.setCancelable(true);
			popDialog.setCanceledOnTouchOutside(false);
			// Back cancel clears the countdown, runs the cleanup that deletes the message and
			// advances the queue, and closes the voice timing statistic.
			popDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel() {
					mTimeLimit = 0;
					locationDismiss(true, false);
					StatisticsManager.onEvent_ModuleTime(mContext,
							"Module_Voice_Time",
							false, System.currentTimeMillis());
				}
			});
			// Each clickable view carries the message in its tag for locationClickListener.
			mapImg.setTag(wMessage);
			positive.setTag(wMessage);
			negative.setTag(wMessage);
			mapImg.setOnClickListener(locationClickListener);
			positive.setOnClickListener(locationClickListener);
			negative.setOnClickListener(locationClickListener);
		}
	}

	/* 车辆限行提示 */
	public void showLimitDialog() {
		// Limit hint with a 5 second auto-close and no listener.
		this.showHintDialog(mContext.getString(R.string.aitalk_dialog_car_limit),
				mContext.getString(R.string.aitalk_dialog_car_limit_des),
				mContext.getString(R.string.dialog_ok), 5, null);
	}

	/* 首次打开其他应用提示 */
	public void showFirstOpenOtherAppDialog(OnDialogListener listener) {
		// No countdown (seconds 0), so only the button closes it and reports onCancel.
		this.showHintDialog(mContext.getString(R.string.dialog_first_open_other_app_title),
				mContext.getString(R.string.dialog_first_open_other_app_content),
				mContext.getString(R.string.dialog_ok), 0, listener);
	}

	/* 车机方有新版本 */
	public void setCarUpdateVersion(String version) {
		if (!TextUtils.isEmpty(version)) {
			mCarUpdateVersion = version;
		}
	}

	/* 车机方有新版本 */
	public void setCarUpdateContent(String content) {
		if (!TextUtils.isEmpty(content)) {
			mCarUpdateContent = content;
		}
	}

	/* 手机方有新版本 */
	public void setLauncherUpdateVersion(String version) {
		if (!TextUtils.isEmpty(version)) {
			mLauncherUpdateVersion = version;
		}
	}

	/* 手机方有新版本 */
	public void setLauncherUpdateContent(String content) {
		if (!TextUtils.isEmpty(content)) {
			mLauncherUpdateContent = content;
		}
	}

	/**
	 * Used by dialogs 55, 56 and 58; set it before those ids reach the head.
	 */
	public void setOnShowUpdateListener(UpdateManager.OnShowUpdateListener listener) {
		mOnShowUpdateListener = listener;
	}

	/* 更新版本对话框 */
	private void showUpdateDialog(String title, String version, String content, final String positiveStr,
								  final String negativeStr, final boolean isShowNetType, final OnDialogListener listener) {
		// Always sized as NONE: on a 1920x1080 display the window is 1344x810.
		if (popDialog == null) {
			popDialog = new AOADialog(mContext, R.style.MyDialog);
		}

		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_update, null, false);
		setDialogSize(view, DialogType.NONE);
		TextView tvTitle = (TextView) view.findViewById(R.id.dialog_update_title);
		TextView tvContent = (TextView) view.findViewById(R.id.dialog_update_content);
		tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		TextView tvHint = (TextView) view.findViewById(R.id.dialog_update_hint);
		Button btnNegative = (Button) view.findViewById(R.id.dialog_update_negative);
		Button btnPositive = (Button) view.findViewById(R.id.dialog_update_positive);

		Button btnKnow = (Button) view.findViewById(R.id.dialog_car_update_know);
		LinearLayout llBtns = (LinearLayout) view.findViewById(R.id.dialog_car_update_buttons);

		TextView tvVersion = (TextView) view.findViewById(R.id.dialog_update_version);
		tvTitle.setText(title);
		tvVersion.setText(version);
		tvContent.setText(content); // 升级说明

		// An empty negative label switches to a single button; both it and the back key report
		// onOk.
		if (TextUtils.isEmpty(negativeStr)) {
			llBtns.setVisibility(View.GONE);
			tvHint.setVisibility(View.GONE);
			btnKnow.setVisibility(View.VISIBLE);
			btnKnow.setText(positiveStr);
			btnKnow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onOk();
					}
					popDialog.dismiss();
					removeDialogID();
				}
			});
			popDialog.setOnCancelListener(new AOADialog.OnCancelListener() {
				@Override
				public void onCancel() {
					if (listener != null) {
						listener.onOk();
					}
					popDialog.dismiss();
					removeDialogID();
				}
			});
		} else {
			llBtns.setVisibility(View.VISIBLE);
			tvHint.setVisibility(View.INVISIBLE);
			btnKnow.setVisibility(View.GONE);

			// The network hint is shown only when isShowNetType is true and the network type is
			// not 1.
			if (isShowNetType) {
				tvHint.setVisibility(CommonUtil.getNetWorkType(mContext) == 1 ? View.INVISIBLE : View.VISIBLE);
			} else {
				tvHint.setVisibility(View.INVISIBLE);
			}
			btnNegative.setText(negativeStr);
			btnNegative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onCancel();
					}
					popDialog.dismiss();
					removeDialogID();
				}
			});
			btnPositive.setText(positiveStr);
			btnPositive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onOk();
					}
					popDialog.dismiss();
					removeDialogID();
				}
			});
			popDialog.setOnCancelListener(new AOADialog.OnCancelListener() {
				@Override
				public void onCancel() {
					if (listener != null) {
						listener.onCancel();
					}
					popDialog.dismiss();
					removeDialogID();
				}
			});
		}
		popDialog.setCanceledOnTouchOutside(false);
		popDialog.show();
	}

	/* 网络类型改变提示对话框 */
	private void showNetChangeDialog(String content, final OnDialogListener listener) {
		// Sized with the NET_CHANGE size (45% by 45%); both buttons and the back key dismiss and
		// advance the queue after calling the listener.
		if (popDialog == null) {
			popDialog = new AOADialog(mContext, R.style.MyDialog);
		}

		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_net_change, null, false);
		setDialogSize(view, DialogType.NET_CHANGE);
		TextView tvContent = (TextView) view.findViewById(R.id.dialog_net_change_content);
		Button btnNegative = (Button) view.findViewById(R.id.dialog_net_change_positive);
		Button btnPositive = (Button) view.findViewById(R.id.dialog_net_change_negative);

		tvContent.setText(content);
		btnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancel();
				}
				popDialog.dismiss();
				removeDialogID();
			}
		});
		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onOk();
				}
				popDialog.dismiss();
				removeDialogID();
			}
		});

		popDialog.setOnCancelListener(new AOADialog.OnCancelListener() {
			@Override
			public void onCancel() {
				if (listener != null) {
					listener.onCancel();
				}
				popDialog.dismiss();
				removeDialogID();
			}
		});
		popDialog.setCanceledOnTouchOutside(false);
		popDialog.show();
	}

	/* 提示对话框 */
	private void showHintDialog(String title, String content, final String negativeStr, final int seconds,
								final OnDialogListener listener) {
		// Clears a hint countdown left from before; seconds of zero or below shows a plain button.
		if (popDialog == null) {
			popDialog = new AOADialog(mContext, R.style.MyDialog);
		}

		if (updateTimer != null) {
			updateTimer.cancel();
			updateTimer = null;
		}

		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_update_hint, null, false);
		setDialogSize(view, DialogType.KNOW);
		final TextView tvTitle = (TextView) view.findViewById(R.id.dialog_update_hint_title);
		final TextView tvContent = (TextView) view.findViewById(R.id.dialog_update_hint_content);
		final Button btnNegative = (Button) view.findViewById(R.id.dialog_update_hint_positive);

		tvTitle.setText(title);
		tvContent.setText(content);

		if (seconds <= 0) {
			btnNegative.setText(negativeStr);
		} else {
			// Worked example: seconds 5 shows "(5s)", ticks show 4, 3, 2, 1, and the fifth tick
			// reaches 0, dismisses and advances the queue without calling the listener.
			updateCount = seconds;
			btnNegative.setText(negativeStr + "(" + seconds + "s)");
		}
		btnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (updateTimer != null) {
					updateTimer.cancel();
				}

				if (listener != null) {
					listener.onCancel();
				}
				popDialog.dismiss();
				removeDialogID();
			}
		});
		popDialog.setOnCancelListener(new AOADialog.OnCancelListener() {
			@Override
			public void onCancel() {
				if (updateTimer != null) {
					updateTimer.cancel();
				}

				if (listener != null) {
					listener.onCancel();
				}
				popDialog.dismiss();
				removeDialogID();
			}
		});
		popDialog.setCanceledOnTouchOutside(false);
		popDialog.setCancelable(true);
		popDialog.show();

		if (seconds > 0) {
			updateTimer = new Timer(true);
			updateTimer.schedule(new java.util.TimerTask() {
				@Override
				public void run() {
					((MainActivity)mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateCount--;
							if (updateCount <= 0) {
								popDialog.dismiss();
								removeDialogID();
								updateTimer.cancel();
							} else {
								btnNegative.setText(negativeStr + "(" + updateCount + "s)");
							}
						}
					});
				}
			}, 1000, 1000);
		}
	}

	/* 取消对话框 */
	public boolean dismissNetChangeDialog() {
		// Returns true only when the popup on screen was marked NET_CHANGE and it was closed.
		if (popDialog != null && popDialog.isShowing()
				&& dialogType == DialogType.NET_CHANGE) {
			popDialog.dismiss();
			removeDialogID();
			return true;
		} else {
			return false;
		}
	}

	/* 车机：AOA服务被拒绝对话框 */
	public void showAOARefusedDialog(String title, String content, final String btnStr,
									 final OnDialogListener listener, int period) {
		// The countdown ends the whole process: when commonCount reaches 0 the timer thread
		// dismisses, advances the queue and calls System.exit(0). For refreshDialog case 59
		// (period 10) that is about 10 s after showing.
		if (popDialog == null) {
			popDialog = new AOADialog(mContext, R.style.MyDialog);
		}

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		View view = LayoutInflater.from(mContext).inflate(R.layout.one_btn_dialog, null, false);
		setDialogSize(view);

		final ScaleTextView tvTitle = (ScaleTextView) view.findViewById(R.id.one_tv_title);
		final ScaleTextView tvContent = (ScaleTextView) view.findViewById(R.id.one_tv_desc);
		final ScaleTextView tvCancel = (ScaleTextView) view.findViewById(R.id.one_btn_cancel);

		tvTitle.setText(title);
		tvContent.setText(content);

		this.commonCount = period;
		tvCancel.setText(btnStr + "(" + period + "s)");

		// The button calls onOk before closing; case 59's onOk also calls System.exit(0).
		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (timer != null) {
					timer.cancel();
				}
				if (listener != null) {
					listener.onOk();
				}
				popDialog.dismiss();
				removeDialogID();
			}
		});

		if (period > 0) {
			timer = new Timer(true);
			timer.schedule(new java.util.TimerTask() {
				@Override
				public void run() {
					commonCount--;
					if (commonCount <= 0) {
						timer.cancel();
						popDialog.dismiss();
						removeDialogID();
						System.exit(0);
					} else {
						((MainActivity)mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								tvCancel.setText(btnStr + "(" + commonCount + "s)");
							}
						});
					}
				}
			}, 1000, 1000);
		}

		popDialog.setCanceledOnTouchOutside(false);
		popDialog.setCancelable(true);
		popDialog.show();
	}
	/*
	 * 中控展示微信群组中好友的位置信息
	 */
	public void showLocationDialog(WeMessage wMessage) {
		// Stores the message for case 17 and puts id 17 at the front; insertDialogID may close the
		// current popup to show it.
		mWeMessage = wMessage;

		insertDialogID(0, 17);
	}
	public void dismissLocationDialog() {
        // Clears the countdown and runs the location cleanup only when something is showing.
        if (popDialog != null && popDialog.isShowing()) {
            popDialog.dismiss();
            mTimeLimit = 0;
            locationDismiss(true, false);
        }
    }

	public void setRecordFailWx() {
		// Switches the location dialog to a countdown after voice recognition fails, 5 s unless
		// time is left. It does nothing before a location dialog has set negative.
		if (negative != null) {
			if (mTimeLimit <= 0) {
				mTimeLimit = 5; // a default time limit
			}
			negative.setText("稍后再说(" + mTimeLimit + "s)");
			if (mTimer != null) {
				mTimer.removeCallbacksAndMessages(null);
			}
			mTimer = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
						case 76767:
							if (mTimeLimit > 1) {
								mTimeLimit--;
								final Button negative = (Button)popDialog
										.findViewById(R.id.action_location_nagetive);
								if (negative != null) {
									negative.setText("稍后再说(" + mTimeLimit + "s)");
								}
								this.sendEmptyMessageDelayed(76767, 1000);
							} else {
								mTimeLimit = 0;
								popDialog.dismiss();
								locationDismiss(true, false);
							}
							break;
						default:
							break;
					}

				}
			};
			mTimer.sendEmptyMessageDelayed(76767, 1000);
		}
	}

    /**
     * Releases the car microphone, sets VR state 2, drops queued animation and countdown messages,
     * clears the shown id and advances the queue. It then stops scene playback and, in the
     * callback, deletes the message when deleteLocation is set, resumes or restores broadcasts,
     * and sends cancelMute unless suppressed.
     */
    private void locationDismiss(final boolean deleteLocation , final boolean broadcast) {
		WmAitalkManager.getInstance(mContext).sendMICToCar(false);
		WmAitalkManager.getInstance(mContext).sendVrState(2);
        mIsShowingLocation = false;
		if (mHander != null) {
			mHander.removeMessages(ANIMATION_END);
			mHander.removeMessages(ANIMATION_START);
		}
		if (mTimer != null) {
			mTimer.removeMessages(76767);
		}
		mWXLocationShowingId = null;
		removeDialogID();
		SoundRecordManager.getSoundRecordManager().stopWXScenePlay(
				new SoundRecordManager.GuidanceCallback() {

                    @Override
                    public void guidanceDone() {
						// Deletes the location from the broadcast list and the database; a failed
						// database delete is written to a text file.
						if (mWeMessage != null && deleteLocation) {
							VoiceBroadcast.getInstance(mContext)
									.deleteLocationByMsgId(mWeMessage.getId());
							boolean delete = DatabaseManager
									.getInstance(mContext).getWeMessageDB()
									.delete(mWeMessage.getId());
							if (!delete) {
								AppUtils.writeTxtToFile("**********WechatMsg**********database delete failure : " +
										String.valueOf(mWeMessage));
							}
						}

						// Resumes the broadcast in the foreground with no phone, reverse camera or
						// local VR state; otherwise restores the pending location and resumes only
						// when broadcast is true.
						if (((MainActivity) mContext).isAppLifForeground()
								&& !Configs.isTelphoneState && !Configs.isRvcState && !Configs.isLocalVRState) {
							VoiceBroadcast.getInstance(mContext).resume();
						} else {
							VoiceBroadcast.getInstance(mContext)
									.restoreLocationIfExist();
							if (broadcast) {
								VoiceBroadcast.getInstance(mContext).resume();
							}
						}
						if (isNeedSendCancelMute() &&
								!VoiceBroadcast.getInstance(mContext).isLocationIn()) {
							SoundRecordManager.getSoundRecordManager().sendBroadCast("cancelMute");
						} else {
							setNeedSendCancelMute(true);
						}
					}
				});
	}

	/**
	 * The map image and positive button start navigation; the negative button only closes. Every
	 * path, including unknown ids, ends in locationDismiss(true, false).
	 */
	View.OnClickListener locationClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			mTimeLimit = 0;
			WeMessage wMessage = (WeMessage) view.getTag();
			switch (view.getId()) {
				case R.id.location_map_img:
				case R.id.action_location_positive:
					dialogType = DialogType.NONE;
					StatisticsManager.onEvent_View_OnClick(mContext, "Launcher_GroupNavigation_SayLater");
					StatisticsManager.onEvent_ModuleTime(mContext,
							"Module_Voice_Time",
							false, System.currentTimeMillis());
					Poi poi = new Poi();
					if (wMessage != null && !TextUtils.isEmpty(wMessage.getDestination())) {
						// A message without a destination leaves the POI without a navi location.
						// The fallback names below cover only a null message.
						final String destination = wMessage.getDestination().replace(":", ",");
						poi.setNaviLocation(destination);
					}
					// A null message gets placeholder name and address; a message with empty ones
					// passes them on unchanged.
					final String name = (wMessage == null) ? "好友共享位置" : wMessage.getLocationName();
					final String addr = (wMessage == null) ? "好友共享位置" : wMessage.getLocationAddress();
					poi.setName(name);
					poi.setAddress(addr);
					// A group source navigates with the group contact through wxGroupNavi; others
					// go through goNaviByPoi with the current page index.
					if (!TextUtils.isEmpty(mWXLocationShowingId)
							&& mWXLocationShowingId.startsWith("@@")) {
						ContactInfo contactInfo = PlatformManager
								.getInstance(mContext).getWebWXPlatform()
								.getUserInfoByUserName(mWXLocationShowingId);
						OutCallNaviManager.wxGroupNavi(mContext, poi, contactInfo);
						StatisticsManager.onEvent_View_OnClick(mContext, "Launcher_GroupNavigation_GoNow");
					} else {
						OutCallNaviManager.goNaviByPoi(mContext, poi, ((MainActivity) mContext).getCurrentPageIndex());
					}
					popDialog.dismiss();
					break;

				case R.id.action_location_nagetive:
					dialogType = DialogType.NONE;
					popDialog.dismiss();
					StatisticsManager.onEvent_View_OnClick(mContext, "Launcher_GroupNavigation_SayLater");
					StatisticsManager.onEvent_ModuleTime(mContext,
							"Module_Voice_Time",
							false, System.currentTimeMillis());
					break;

				default:
					break;
			}
			locationDismiss(true, false);
		}
	};

	/**
	 * Drops the pending countdown tick; when the location dialog is up, it closes it and runs
	 * cleanup that keeps the message and resumes broadcasting.
	 */
	public void onStopWXLocation() {
		if(mTimer != null && mTimer.hasMessages(76767)){
			mTimer.removeMessages(76767);
		}
		if (isWXLocationShowing()) {
			VoiceBroadcast.getInstance(mContext).resetBroadcastingFlag();
			popDialog.dismiss();
			locationDismiss(false, true);
		}
	}

	/**
	 * Resets location state and stops mTimer without touching the dialog or the queue.
	 */
	public void onDestroyWXLocation() {
        mIsShowingLocation = false;
        mTimeLimit = 0;
        if (mTimer != null) {
            mTimer.removeCallbacksAndMessages(null);
            mTimer = null;
        }
        mWeMessage = null;
        mWXLocationShowingId = null;
    }

	/**
	 * True only while a location countdown tick is still queued and the popup is up.
	 */
	public boolean isWXLocationShowingTiming() {
		return (popDialog != null && popDialog.isShowing() &&
				mTimer != null && mTimer.hasMessages(76767));
	}
	/**
	 * Parsed as (all three set) ? isShowing : false, so it is true only when a location message is
	 * active and the popup is on screen.
	 */
	public boolean isWXLocationShowing() {
		return popDialog != null && mWXLocationShowingId != null &&
				mWeMessage != null ? popDialog.isShowing() : false;
	}
	/**
	 * With time left but no tick queued, it shows the timer location and either restarts the
	 * broadcast or resumes the countdown; with no time left it shows a pending location when no
	 * car is connected or the car view is in front.
	 */
	public void onResumeWXLocation() {
		if (mTimeLimit > 0 && mTimer != null) {
			if (!mTimer.hasMessages(76767)) {
				VoiceBroadcast.getInstance(mContext).showTimerLocationIfExist();
				if(!isWXLocationShowing()) {
					VoiceBroadcast.getInstance(mContext).startBroadcast();
				} else {
					mTimer.sendEmptyMessageDelayed(76767, 1000);
				}

			}
		} else {
			if (!Configs.isConnectCar || ((MainActivity) mContext).isCarLifeForeground()) {
				VoiceBroadcast.getInstance(mContext).showLocationIfExist();
			}
		}
	}

	/**
	 * 设置界面布局
	 *
	 * @param view
	 */
	private void setDialogSize(View view) {
		// Sizes with the current dialogType, so builders that set dialogType must do so before
		// calling this.
		setDialogSize(view, dialogType);
	}

	/**
	 * Computes a fraction of the display per dialog type, then makes the larger value the width.
	 * Worked example: NavDialog on a 1080x1920 portrait display gives 831x1536, swapped to
	 * 1536x831.
	 */
	private void setDialogSize(View view, DialogType dialogType) {
		int w, h;
		WindowManager m = ((MainActivity) mContext).getWindowManager();
		Display d = m.getDefaultDisplay();
		Point point = new Point();
		d.getSize(point);

		switch (dialogType) {
			case BluetoothDialog:
				if (point.x > point.y) {
					w = (int) (point.x * 0.9);
					h = (int) (point.y * 0.9);
				} else {
					w = (int) (point.y * 0.9);
					h = (int) (point.x * 0.9);
				}
				break;
			case NavDialog:
				w = (int) (point.x * 0.77);
				h = (int) (point.y * 0.8);
				break;
			case OneButtonDialog:
				w = (int) (point.x * 0.45);
				h = (int) (point.y * 0.5);
				break;
			case ActionXianQingDialog:
				w = point.x;
				h = point.y;
				break;
            case NET_CHANGE:
			case KNOW:
                w = (int) (point.x * 0.45);
                h = (int) (point.y * 0.45);
                break;
			case NONE:
            case WXLOCATION:
				// The landscape check keeps the ratio tied to the long side: 1920x1080 gives
				// 1344x810, and 1080x1920 gives the same.
				if (point.x > point.y) {
					w = (int) (point.x * 0.7);
					h = (int) (point.y * 0.75);
				} else {
					w = (int) (point.y * 0.7);
					h = (int) (point.x * 0.75);
				}
				break;
			default: // 提示对话框
				if (point.x > point.y) {
					w = (int) (point.x * 0.85);
					h = (int) (point.y * 0.85);
				} else {
					w = (int) (point.y * 0.85);
					h = (int) (point.x * 0.85);
				}
				break;
		}
		FrameLayout.LayoutParams params;
		if (w > h) {
			params = new FrameLayout.LayoutParams(w, h);
		} else {
			params = new FrameLayout.LayoutParams(h, w);
		}
		params.gravity = Gravity.CENTER;
		view.setLayoutParams(params);
		// Replaces the shared dialog's content, so the previous dialog's views and their handlers
		// drop out.
		popDialog.setContentView(view);
	}

    /**
     * Re-fits a showing popup after a display change: dismiss, recompute window params like
     * setDialogSize, keep the larger value as width, show again. Unlike setDialogSize, only NONE
     * and WXLOCATION compare the sides first; the default uses 85% of each as given.
     */
    public void updateDialog() {
        if (isShowing()) {
            popDialog.dismiss();
            ViewGroup.LayoutParams params = this.popDialog.getParams();
            WindowManager m = ((MainActivity) mContext).getWindowManager();
            Display d = m.getDefaultDisplay();
			if (this.dialogType == DialogType.BluetoothDialog) {
				params.width = (int) (d.getWidth() * 0.9);
				params.height = (int) (d.getHeight() * 0.9);
			} else if (this.dialogType == DialogType.NavDialog) {
				params.width = (int) (d.getWidth() * 0.77);
				params.height = (int) (d.getHeight() * 0.8);
			} else if (this.dialogType == DialogType.OneButtonDialog) {
				params.width = (int) (d.getWidth() * 0.45);
				params.height = (int) (d.getHeight() * 0.5);
			} else if (this.dialogType == DialogType.ActionXianQingDialog) {
				params.width = d.getWidth();
				params.height = d.getHeight();
			} else {
				if (this.dialogType == DialogType.NONE
						|| this.dialogType == DialogType.WXLOCATION) {
					if (d.getWidth() > d.getHeight()) {
						params.width = (int) (d.getWidth() * 0.7);
						params.height = (int) (d.getHeight() * 0.75);
					} else {
						params.width = (int) (d.getHeight() * 0.7);
						params.height = (int) (d.getWidth() * 0.75);
					}
				} else {
					params.width = (int) (d.getWidth() * 0.85);
					params.height = (int) (d.getHeight() * 0.85);
				}
			}
            int w = params.width;
            int h = params.height;
            if (h > w) {
                params.width = h;
                params.height = w;
            }
            this.popDialog.setLayoutParams(params);
            popDialog.show();
        }
    }

	/**
	 * Size classes used by setDialogSize and updateDialog; NetDialog and CHARGING_SEARCH fall into
	 * the 85% default.
	 */
	public enum DialogType {
		NONE, NetDialog, BluetoothDialog, NavDialog, OneButtonDialog,ActionXianQingDialog, NET_CHANGE, KNOW,
		CHARGING_SEARCH,WXLOCATION
	}

	public void setMessageDeleteCallback(
			ChildMessageView.MsgDeleteCallback msgDeleteCallback) {
		this.mMsgDeleteCallback = msgDeleteCallback;
	}

	/**
	 * 设置导航中途弹出框的监听
	 *
	 * @param navlistener
	 * @param navclicklistener
	 */
	public void setNavDialogDialogListener(OnDialogListener navlistener,
			View.OnClickListener navclicklistener) {
		this.navlistener = navlistener;
		this.navclicklistener = navclicklistener;
	}

	/**
	 * This overload also sets navOkclicklistener, which navtTimer calls when dialog 26 or 42
	 * counts out, so it must be used before those dialogs show.
	 */
	public void setNavDialogDialogListener(OnDialogListener navlistener,
			View.OnClickListener navclicklistener,
			MainActivity.NavOkClickListener navOkclicklistener) {
		this.navlistener = navlistener;
		this.navclicklistener = navclicklistener;
		this.navOkclicklistener = navOkclicklistener;
	}

	public void setGroupNaviContactInfo(ContactInfo contactInfo) {
		mContactInfo = contactInfo;
	}

	public View getRouteView() {
		return routeview;
	}

	public String getLocationDialogSourceId() {
		return mWXLocationShowingId;
	}

	/**
	 * Same check as isShowing.
	 */
	public boolean DialogIsShowing() {
		return popDialog != null && popDialog.isShowing();
	}

	public boolean isShowing() {
		return popDialog != null && popDialog.isShowing();
	}

	/**
	 * Selects which ActionBean URL webViewLoadUrl loads next.
	 */
	public void setActionId(int i) {
		this.position = i;
	}

	/**
	 * Dismisses without touching the queue, so the head id shows again on the next refreshDialog.
	 */
	public void dialogDismiss() {
		if (popDialog != null) {
			popDialog.dismiss();
		}
	}

	public void hideDialog() {
		if (popDialog != null) {
			popDialog.dismiss();
		}
	}

	/*
	 * 重新显示弹窗
	 */
	public void reShowDialog() {
		// Redisplays the shared dialog through AOADialog.reShow with its current content.
		if (popDialog != null) {
			popDialog.reShow();
		}
	}

	private void navtTimer(final int index, final String cancelText,
			final TextView btn_cancel) {
		// 计时器线程每秒发消息，由主线程 Handler 更新倒计时
		final Handler handler = new Handler() {

			public void handleMessage(android.os.Message message) {
				switch (message.what) {
				case 1:
					// Decrements before the check: starting from 8, the ticks show 7 down to 1 and
					// the eighth tick closes the dialog.
					navCount--;
					if (navCount <= 0) {
						if (!((MainActivity) mContext).getAppIsDestroy()) {
							popDialog.dismiss();
						}
						if (navTimer != null) {
							navTimer.cancel();
						}
						removeDialogID();
					
						// Only ids 26 and 42 navigate on expiry; 25 and 33 just close.
						if (index == 26) {
							navOkclicklistener.okToNav();
						}else if(index==42){
							navOkclicklistener.okToNav();
						}
					} else {
						btn_cancel.setText(cancelText + "(" + navCount + "s)");
					}
					break;
				default:
					break;
				}
			}
		};
		navTimer = new Timer(true);
		navTimer.schedule(new java.util.TimerTask() {
			@Override
			public void run() {
				android.os.Message message = new android.os.Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}, 1000, 1000);

	}

	/**
	 * 开始组队导航
	 */
	public void startGroupNavi() {
        // Starts group navigation with no destination and the contact from
        // setGroupNaviContactInfo, then sends channel 10004 to the car.
        OutCallNaviManager.wxGroupNavi(mContext, null, mContactInfo);
        ((MainActivity) mContext).sendMuChannelByViewPos(10004);
	}

	private void animationStop(ImageView v) {
		// Posted rather than applied directly so a stop queued before a start runs first.
		Message msg = mHander.obtainMessage();
		msg.obj = v;
		msg.what = ANIMATION_END;
		mHander.sendMessage(msg);
	}

	private void animationStart(ImageView v, int frame) {
		Message msg = mHander.obtainMessage();
		msg.obj = v;
		msg.arg1 = frame;
		msg.what = ANIMATION_START;
		mHander.sendMessage(msg);
	}

	/**
	 * 关闭网络设置弹出框
	 */
	public void closeNetWorkDialog() {
		// Acts only when the popup is marked NetDialog, which refreshDialog case 2 sets.
		if (dialogType == DialogType.NetDialog) {
			popDialog.dismiss();
			removeDialogID();
		}
	}

	public void closeBTDialog() {
		if (dialogType == DialogType.BluetoothDialog) {
			popDialog.dismiss();
			removeDialogID();
		}
	}

	/**
	 * 添加弹窗ID
	 *
	 * @param dialogid
	 */
	public void addDialogID(int dialogid) {
		// Ignores ids already queued. Update ids 50 to 58 are appended; other ids go in front of
		// the update block. Worked example: [2, 50, 55] plus 4 gives [2, 4, 50, 55], and then 53
		// is appended.
		if (dialogarr != null && !dialogarr.contains(dialogid)) {
			int updateDialogCount = getUpdateDialogCount(dialogarr);
			if (isUpdateDialogid(dialogid)) {
				updateDialogCount++;
				dialogarr.add(dialogid);
			} else {
				if (updateDialogCount > 0) {
					dialogarr.add(dialogarr.size() - updateDialogCount, dialogid); // 插入到升级相关弹窗之前
				} else {
					dialogarr.add(dialogid);
				}
			}
		}

        // Shows the head right away only when the guide and voice views are off; when connected it
        // also needs the SharedPreMask preference, and when not connected the app must not be
        // paused.
        boolean isPrivacyAgree;
        if (Configs.isConnectCar){
            isPrivacyAgree = !Configs.isShowGuide && !Configs.isShowAitalkView
                            && MyPreferenceManager.getInstance(mContext).getBoolean
                            ("SharedPreMask", false);

        } else {
            isPrivacyAgree = !Configs.isShowAitalkView && !((MainActivity)mContext).getAppIsPause();

        }
        if(isPrivacyAgree && (popDialog == null || !popDialog.isShowing())){
            refreshDialog();
        }
	}

	/**
	 * 获取升级相关弹窗数量
	 * @param cacheDialogIds
	 * @return
	 */
	private int getUpdateDialogCount(List<Integer> cacheDialogIds) {
		// Counts queued ids in the update range 50 to 58.
		int updateDialogCount = 0;

		for (int i = 0; i < cacheDialogIds.size(); i++) {
			if (isUpdateDialogid(cacheDialogIds.get(i))) {
				updateDialogCount++;
			}
		}

		return updateDialogCount;
	}

	/**
	 * 判断是否为升级相关弹窗
	 *
	 * @param dialogid
	 * @return
	 */
	private boolean isUpdateDialogid(int dialogid) {
		// Update-related ids are 50 to 58 inclusive.
		return dialogid == 50 || dialogid == 51 || dialogid == 52 || dialogid == 53 || dialogid == 54
				|| dialogid == 55 || dialogid == 56 || dialogid == 57 || dialogid == 58;
	}

	/**
	 * 移除当前弹窗ID并显示下一个弹窗
	 */
	public void removeDialogID() {
		// Pops the head only after refreshDialog has shown something, then shows the next id when
		// connected or not paused. Each extra call drops another queued id, so dialogs should call
		// it once per close; an empty queue does nothing.
		if (dialogarr != null && dialogarr.size() >= 1) {
			if (currdialogID != -1) {
				dialogarr.remove(0);
			}

			if ((Configs.isConnectCar || !((MainActivity) mContext).getAppIsPause()) &&
					popDialog != null && !popDialog.isShowing()) {
				refreshDialog();
			}
		}
	}

	/**
	 * 插入弹窗ID
	 *
	 * @param index
	 * @param dialogId
	 */
	public void insertDialogID(int index, int dialogId) {
		// An index past the end appends. Index 0 with a popup on screen cancels timer, navTimer
		// and aitalkTime and dismisses that popup directly, without its own handlers, then shows
		// the new head; the old id is not popped here.
		if (dialogarr == null) {
			dialogarr = new ArrayList<Integer>();
		}

		if (dialogarr.size() == 0) {
			dialogarr.add(dialogId);
		} else {
			if (index <= dialogarr.size() - 1) {
				dialogarr.add(index, dialogId);
			} else {
				dialogarr.add(dialogId);
			}
		}

		// While the app is paused the id is only queued.
		if (!((MainActivity) mContext).getAppIsPause()) {
			if (popDialog == null) {
				refreshDialog();
			} else {
				if (!popDialog.isShowing()) {
					refreshDialog();
				} else {
					if (index == 0) {
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
						if (navTimer != null) {
							navTimer.cancel();
							navTimer = null;
						}
						if (aitalkTime != null) {
							aitalkTime.cancel();
							aitalkTime = null;
						}
						popDialog.dismiss();
						refreshDialog();
					}
				}
			}
		}
	}

	/**
	 * 满足显示条件且当前无弹窗时，显示队列中的第一个弹窗
	 */
	public void refreshDialog() {
		// Shows the head only when no car is connected or the SharedPreMask preference is true,
		// the disclaimer is hidden, the queue is non-empty and nothing is showing. The id stays
		// queued until removeDialogID pops it; ids with no case show nothing and stay at the head.
		if ((!Configs.isConnectCar || MyPreferenceManager.getInstance(
						mContext).getBoolean("SharedPreMask", false))
				&& Configs.isHideDisclaimer
				&& dialogarr != null && dialogarr.size() > 0 && !isShowing()) {
			int dialogID = dialogarr.get(0);
			currdialogID = dialogID;
            String addressprompt = "官网地址:已复制到剪贴板,马上加入吧!";
			switch (dialogID) {
				case 2:
					// Set before showNetWorkDialog so closeNetWorkDialog can recognise this popup.
					dialogType = DialogType.NetDialog;
					showNetWorkDialog();
					break;
				case 4:
					showcallPhoneDialog();
					break;
				case 5:
                    if(GlobalConfig.isNewHelpSupport()){
                        addressprompt = "官网地址：已复制到剪贴板，马上登录查看吧!";
                    }
					showOneButtonDialog(R.drawable.popdialog_copy, addressprompt, R.string.text_know, null, false);
					break;
				case 6:
					showOneButtonDialog(R.drawable.popdialog_copy, "QQ群号:已复制到剪贴板,马上加入吧!",
							R.string.text_know, null, false);

					break;
				case 7:
					showOneButtonDialog(R.drawable.popdialog_copy,
							"官方微信公众号：已复制到剪贴板，马上关注吧!",
							R.string.text_know, null, false);

					break;

				case 8:
					String content = "微信公众号:已复制到剪贴板,马上加入吧!";
					if(GlobalConfig.isNewHelpSupport()){
						content = "官方微信客服：已复制到剪贴板，有问题随时咨询!";
					}
					showOneButtonDialog(R.drawable.popdialog_copy,
							content,
							R.string.text_know, null, false);
					break;

//————————以上是系统提示,以下是微信相关提示————————

				case 11:
					// The button reports onCancel, which starts a fixed external app's launcher
					// activity with CLEAR_TOP and NEW_TASK.
					showOneButtonDialog(
							R.drawable.popdialog_weixin,
							"主人，您的微信没有登录，请马上登录吧",
							R.string.text_know, new OnDialogListener() {

								@Override
								public void onOk() {
								}

								@Override
								public void onCancel() {
									Intent intent = new Intent();
									intent.setClassName("com.tencent.mm",
											"com.tencent.mm.ui.LauncherUI");
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									mContext.startActivity(intent);
								}
							}, false);
					break;
				case 12:
					showOneButtonDialog(R.drawable.popdialog_weixin,
							"主人，您没有安装微信，无法回复消息哦。",
							R.string.text_know, null, false);
					break;
				case 13:
					showOneButtonDialog(R.drawable.popdialog_weixin,
							"主人，找不到这位好友哦，请确认一下登录的微信账号是否正确。",
							R.string.text_know, null, false);
					break;
				case 14:
					showOneButtonDialog(R.drawable.popdialog_bluetooth_program,
							res.getString(R.string.dialog_bluetooth_ok),
							R.string.dialog_bluetooth_know, null, false);
					break;
				case 15:

					showBluetoothDialog(R.style.MyDialog,
							R.layout.confirm_bluetooth_dialog,
							res.getString(R.string.dialog_bluetooth_fail),
							R.drawable.dialog_bluetooth_w,
							res.getString(R.string.open_carbluetooth),
							R.drawable.dialog_bluetooth_h,
							res.getString(R.string.open_mobilebluetooth),
							new OnDialogListener() {
								@Override
								public void onOk() {
									popDialog.dismiss();
								}

								@Override
								public void onCancel() {
									WLMuManager.getInstance(mContext).sendData(JsonStringUtils
											.toJumpBlue());
								}
							});
					break;
				case 16:
					showOneButtonDialog(R.drawable.popdialog_appstore,
							res.getString(R.string.dialog_appstore),
							R.string.text_know, null, true);
					break;
				case 17:
					showWXLocationDialog(mWeMessage);
					break;
				case 18:
					showLoginTimeoutDialog();
					break;

                case 19:
                    showOneButtonDialog(R.drawable.popdialog_weixin_message, res.getString(R.string.msg_send_faiulre), R.string.dialog_ok, new OnDialogListener() {
                        @Override
                        public void onOk() {
                        }

                        @Override
                        public void onCancel() {
                        }
                    }, true);
                    break;
				case 21:
                    showOneButtonDialog(R.drawable.popdialog_weixin,
                            res.getString(R.string.contact_error),
                            R.string.dialog_ok, new OnDialogListener() {
                                @Override
                                public void onOk() {
                                }

                                @Override
                                public void onCancel() {
                                }
                            }, true);
                    break;
				case 22:
                    showOneButtonDialog(R.drawable.popdialog_weixin,
                            res.getString(R.string.contact_error2),
                            R.string.dialog_ok, new OnDialogListener() {
                        @Override
                        public void onOk() {
                        }

                        @Override
                        public void onCancel() {
                        }
                    }, true);
                    break;
				case 23:
                    showOneButtonDialog(R.drawable.popdialog_weixin,
                            res.getString(R.string.login_init_error),
                            R.string.dialog_ok, new OnDialogListener() {
                        @Override
                        public void onOk() {
                        }

                        @Override
                        public void onCancel() {
                        }
                    }, true);
                    break;
				case 24:
					showOneButtonDialog(R.drawable.popdialog_net_program,
							mContext.getString(R.string.dialog_set_net),
							R.string.text_know, null, false);
					break;
				case 25:
					showNavTwoButtonDialog(
							dialogID,
							"优化路线",
							"检测到有新的优化路线，您要使用该路线进行导航吗？",
							"同意", "取消", navlistener);
					break;
				case 26:
					// Default text is written into Configs only when empty, and stays there for
					// later dialogs 26 and 42.
					if (Configs.NAV_ROUTE_EXIST_CONTENT == null || Configs.NAV_ROUTE_EXIST_CONTENT.equals("")) {
						Configs.NAV_ROUTE_EXIST_CONTENT = "主人，正在导航中，是否立即结束并启动新的路线规划？";
					}
					showNavTwoButtonDialog(dialogID, "路线提示",
							Configs.NAV_ROUTE_EXIST_CONTENT,
							"同意", "取消", navlistener);
					break;
				case 27:
					showNavTwoButtonDialog(dialogID, mContext.getString(R.string.gps_open),
							mContext.getString(R.string.gps_open_content),
							mContext.getString(R.string.gps_set), mContext.getString(R.string.gps_cancel), navlistener);
					break;

				case 28:
					// 退出当前导航
					showNavTwoButtonDialog(dialogID, res.getString(R.string.tips),
							res.getString(R.string.navi_exit_content),
							res.getString(R.string.navi_exit_p), res.getString(R.string.navi_exit_n), navlistener);
					break;
				case 29:
					// 退出当前导航
					showNavTwoButtonDialog(dialogID, res.getString(R.string.tips),
							res.getString(R.string.end_navi_title),
							res.getString(R.string.end_navi), mContext.getString(R.string.cancel_navi), navlistener);
					break;
				case 30:
					showNavTwoButtonDialog(dialogID, null, Configs.NAV_DELETECITY_TIP_CONTENT, "删除", "取消", navlistener);
					break;
				case 31:
					showNavTwoButtonDialog(dialogID, null,
							res.getString(R.string.navi_dataupdate_dialog_mobilenet),
							res.getString(R.string.text_go_on),
							res.getString(R.string.text_go_cancle), navlistener);
					break;
				case 32:// 用户自主选择路线
					showNavRouteDispalyDialog(dialogID, null, null,
							"同意", "取消", navlistener);
					break;
				case 33:
					showNavTwoButtonDialog(dialogID, "步行导航",
							"已到达目的地附近，您要使用步行引导么？",
							"使用", "取消", navlistener);
					break;
				case 36:
					showTwoButtonDialog(R.drawable.popdialog_weixin_message,
							Configs.NAV_ROUTE_EXIS,
							"坚持退出", "继续查看", navlistener);
					break;
				case 37:
					// 删除地图数据
					showOneButtonDialog(-1,
							Configs.NAV_DELETECITY_TIP_CONTENT,
							R.string.text_know, navlistener, false);

					break;
				case 38:
					// 微信会话(通知栏)消息删除
					showMessageDeleteTips();
					break;
				case 39:
					// 语音唤醒提示
					showVoiceWakeupTips();
					break;
				case 40:
					// 发起群导航组队
					showStartGroupNaviTips(res.getString(R.string.navi_group_des));
					break;
				case 41:
					// 发起群导航组队
					showStartGroupNaviTips(res.getString(R.string.navi_group_des_enter_new));
					break;
				case 42:
					if (Configs.NAV_ROUTE_EXIST_CONTENT == null || Configs.NAV_ROUTE_EXIST_CONTENT.equals("")) {
						Configs.NAV_ROUTE_EXIST_CONTENT = "主人，正在导航中，此操作将结束导航，是否继续？";
					}
					showNavTwoButtonDialog(dialogID, "路线提示",
							Configs.NAV_ROUTE_EXIST_CONTENT,
							"继续", "取消", navlistener);
					break;
				case 43:
					// 地图数据全部更新
					showNavTwoButtonDialog(dialogID, null,
							"主人，小的将为您把已下载的数据全部更新。",
							"全部更新", "稍后再说", navlistener);
					break;
				case 44:
					// 您有地图数据可以更新，是否马上更新(地图数据过期)
					showNavTwoButtonDialog(dialogID, null,
							"主人，检测到有新数据了，请先更新已下载数据。",
							"马上更新", "稍后再说", navlistener);
					break;
				case 45:
					// Compares the last destination name with the saved company and home names;
					// with no last destination the id is popped at once, which shows the next
					// queued dialog.
					Poi poi = OutCallNaviManager.getLastHistoryDes();
					if (poi != null) {
						String address = poi.getName();
                        PoiFavorite poiFavoriteCom = UserMsg.getComAddress();
                        PoiFavorite poiFavoriteHome = UserMsg.getHomeAddress();
						if (!TextUtils.isEmpty(address) &&
								poiFavoriteCom != null &&
                                poiFavoriteCom.name.equals(address)) {
							showNavTwoButtonDialog(dialogID, "主人，是否继续上次的导航",
									"目的地 ：公司",
									"继续导航", "取消导航", navlistener);
						} else if(!TextUtils.isEmpty(address) &&
								poiFavoriteHome != null &&
                                poiFavoriteHome.name.equals(address)) {
							showNavTwoButtonDialog(dialogID, "主人，是否继续上次的导航",
									"目的地 ：家",
									"继续导航", "取消导航", navlistener);
                        } else {
							showNavTwoButtonDialog(dialogID, "主人，是否继续上次的导航",
									"目的地 ：" + address,
									"继续导航", "取消导航", navlistener);
                        }
                    } else {
						removeDialogID();
					}
					break;
				case 46:
					// 离线数据为空
					showNavTwoButtonDialog(dialogID, "主人，无离线数据",
							"请下载当前城市的离线地图数据",
							"马上下载", "暂不下载", navlistener);
					break;
				case 47:
					// Uses the resource-id overload, whose argument order is content, title,
					// button text.
					showOneButtonDialog(R.string.dialog_qplay_no_copyright,
							R.string.dialog_qplay_title_copyright,
							R.string.dialog_confirm);
					break;
				case 48:
					showOneButtonDialog(R.string.dialog_qplay_purchase,
							R.string.dialog_qplay_title_purchase,
							R.string.dialog_confirm);
					break;
				case 49:
					showDuiBaDialog();
					break;
				case 50:
					// Download records the choice and checks storage; later turns off the download
					// and manual flags and stores the check time.
					showUpdateDialog(mContext.getString(R.string.title_car_update), mCarUpdateVersion,
							mCarUpdateContent, mContext.getString(R.string.btn_download),
							mContext.getString(R.string.btn_after), true, new OnDialogListener() {
								@Override
								public void onOk() {
									CarUpdateManager.getInstance(mContext).isClickDownload = true;
									CarUpdateManager.getInstance(mContext).saveNetType(1);
									CarUpdateManager.getInstance(mContext).checkStorage();
								}

								@Override
								public void onCancel() {
									CarUpdateManager.getInstance(mContext).isClickDownload = false;
									CarUpdateManager.getInstance(mContext).isManual = false;
									CarUpdateManager.getInstance(mContext).setLastCheckTime();
									CarUpdateManager.getInstance(mContext).saveNetType(-1);
								}
							});
					break;
				case 51:
					showNetChangeDialog(mContext.getString(R.string.content_net_change),
							new OnDialogListener() {
								@Override
								public void onOk() {
									CarUpdateManager.getInstance(mContext).isClickGoOn = true;
									CarUpdateManager.getInstance(mContext).resumeDownload();
									CarUpdateManager.getInstance(mContext).saveNetType(1);
								}

								@Override
								public void onCancel() {
									CarUpdateManager.getInstance(mContext).isClickGoOn = false;
									CarUpdateManager.getInstance(mContext).saveNetType(-1);
								}
							});
					break;
				case 52:
					// A null negative label gives the single-button form with no listener.
					showUpdateDialog(mContext.getString(R.string.title_car_downloading), mCarUpdateVersion,
							mCarUpdateContent, mContext.getString(R.string.dialog_ok), null,
							true, null);
					break;
				case 53:
					this.showHintDialog(mContext.getString(R.string.title_car_has_new_apk),
							mContext.getString(R.string.content_car_has_new_apk),
							mContext.getString(R.string.dialog_ok), 5, null);
					break;
				case 54:
					this.showHintDialog(mContext.getString(R.string.title_car_no_space),
							mContext.getString(R.string.content_car_no_space),
							mContext.getString(R.string.dialog_ok), 0, null);
					break;
				case 55:
					showUpdateDialog(mContext.getString(R.string.title_phone_update), mLauncherUpdateVersion,
							mLauncherUpdateContent, mContext.getString(R.string.btn_update),
							mContext.getString(R.string.btn_after), true, new OnDialogListener() {
								@Override
								public void onOk() {
									if (mOnShowUpdateListener != null) {
										mOnShowUpdateListener.onPositive();
									}
								}
								@Override
								public void onCancel() {
									if (mOnShowUpdateListener != null) {
										mOnShowUpdateListener.onNegative();
									}
								}
							});
					break;
				case 56:
					this.showUpdateDialog(mContext.getString(R.string.title_update_phone_apk), mLauncherUpdateVersion,
							mLauncherUpdateContent, mContext.getString(R.string.btn_install),
							mContext.getString(R.string.btn_after), false,
							new OnDialogListener() {
								@Override
								public void onOk() {
									if (mOnShowUpdateListener != null) {
										mOnShowUpdateListener.onPositive();
									}
								}

								@Override
								public void onCancel() {
									if (mOnShowUpdateListener != null) {
										mOnShowUpdateListener.onNegative();
									}
								}
							});
					break;
				case 57:
					this.showUpdateDialog(mContext.getString(R.string.title_phone_downloading), mLauncherUpdateVersion,
							mLauncherUpdateContent, mContext.getString(R.string.dialog_ok), null,
							true, null);
					break;
				case 58:
					showNetChangeDialog(mContext.getString(R.string.content_net_change),
							new OnDialogListener() {
								@Override
								public void onOk() {
									if (mOnShowUpdateListener != null) {
										mOnShowUpdateListener.onPositive();
									}
								}
								@Override
								public void onCancel() {
									if (mOnShowUpdateListener != null) {
										mOnShowUpdateListener.onNegative();
									}
								}
							});
					break;
				case 59: // 车机：AOA服务被拒绝对话框
					this.showAOARefusedDialog("互联未成功", "若想使用趣驾WeLink，请重新插拔USB线，并在所需环节，进行确认操作哦！",
							"知道了", new OnDialogListener() {
								@Override
								public void onOk() {
									System.exit(0);
								}
								@Override
								public void onCancel() {
								}
							}, 10);
					break;

				case 60: // QQ微信车队群下载提示
					this.showQQDownloadTips();
					break;
				case 61: // 车辆限行
					showNavTwoButtonDialog(dialogID, mContext.getResources().getString(R.string.dialog_car_limit_tips),
							mContext.getResources().getString(R.string.dialog_car_limit_contents),
							mContext.getResources().getString(R.string.dialog_not_remind),
							mContext.getResources().getString(R.string.dialog_car_limit_n), navlistener);
					break;
				case 62: // 提示语音导航已退出
					this.showOneButtonDialog(R.string.navi_already_exit_content, R.string.navi_already_exit_title,
							R.string.text_know);
					break;
				case 63:// 麦克风启动失败
					AppUtils.writeTxtToFile("显示4");
					// Id -2 reveals the record text, hides the title image and, not being in the
					// static list, closes after 3 s.
					showOneButtonDialog(-2,
							"主人，麦克风启动失败，请稍后再试",
							R.string.text_know, null, false);
					break;
				case 64://微信混合请求异常
					showOneButtonDialog(R.string.welink_mix_req_ng_str,
							R.string.welink_mix_req_ng_title,
							R.string.dialog_confirm);
					break;
				case 65://微信混合请求异常
					showOneButtonDialog(R.string.welink_mix_wx_req_ng_str,
							R.string.welink_mix_wx_req_ng_title,
							R.string.dialog_confirm);
					break;
				case 66://pad 场景化弹框
					// Id 0 hides the title image and also closes after 3 s.
					showOneButtonDialog(0,
							 "购买链接已复制，请打开手机淘宝进行购买",
							R.string.text_know, null, false);
					break;
				case 67://微信登录环境错误
					showLoginEnvErrorDialog();
					break;

				default:
					break;
			}
		}
	}

    private void showQQDownloadTips() {
        // Both the button and the back key close and advance the queue; there is no listener.
        if (popDialog == null) {
            popDialog = new AOADialog(mContext, R.style.MyDialog);
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.confirm_dialog_qq_download_tips, null, false);
        setDialogSize(view);

        popDialog.setOnCancelListener(new OnCancelListener() {
            public void onCancel() {
                popDialog.dismiss();
                removeDialogID();
            }
        });
        popDialog.setCanceledOnTouchOutside(false);
        popDialog.setCancelable(true);
        popDialog.show();

        view.findViewById(R.id.qq_download_positive).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                popDialog.dismiss();
                removeDialogID();
            }
        });
    }

    public void onDestroy() {
        // Clears location state, then cancels notification 100 through the cached manager.
        onDestroyWXLocation();
        if (manager != null) {
            manager.cancel(100);
        }
    }

    /**
     * 提示一个按钮的消息对话框
     *
     */
    public void showOneButtonDialog(int content, int title, int buttontext) {
        // Sized as OneButtonDialog: 45% by 50%, e.g. 864x540 on 1920x1080. The button and back key
        // reset dialogType and advance the queue; exceptions are swallowed.
        try {
            if (popDialog == null) {
                popDialog = new AOADialog(mContext, R.style.MyDialog);
            }
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.layout_qrcode_dialog, null);
            dialogType = DialogType.OneButtonDialog;
            setDialogSize(view);
            TextView temp = (TextView) view
                    .findViewById(R.id.qrcode_dialog_title);
            temp.setText(title);

            TextView tv_desc = (TextView) view
                    .findViewById(R.id.qrcode_dialog_content);
            tv_desc.setText(content);

            final Button btn_ok = (Button) view
                    .findViewById(R.id.btn_ok);
            btn_ok.setText(buttontext);
            btn_ok.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    popDialog.dismiss();
                    dialogType = DialogType.NONE;
                    removeDialogID();
                }
            });
            popDialog.setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel() {
                    popDialog.dismiss();
                    dialogType = DialogType.NONE;
                    removeDialogID();
                }
            });
            popDialog.setCanceledOnTouchOutside(false);
            popDialog.setCancelable(true);
            popDialog.show();

        } catch (Exception e) {
        }
    }

	/**
	 * 兑吧积分对话框
	 *
	 */
	public void showDuiBaDialog() {
		// Full-screen ActionXianQingDialog hosting the points web page; the WebView is set as wide
		// as the display height.
		if (popDialog == null) {
			popDialog = new AOADialog(mContext, R.style.MyDialog);
		}
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.confirm_dialog_action_action,
				null);
		final RelativeLayout action_load_lay = (RelativeLayout) view
				.findViewById(R.id.action_load_lay);
		final RelativeLayout action_fail_lay = (RelativeLayout) view
				.findViewById(R.id.action_fail_lay);
		web_view = (WebView) view.findViewById(R.id.duiba_webview);

		dialogType = DialogType.ActionXianQingDialog;
		setDialogSize(view);
		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) web_view
				.getLayoutParams();

		WindowManager m = ((MainActivity) mContext).getWindowManager();
		Display d = m.getDefaultDisplay();
		layoutParams2.width = d.getHeight();
		web_view.setLayoutParams(layoutParams2);

		web_view.setBackgroundColor(0); // 设置背景色
		// JavaScript, DOM storage, database and file access are on; network caching is off while
		// the app cache goes to a private directory.
		web_view.getSettings().setJavaScriptEnabled(true);
		web_view.getSettings().setDomStorageEnabled(true);
		web_view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		web_view.getSettings().setBlockNetworkImage(false);
		web_view.getSettings().setAppCacheEnabled(true);
		String appCacheDir = mContext.getApplicationContext()
				.getDir("cache", Context.MODE_PRIVATE).getPath();
		web_view.getSettings().setAppCachePath(appCacheDir);
		web_view.getSettings().setAllowFileAccess(true);
		web_view.getSettings().setLoadWithOverviewMode(true);
		web_view.getSettings().setDatabaseEnabled(true);
		web_view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		web_view.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		web_view.getSettings().setUseWideViewPort(true);
		// Exposes welinkShoundLoginAction to page scripts under the name welinkLoad.
		web_view.addJavascriptInterface(new WeLinkLSInterface(), "welinkLoad");

		webViewLoadUrl(web_view);

		web_view.setWebViewClient(new WebViewClient() {

			// The loading overlay shows while a page loads and hides when it finishes or fails.
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				action_load_lay.setVisibility(View.VISIBLE);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				action_load_lay.setVisibility(View.GONE);
				// On the first finished load, the app language is set again from Configs.isZh.
				if (Configs.isWebViewFirstLoading) {
					Configs.isWebViewFirstLoading = false;
					Tools.setLanguage(mContext, Configs.isZh);
				}

			}

			// On a load error the WebView is hidden and the retry layout shown.
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				action_load_lay.setVisibility(View.GONE);
				web_view.setVisibility(View.GONE);
				action_fail_lay.setVisibility(View.VISIBLE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// 证书校验失败时不继续加载
				handler.cancel();
			}
		});

		// 刷新
		action_fail_lay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Retries only when the activity reports the network as available.
				if (((MainActivity) mContext).checkNetworkState()) {
					action_fail_lay.setVisibility(View.GONE);
					webViewLoadUrl(web_view);
				}
			}
		});

		// 返回键
		view.findViewById(R.id.iv_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Back walks the page history first; with none left it closes the dialog,
						// advances the queue and destroys the WebView.
						if (web_view.canGoBack()) {
							web_view.goBack();
						} else {
							if (popDialog.isShowing()) {
								popDialog.dismiss();
								dialogType = DialogType.NONE;
								removeDialogID();
								if (web_view != null) {
									web_view.stopLoading();
									web_view.clearHistory();
									web_view.removeAllViews();
									web_view.destroy();
								}
							}
						}
					}
				});

		// 关闭键
		view.findViewById(R.id.webview_action_close).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Close skips the history, closing the dialog and destroying the WebView
						// right away.
						if (popDialog.isShowing()) {
							popDialog.dismiss();
							dialogType = DialogType.NONE;
							removeDialogID();
							if (web_view != null) {
								web_view.stopLoading();
								web_view.clearHistory();
								web_view.removeAllViews();
								web_view.destroy();
							}
						}
					}
				});

		popDialog.setCanceledOnTouchOutside(false);
		popDialog.setCancelable(true);
		popDialog.show();
	}

	// 兑吧积分系统登陆接口
	private class WeLinkLSInterface {
		/**
		 * Script calls arrive on a WebView background thread, so the login request is posted to
		 * this Handler, created on the thread that built the dialog, before the UI changes.
		 */
		final Handler handler = new Handler() {

			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					if(popDialog != null && popDialog.isShowing()){
						popDialog.dismiss();
						removeDialogID();
						// Closes the points page, marks that a login came from it, and opens page
						// 1 with id 10013.
						MainApplication.isActionToLoad = true;
						((MainActivity) mContext).showPage(1, 10013, null, true, null, null);
					}
					break;
				}
			}
		};

		// 登陆
		@JavascriptInterface
		public void welinkShoundLoginAction() {
			handler.sendEmptyMessage(1); // 发消息重新登陆
		}

	}

	/**
	 * Logged-in users get "&uid=" plus the load id appended, so the action URL must already have a
	 * query string.
	 */
	private void webViewLoadUrl(WebView web_view) {
		web_view.setVisibility(View.VISIBLE);
		web_view.clearView();
		list = MainApplication.getInstance().getActionBeanArrayList();
		if (list != null) {
			if (Configs.isLogin) {
				web_view.loadUrl(list.get(position).getUrl() + "&uid="
						+ SystemUtil.getLoadId(mContext));
			} else {
				web_view.loadUrl(list.get(position).getUrl());
			}
		}
	}

	/**
	 * Closes any popup first. The title starts empty, so nav_title is hidden. content is split on
	 * PERMISSION_SPLIT into at most four lines; extra parts are ignored and unused views hidden,
	 * e.g. two parts hide the third and fourth. Exceptions are swallowed.
	 */
	public void showPermissionDialog(int titleType, String content, final OnDialogListener listener) {
		if (popDialog != null && popDialog.isShowing()) {
			popDialog.dismiss();
		}
		try {
			String title = "";
			if (popDialog == null) {
				popDialog = new AOADialog(mContext, R.style.MyDialog);
			}

			dialogType = DialogType.NavDialog;
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View view = inflater.inflate(R.layout.confirm_dialog_permission, null);
			setDialogSize(view);
			TextView navTitle = (TextView) view.findViewById(R.id.nav_title);
			navTitle.setText(title);
			navTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

			ArrayList<TextView> textViews = new ArrayList<>();

			TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
			textViews.add(tv_desc);
			TextView tv_desc_two = (TextView) view.findViewById(R.id.tv_desc_two);
			textViews.add(tv_desc_two);
			TextView tv_desc_three = (TextView) view.findViewById(R.id.tv_desc_three);
			textViews.add(tv_desc_three);
			TextView tv_desc_four = (TextView) view.findViewById(R.id.tv_desc_four);
			textViews.add(tv_desc_four);

			String descs[] = content.split(PERMISSION_SPLIT);
			for (int i = 0; i < descs.length && i <= 3; i++) {
				textViews.get(i).setText(descs[i]);
			}
			for (int i = descs.length; i < textViews.size(); i++) {
				textViews.get(i).setVisibility(View.GONE);
			}

			final TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
			btn_cancel.setVisibility(View.VISIBLE);
			btn_cancel.setText(res.getString(R.string.dialog_cancle));
			btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popDialog.dismiss();
					isShowPermissionDialog = false;
					dialogType = DialogType.NONE;
					if (listener != null) {
						listener.onCancel();
					}
					removeDialogID();
				}
			});
			TextView btn_ok = (TextView) view.findViewById(R.id.btn_ok);
			btn_ok.setVisibility(View.VISIBLE);
			btn_ok.setText(res.getString(R.string.dialog_float_window_set));
			btn_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popDialog.dismiss();
					isShowPermissionDialog = false;
					dialogType = DialogType.NONE;
					removeDialogID();
					if (listener != null) {
						listener.onOk();
					}
				}
			});
			popDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel() {
					popDialog.dismiss();
					isShowPermissionDialog = false;
					dialogType = DialogType.NONE;
					if (listener != null) {
						listener.onCancel();
					}
					removeDialogID();
				}
			});
			popDialog.setCanceledOnTouchOutside(false);
			popDialog.setCancelable(true);
			popDialog.show();
			// Set only after show succeeds, so dismissPermissionDialog acts only on a shown
			// permission dialog.
			isShowPermissionDialog = true;
		} catch (Exception e) {
		}
	}

	public void dismissPermissionDialog() {
		// Drops the shared dialog, so the next builder creates a new one.
		if (popDialog != null && isShowPermissionDialog) {
			popDialog.dismiss();
			popDialog = null;
			isShowPermissionDialog = false;
			removeDialogID();
		}
	}

	/**
	 * Maps permission types 102 to 105 to title strings; any other value gives null.
	 */
	private String checkTitle(int titleType) {
		String title = null;
		switch (titleType) {
		case 102:
			title = res.getString(R.string.str_permission_authorize_title);
			break;
		case 103:
			title = res.getString(R.string.str_permission_phone_title);
			break;
		case 104:
			title = res.getString(R.string.str_permission_record_title);
			break;
		case 105:
			title = res.getString(R.string.str_permission_camera_title);
			break;
		}
		return title;
	}

	public void requestFoucs() {
		// Passes focus only while a popup is showing.
		if (popDialog != null && popDialog.isShowing()) {
			popDialog.requestFoucs();
		}
	}

	public void showRecorderOperationDialog(String content, final OnDialogListener listener) {
		// Recorder dialogs replace the shared content but are not queued and never call
		// removeDialogID. Here OK closes and calls onOk only when a listener is given.
		if (popDialog == null) {
			popDialog = new AOADialog(mContext, R.style.MyDialog);
		}
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_affirm_operation, null, false);
		setDialogSize(view, DialogType.NET_CHANGE);
		TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
		Button btnOK = (Button) view.findViewById(R.id.btn_ok);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		tvMessage.setText(content);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancel();
				}
				popDialog.dismiss();
			}
		});
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					popDialog.dismiss();
					listener.onOk();
				}
			}
		});

		popDialog.setCanceledOnTouchOutside(false);
		popDialog.setCancelable(false);
		popDialog.show();
	}

	public void showRecorderVersionDialog(int type, String content, final OnDialogListener listener) {
		// type is compared with integer resources: loading types show the text on a transparent
		// window, update and success types show the action panel, and failure types show the
		// message panel. A type matching none shows an empty window.
		if (popDialog == null) {
			popDialog = new AOADialog(mContext, R.style.MyDialog);
		}
		if (popDialog.isShowing()) {
			popDialog.dismiss();
		}
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_down_recorder_version, null);
		ScaleTextView tv_loading = (ScaleTextView) view.findViewById(R.id.tv_loading);
		ScaleRelativeLayout rlyt_window = (ScaleRelativeLayout) view.findViewById(R.id.rlyt_window);
		ScaleLinearLayout lnlyt_failed = (ScaleLinearLayout) view.findViewById(R.id.lnlyt_failed);
		ScaleLinearLayout lnlyt_succeed = (ScaleLinearLayout) view.findViewById(R.id.lnlyt_succeed);
		ScaleTextView tv_failed_message = (ScaleTextView) view.findViewById(R.id.tv_failed_message);
		ScaleTextView tv_succeed_message = (ScaleTextView) view.findViewById(R.id.tv_succeed_message);
		ScaleButton btn_failed = (ScaleButton) view.findViewById(R.id.btn_failed);
		ScaleButton btn_succeed_cancel = (ScaleButton) view.findViewById(R.id.btn_succeed_cancel);
		ScaleButton btn_succeed_ok = (ScaleButton) view.findViewById(R.id.btn_succeed_ok);

		setDialogSize(view, DialogType.NET_CHANGE);
		tv_loading.setVisibility(View.INVISIBLE);
		lnlyt_failed.setVisibility(View.INVISIBLE);
		lnlyt_succeed.setVisibility(View.INVISIBLE);

		if (type == mContext.getResources().getInteger(R.integer.recorder_integer_down_loading) ||
				type == mContext.getResources().getInteger(R.integer.recorder_integer_install_loading)) {
			rlyt_window.setBackground(mContext.getResources().getDrawable(R.drawable.shape_dialog_transparent));
			tv_loading.setVisibility(View.VISIBLE);
			tv_loading.setText(content);
		}

		if (type == mContext.getResources().getInteger(R.integer.recorder_integer_update_version) ||
				type == mContext.getResources().getInteger(R.integer.recorder_integer_down_succeed)) {
			rlyt_window.setBackground(mContext.getResources().getDrawable(R.drawable.shape_dialog_background));
			lnlyt_succeed.setVisibility(View.VISIBLE);
			tv_succeed_message.setText(content);
			if (type == mContext.getResources().getInteger(R.integer.recorder_integer_update_version)) {
				btn_succeed_ok.setText(mContext.getResources().getString(R.string.recorder_dialog_recorder_down));
			} else {
				btn_succeed_ok.setText(mContext.getResources().getString(R.string.recorder_dialog_recorder_install));
			}
		}

		if (type == mContext.getResources().getInteger(R.integer.recorder_integer_down_failed)
			|| type == mContext.getResources().getInteger(R.integer.recorder_integer_install_failed)
			|| type == mContext.getResources().getInteger(R.integer.recorder_integer_install_succeed)) {
			rlyt_window.setBackground(mContext.getResources().getDrawable(R.drawable.shape_dialog_background));
			lnlyt_failed.setVisibility(View.VISIBLE);
			tv_failed_message.setText(content);
		}

		// The failure and cancel buttons close only when a listener is given and never call it.
		btn_failed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					popDialog.dismiss();
				}
			}
		});

		btn_succeed_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					popDialog.dismiss();
				}
			}
		});

		btn_succeed_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onOk();
				}
				popDialog.dismiss();
			}
		});

		popDialog.setCanceledOnTouchOutside(false);
		popDialog.setCancelable(false);
		popDialog.show();
	}

	public void showSDFormatResultDialog(final int type, String content, final OnDialogListener listener) {
		// The confirm button calls onOk only for recorder_sd_format_2, and closes only when a
		// listener is given.
		if (popDialog == null) {
			popDialog = new AOADialog(mContext, R.style.MyDialog);
		}
		if (popDialog.isShowing()) {
			popDialog.dismiss();
		}
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_format_sd_result, null);

		setDialogSize(view, DialogType.NET_CHANGE);
		TextView tv_format_message = (TextView) view.findViewById(R.id.tv_format_message);
		Button btn_sd_format_confirm = (Button) view.findViewById(R.id.btn_sd_format_confirm);
		tv_format_message.setText(content);

		btn_sd_format_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					if (type == mContext.getResources().getInteger(R.integer.recorder_sd_format_2)) {
						listener.onOk();
					}
					popDialog.dismiss();
				}
			}
		});

		popDialog.setCanceledOnTouchOutside(false);
		popDialog.setCancelable(false);
		popDialog.show();
	}

	public void showIpcConnectBreakDialog(final OnDialogListener listener) {
		// Replaces any popup with the break notice; the button calls onOk and then closes.
		if (popDialog == null) {
			popDialog = new AOADialog(mContext, R.style.MyDialog);
		}
		if (popDialog.isShowing()) {
			popDialog.dismiss();
		}
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_ipc_connect_break, null);

		setDialogSize(view, DialogType.NET_CHANGE);
		Button btn_know = (Button) view.findViewById(R.id.btn_know);
		btn_know.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onOk();
				}
				popDialog.dismiss();
			}
		});
		popDialog.setCanceledOnTouchOutside(false);
		popDialog.setCancelable(false);
		popDialog.show();
	}

	public void showRecorderNoConnectCaptureDialog(String content, final OnDialogListener listener) {
		// Cancel counts down 5 s through a Handler.Callback. Worked example: "5" shows, ticks show
		// 4, 3, 2, 1, and the fifth tick calls performClick, which reports onCancel, stops mTimer
		// and closes.
		if (popDialog == null) {
			popDialog = new AOADialog(mContext, R.style.MyDialog);
		}

		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_affirm_operation, null, false);
		setDialogSize(view, DialogType.NET_CHANGE);
		TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
		Button btnOK = (Button) view.findViewById(R.id.btn_ok);
		btnOK.setText(mContext.getResources().getString(R.string.recorder_dialog_recorder_capture_fail_help));
		final Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		mTimeLimit =  5;
		btnCancel.setText(mContext.getResources().
				getString(R.string.recorder_dialog_recorder_capture_fail_cancel, mTimeLimit));
		tvMessage.setText(content);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancel();
				}
				if (mTimer != null) {
					mTimer.removeCallbacksAndMessages(null);
					mTimer = null;
				}
				popDialog.dismiss();
			}
		});
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onOk();
				}
				if (mTimer != null) {
					mTimer.removeCallbacksAndMessages(null);
					mTimer = null;
				}
				popDialog.dismiss();
			}
		});
		if (mTimer != null) {
			mTimer.removeCallbacksAndMessages(null);
		}
		mTimer = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 76768) {
					if (mTimeLimit > 1) {
						mTimeLimit--;
						btnCancel.setText(mContext.getResources().
								getString(R.string.recorder_dialog_recorder_capture_fail_cancel,
										mTimeLimit));
						mTimer.sendEmptyMessageDelayed(76768, 1000);
					} else {
						btnCancel.performClick();
					}
				}
				return true;
			}
		});
		mTimer.sendEmptyMessageDelayed(76768, 1000);
		popDialog.setCanceledOnTouchOutside(false);
		popDialog.setCancelable(false);
		popDialog.show();
	}

	public void showWiFiPasswordModifyDialog(int type, String content, final OnDialogListener listener) {
		// The error line is visible only for recorder_modify_WiFi_1.
		if (popDialog == null) {
			popDialog = new AOADialog(mContext, R.style.MyDialog);
		}
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_wifi_password_result, null);

		setDialogSize(view, DialogType.NET_CHANGE);
		TextView tv_error = (TextView) view.findViewById(R.id.tv_error);
		TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
		Button btn_know = (Button) view.findViewById(R.id.btn_know);
		tv_message.setText(content);

		if (type == mContext.getResources().getInteger(R.integer.recorder_modify_WiFi_1)) {
			tv_error.setVisibility(View.VISIBLE);
		} else {
			tv_error.setVisibility(View.GONE);
		}

		btn_know.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onOk();
				}
				popDialog.dismiss();
			}
		});

		popDialog.setCanceledOnTouchOutside(false);
		popDialog.setCancelable(false);
		popDialog.show();
	}

	public void showRecorderQuitDialog(final OnDialogListener listener) {
		// The countdown length and tick delay come from integer resources. With a limit of N,
		// ticks show N-1 down to 1 and the Nth tick calls onOk and closes; tapping the button does
		// the same at once.
		if (popDialog == null) {
			popDialog = new AOADialog(mContext, R.style.MyDialog);
		}
		if (popDialog.isShowing()) {
			popDialog.dismiss();
		}
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_recorder_quit, null);
		setDialogSize(view, DialogType.NET_CHANGE);
		final Button btn_affirm = (Button) view.findViewById(R.id.btn_affirm);
		if (mTimer != null) {
			mTimer.removeCallbacksAndMessages(null);
		}
		mTimeLimit = mContext.getResources().getInteger(R.integer.recorder_time_limit_5);
		mTimer = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 7001:
					if (mTimeLimit > 1) {
						mTimeLimit--;
						sendEmptyMessageDelayed(7001, mContext.getResources().
								getInteger(R.integer.recorder_handler_delay_millis));
						btn_affirm.setText(String.format(mContext.getResources().
								getString(R.string.recorder_quit_time), mTimeLimit));
					} else {
						mTimeLimit = 0;
						mTimer.removeCallbacksAndMessages(null);
						if (listener != null && popDialog.isShowing()) {
							mTimer.removeCallbacksAndMessages(null);
						}
						if (listener != null) {
							listener.onOk();
						}
						popDialog.dismiss();
					}
					break;
				default:
					break;
				}
			}
		};
		btn_affirm.setText(String.format(mContext.getResources().
				getString(R.string.recorder_quit_time), mTimeLimit));
		if (mTimer != null) {
			mTimer.sendEmptyMessageDelayed(7001, mContext.getResources().
					getInteger(R.integer.recorder_handler_delay_millis));
		}
		btn_affirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onOk();
				}
				if (mTimer != null) {
					mTimer.removeCallbacksAndMessages(null);
					mTimer = null;
				}
				popDialog.dismiss();
			}
		});
		popDialog.setCanceledOnTouchOutside(false);
		popDialog.setCancelable(false);
		popDialog.show();
	}

	public void showVideoDownloadProgressDialog(final int dialogType, String content, final OnDialogListener listener) {
		// If a popup is showing, it is closed, and the interrupt type stops there. The progress
		// type shows the progress panel; the success type counts down on the wait button and calls
		// onCancel when time runs out.
		if (popDialog == null) {
			popDialog = new AOADialog(mContext, R.style.MyDialog);
		}
		if (popDialog.isShowing()) {
			popDialog.dismiss();
			if (dialogType == mContext.getResources().getInteger(R.integer.recorder_download_video_interrupt)) {
				return;
			}
		}
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_recorder_download_video, null);
		setDialogSize(view, DialogType.NET_CHANGE);
		final ScaleLinearLayout lnlyt_progress = (ScaleLinearLayout) view.findViewById(R.id.lnlyt_progress);
		// Stored in fields so downFileListener can update count and progress while this dialog is
		// up.
		tv_recorder_download_count = (TextView) view.findViewById(R.id.tv_recorder_download_count);
		ScaleTextView tv_cancel = (ScaleTextView) view.findViewById(R.id.tv_cancel);
		tv_cancel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_cancel.getPaint().setAntiAlias(true);
		pbar_download_progress = (ProgressBar) view.findViewById(R.id.pbar_download_progress);
		final ScaleRelativeLayout rlyt_stop_down = (ScaleRelativeLayout) view.findViewById(R.id.rlyt_stop_down);
		final ScaleTextView tv_video_message = (ScaleTextView) view.findViewById(R.id.tv_video_message);
		final ScaleButton btn_affirm_stop = (ScaleButton) view.findViewById(R.id.btn_affirm_stop);
		final ScaleButton btn_cancel_stop = (ScaleButton) view.findViewById(R.id.btn_cancel_stop);

		if (dialogType == mContext.getResources().getInteger(R.integer.recorder_download_video_progress)) {
			rlyt_stop_down.setVisibility(View.INVISIBLE);
			lnlyt_progress.setVisibility(View.VISIBLE);
			pbar_download_progress.setProgress(0);
			btn_affirm_stop.setText(mContext.getResources().getString(R.string.doconfirm));
			btn_cancel_stop.setText(mContext.getResources().getString(R.string.cancel));
		} else if (dialogType == mContext.getResources().getInteger(R.integer.recorder_download_video_succeed)) {
			mTimeLimit = mContext.getResources().getInteger(R.integer.recorder_time_limit_5);
			rlyt_stop_down.setVisibility(View.VISIBLE);
			lnlyt_progress.setVisibility(View.INVISIBLE);
			tv_video_message.setText(content);
			btn_affirm_stop.setText(mContext.getResources().getString(R.string.recorder_download_succeed_see));
			btn_cancel_stop.setText(mContext.getResources().getString(R.string.recorder_download_succeed_wait));
			if (mTimer != null) {
				mTimer.removeCallbacksAndMessages(null);
			}
			mTimer = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 7000:
						if (mTimeLimit > 1) {
							mTimeLimit--;
							btn_cancel_stop.setText(String.format(mContext.getResources().
									getString(R.string.recorder_download_succeed_wait), mTimeLimit));
							sendEmptyMessageDelayed(7000, mContext.getResources().
									getInteger(R.integer.recorder_handler_delay_millis));
						} else {
							mTimeLimit = 0;
							mTimer.removeCallbacksAndMessages(null);
							if (listener != null) {
								listener.onCancel();
							}
							popDialog.dismiss();
						}
						break;
					default:
						break;
					}
				}
			};
			btn_cancel_stop.setText(String.format(mContext.getResources().
					getString(R.string.recorder_download_succeed_wait), mTimeLimit));
			if (mTimer != null) {
				mTimer.sendEmptyMessageDelayed(7000, mContext.getResources().
						getInteger(R.integer.recorder_handler_delay_millis));
			}
		}

		// The cancel link swaps to the stop confirmation panel without closing.
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rlyt_stop_down.setVisibility(View.VISIBLE);
				lnlyt_progress.setVisibility(View.INVISIBLE);
				tv_video_message.setText(mContext.getResources().getString(R.string.recorder_stop_download_video));
				btn_affirm_stop.setText(mContext.getResources().getString(R.string.recorder_video_stop));
				btn_cancel_stop.setText(mContext.getResources().getString(R.string.recorder_video_cancel));
			}
		});

		btn_cancel_stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// In progress mode this button returns to the progress panel; in success mode it
				// calls onCancel, stops the countdown and closes.
				if (dialogType == mContext.getResources().getInteger(R.integer.recorder_download_video_progress)) {
					rlyt_stop_down.setVisibility(View.INVISIBLE);
					lnlyt_progress.setVisibility(View.VISIBLE);
				} else if (dialogType == mContext.getResources().getInteger(R.integer.recorder_download_video_succeed)) {
					if (listener != null) {
						listener.onCancel();
					}
					if (mTimer != null) {
						mTimer.removeCallbacksAndMessages(null);
						mTimer = null;
					}
					popDialog.dismiss();
				}
			}
		});

		btn_affirm_stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onOk();
				}
				if (mTimer != null) {
					mTimer.removeCallbacksAndMessages(null);
					mTimer = null;
				}
				popDialog.dismiss();
			}
		});

		popDialog.setCanceledOnTouchOutside(false);
		popDialog.setCancelable(false);
		popDialog.show();
	}
}
