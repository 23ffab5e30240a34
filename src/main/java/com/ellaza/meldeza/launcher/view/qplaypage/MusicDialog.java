/*
 * Shows a right-aligned dialog in one of two modes chosen by type. With type 1 it is a chooser
 * with entries for local, QQ and XiMa music, and an animated marker on the source recorded in
 * MusicConfigs.recordMusicPlay. With any other type it is a paged track list for the source given
 * by listviewType (1 local, 2 QQ, 3 XiMa). carGoLimit splits that source's tracks into page maps,
 * opens the page holding the play index and binds an adapter; upPage, nextPage, onReceiveData and
 * the refresh methods then move between or rebuild those pages through the same shared counters.
 * Row taps send an absolute track index to the owning page, and back dismisses the dialog and
 * stops every marker or row animation.
 */
package com.ellaza.meldeza.launcher.view.qplaypage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fgfda.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.widget.MListViewAdapter;
import com.ellaza.scale.ScaleImageView;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.MainApplication;
import com.ellaza.meldeza.launcher.manager.LocalMusicPlayer;
import com.ellaza.meldeza.launcher.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.manager.XiMaPlayer;
import com.ellaza.meldeza.launcher.util.CommonUtil;
import com.ellaza.meldeza.launcher.widget.AOADialog;
import com.tencent.qplayauto.device.QPlayAutoArguments;
import com.tencent.qplayauto.device.QPlayAutoJNI;
import com.tencent.qplayauto.device.QPlayAutoSongListItem;
import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.local.AudioTrackBase;
import com.meldeza.welink.music.local.bean.MusicInfo;
import com.meldeza.welink.music.xima.bean.XiMaMusicInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own listener for button clicks, row taps and the list's load-more callback, so every
 * handler reads and writes the same paging fields.
 */
public class MusicDialog extends AOADialog implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener,
		RefreshListView.OnRefreshListener {
	/**
	 * Fixed page size used only by the XiMa look-ahead in nextPage. The page maps use
	 * prePageNumber instead, which differs whenever sliding is allowed.
	 */
	private static final int PRE_PAGE_COUNT = 5;
	private ImageView qqmusic, localmusic, ximamusic;
	private ImageView yiyuan_close;
	private ImageView musci_listiew_close;
	private TextView bendi_yuanshen_back;
	private MyAdapter adapter;
	private MyQQAdapter qqadapter;
	private MyXiMaAdapter myXiMaAdapter;
	private View yinYuanView;
	private Context mContext;
	private View QQview;
	private RefreshListView musicListView;
	private Window dialogWindow;
	private ScaleImageView ivNextPage, ivUpPage;
	private TextView tv_search_result_page;
	private List<MusicInfo> list;
	private List<QPlayAutoSongListItem> qqlist = new ArrayList<QPlayAutoSongListItem>();
	private AnimationDrawable anim;
	private View right_layout;
	private ActivityInterface mAif;
	private MainActivity mActivity;
	private QPlayAutoArguments.ResponsePlayList playList = null;
	/**
	 * Page number (counted from 1) mapped to the local tracks on that page; spliteLocalMusicPage
	 * clears and refills it.
	 */
	private HashMap<Integer, List<MusicInfo>> localMusicMap = new HashMap<Integer, List<MusicInfo>>();
	private int totalPageNumber;
	private int type;
	/**
	 * Page size shared by all three sources. Each splite method rewrites it: 5 when limited, or
	 * the whole list length when canSliding is set. The page and row arithmetic in the adapters,
	 * goIndex, onItemClick and onReceiveData reads whatever value the last split left.
	 */
	private int prePageNumber = 5;
	private int currentPageNumer = 1;
	private int listviewType;
	/**
	 * Absolute index of the highlighted track in each source's full list. A value of -1 means
	 * none, and the page formula turns it into page 0.
	 */
	private int index = -1, qqindex = -1, ximaIndx = -1;
	private AnimationDrawable oneanim, twoanim, thressanim, qqanim, xmanim;
	private ImageView music_img_one, music_img_two, music_background_one,
			music_background_two, music_img_thress, music_background_thress;
	private RelativeLayout rl_qq_music;

	/**
	 * When true the whole list forms one scrolling page and the paging buttons are hidden;
	 * carGoLimit sets it again from the limit flag.
	 */
	private boolean canSliding = !Configs.IS_LIMIT;

	private HashMap<Integer, List<QPlayAutoSongListItem>> qqMusicMap = new HashMap<Integer, List<QPlayAutoSongListItem>>();
	private int qqTotalPageNumber;
	private int qqcurrentPageNumer = 1;

	private HashMap<Integer, List<XiMaMusicInfo>> xiMaMusicMap = new HashMap<Integer, List<XiMaMusicInfo>>();
	private List<XiMaMusicInfo> xiMaMusicList;
	private int xiMaCurrentPageNumber = 1;
	private int xiMaTotalPagerNumber;

	/**
	 * aif must be the MainActivity, because it is cast to that class. list is cast to a QQ
	 * playlist response and may be null, which onLoadingMore treats as nothing more to load.
	 */
	public MusicDialog(Context context, int type, ActivityInterface aif,
			int listviewType, int localindex, Object list) {
		super(context, R.style.MyDialog);
		mContext = context;
		this.type = type;
		this.mAif = aif;
		mActivity = (MainActivity) aif;
		this.listviewType = listviewType;

		index = localindex;

		// Turns the zero-based index into a one-based page of prePageNumber tracks, which is 5 at
		// this point. Index 7 gives 8 % 5 = 3, so page 8 / 5 + 1 = 2. Index 4 gives 5 / 5 = page
		// 1. Index -1 gives page 0, which is corrected to 1 below.
		currentPageNumer = (localindex + 1) % prePageNumber == 0 ? (localindex + 1)
				/ prePageNumber
				: (localindex + 1) / prePageNumber + 1;
		if (currentPageNumer == 0) {
			currentPageNumer = 1;
		}
		playList = (QPlayAutoArguments.ResponsePlayList) list;
		// Only inflates the layout. initView has to run after the constructor, because it looks up
		// children of the view inflated here.
		loadLayout();

	}

	/**
	 * Binds the views of the layout that loadLayout inflated for this type and routes their clicks
	 * to onClick.
	 */
	public void initView() {
		if (type == 1) {
			localmusic = (ImageView) yinYuanView.findViewById(R.id.localmusic);

			music_img_two = (ImageView) yinYuanView
					.findViewById(R.id.music_img_two);
			music_background_two = (ImageView) yinYuanView
					.findViewById(R.id.music_background_two);

			music_img_one = (ImageView) yinYuanView
					.findViewById(R.id.music_img_one);
			music_background_one = (ImageView) yinYuanView
					.findViewById(R.id.music_background_one);

			music_img_thress = (ImageView) yinYuanView
					.findViewById(R.id.xmmusic_img);
			music_background_thress = (ImageView) yinYuanView
					.findViewById(R.id.xmmusic_background);

			yiyuan_close = (ImageView) yinYuanView
					.findViewById(R.id.yiyuan_close);
			ximamusic = (ImageView) yinYuanView.findViewById(R.id.ximamusic);
			rl_qq_music = (RelativeLayout) yinYuanView
					.findViewById(R.id.rl_qq_music);
			yiyuan_close.setOnClickListener(this);
			ximamusic.setOnClickListener(this);
			localmusic.setOnClickListener(this);
			qqmusic = (ImageView) yinYuanView.findViewById(R.id.qqmusic);
			qqmusic.setOnClickListener(this);
			// The QQ entry is hidden only when the QQ Music package is not installed and the limit
			// flag is set; in every other case it stays visible.
			PackageInfo packageInfo = CommonUtil.isAppInstalled(mContext,
					"com.tencent.qqmusic");
			if (packageInfo == null && Configs.IS_LIMIT) {
				rl_qq_music.setVisibility(View.GONE);
			} else {
				rl_qq_music.setVisibility(View.VISIBLE);
			}
			setYinYuanBackground();
		} else {
			musicListView = (RefreshListView) QQview
					.findViewById(R.id.music_listview);
			bendi_yuanshen_back = (TextView) QQview
					.findViewById(R.id.bendi_yuanshen_back);
			setNameWithType(bendi_yuanshen_back);
			musci_listiew_close = (ImageView) QQview
					.findViewById(R.id.musci_listiew_close);
			musci_listiew_close.setOnClickListener(this);
			bendi_yuanshen_back.setOnClickListener(this);
			musicListView.setOnItemClickListener(this);
			musicListView.setOnRefreshListener(this);
			musicListView.setCanScroll(true);
			// Pull-to-load is enabled here only when not limited; carGoLimit sets it again from
			// whatever flag it is given.
			if (!Configs.IS_LIMIT) {
				musicListView.setCanOnScrollListener(true);
			}
			right_layout = QQview.findViewById(R.id.right_layout);
			ivNextPage = (ScaleImageView) QQview
					.findViewById(R.id.iv_next_page);
			ivUpPage = (ScaleImageView) QQview.findViewById(R.id.iv_up_page);

			tv_search_result_page = (TextView) QQview
					.findViewById(R.id.tv_search_result_page);
			tv_search_result_page.setVisibility(View.INVISIBLE);
			ivNextPage.setOnClickListener(this);
			ivUpPage.setOnClickListener(this);
		}
	}

	private void setNameWithType(TextView typeTitle) {
		switch (listviewType) {
		case 1:
			typeTitle.setText(R.string.local_music);
			break;
		case 2:
			typeTitle.setText(R.string.qqMusic_Name);
			break;
		case 3:
			typeTitle.setText(R.string.xima_name);
			break;
		default:
			break;
		}
	}

	private void loadLayout() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		if (type == 1) {
			yinYuanView = inflater.inflate(
					R.layout.layout_local_music_yinyuanselcet, null);
		} else {
			QQview = inflater
					.inflate(R.layout.layout_local_music_listview, null);
		}

	}

	/**
	 * Sizes the dialog to its content, pins it to the right, and lets a touch outside or the back
	 * key cancel it, then shows it.
	 */
	public void setWindowLayout() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.RIGHT;
		setLayoutParams(params);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		show();
	}

	public View getView() {
		return type == 1 ? yinYuanView : QQview;
	}

	/**
	 * Shows exactly one marker pair for the recorded source: value 1 selects the second pair, 0 or
	 * 2 the first, and 3 the third. Any other value leaves visibility untouched. Each case stops
	 * the other pairs' animations and starts its own only while that player reports playing; for
	 * value 1 that means getPlayState() returning 3.
	 */
	private void setYinYuanBackground() {

		if (MusicConfigs.recordMusicPlay == 1) {
			if (oneanim != null && oneanim.isRunning()) {
				oneanim.stop();
			}
			if (mActivity.getPlayState() == 3) {
				music_img_two.setBackgroundResource(R.drawable.anim_local_music);
				twoanim = (AnimationDrawable) music_img_two.getBackground();
				twoanim.start();
			}
			music_img_two.setVisibility(View.VISIBLE);
			music_background_two.setVisibility(View.VISIBLE);
			music_img_one.setVisibility(View.GONE);
			music_background_one.setVisibility(View.GONE);

			music_img_thress.setVisibility(View.GONE);
			music_background_thress.setVisibility(View.GONE);

		} else if (MusicConfigs.recordMusicPlay == 2
				|| MusicConfigs.recordMusicPlay == 0) {

			if (twoanim != null && twoanim.isRunning()) {
				twoanim.stop();
			}
			if (LocalMusicPlayer.getInstance(mContext).isPlaying()) {
				music_img_one.setBackgroundResource(R.drawable.anim_local_music);
				oneanim = (AnimationDrawable) music_img_one.getBackground();
				oneanim.start();
			}
			music_img_one.setVisibility(View.VISIBLE);
			music_background_one.setVisibility(View.VISIBLE);

			music_img_thress.setVisibility(View.GONE);
			music_background_thress.setVisibility(View.GONE);

			music_img_two.setVisibility(View.GONE);
			music_background_two.setVisibility(View.GONE);

		} else if (MusicConfigs.recordMusicPlay == 3) {
			if (oneanim != null && oneanim.isRunning()) {
				oneanim.stop();
			}
			if (twoanim != null && twoanim.isRunning()) {
				twoanim.stop();
			}
			if (XiMaPlayer.getInstance(mContext).isPlaying()) {
				music_img_thress
						.setBackgroundResource(R.drawable.anim_local_music);
				thressanim = (AnimationDrawable) music_img_thress
						.getBackground();
				thressanim.start();
			} else {
				if (thressanim != null && thressanim.isRunning()) {
					thressanim.stop();
				}
			}
			music_img_thress.setVisibility(View.VISIBLE);
			music_background_thress.setVisibility(View.VISIBLE);
			music_img_two.setVisibility(View.GONE);
			music_background_two.setVisibility(View.GONE);
			music_img_one.setVisibility(View.GONE);
			music_background_one.setVisibility(View.GONE);

		}
	}

	@Override
	public void onClick(View view) {
		// Source entries open the matching page (10017 local, 10018 XiMa with tag 3, 10016 QQ) and
		// dismiss the dialog. The module-open event is skipped when recordMusicPlay already holds
		// 2 for local or 1 for QQ, and XiMa logs none.
		switch (view.getId()) {
		case R.id.iv_up_page:
			upPage();
			break;
		case R.id.iv_next_page:
			nextPage();
			break;
		case R.id.musci_listiew_close:
		case R.id.yiyuan_close:
			// Both close buttons go through back rather than dismiss alone, so running animations
			// are also stopped.
			back();
			break;
		case R.id.localmusic:

			mAif.showPage(5, 10017, null, true, null, null);
			dismiss();
			if (MusicConfigs.recordMusicPlay != 2) {
				StatisticsManager.onEvent_ModuleOpen(mContext, "Local_Music");
			}
			break;
		case R.id.ximamusic:

			FilterObj filterObj = new FilterObj();
			filterObj.setTag(3);
			mAif.showPage(5, 10018, filterObj, true, null, null);
			dismiss();
			break;
		case R.id.qqmusic:
			mAif.showPage(5, 10016, null, true, null, null);
			dismiss();
			if (MusicConfigs.recordMusicPlay != 1) {

				StatisticsManager.onEvent_ModuleOpen(mContext, "QQ_Music");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Moves back one page for the active source and stays put on page 1. The matching update
	 * method then redraws the rows, the counter and the button states.
	 */
	private void upPage() {
		if (listviewType == 1) {
			if (currentPageNumer - 1 != 0) {
				currentPageNumer--;
				updataLoaclMusic();
			}
		} else if (listviewType == 2) {
			if (qqcurrentPageNumer - 1 != 0) {
				qqcurrentPageNumer--;
				updateQQMusic();
			}

		} else if (listviewType == 3) {
			if (xiMaCurrentPageNumber - 1 != 0) {
				xiMaCurrentPageNumber--;
				updateXiMaMusic();
			}
		}
	}

	/**
	 * Advances one page only when one exists. For XiMa it may fetch more tracks instead of moving.
	 */
	private void nextPage() {

		if (listviewType == 1) {
			if (currentPageNumer + 1 <= totalPageNumber) {
				currentPageNumer++;
				updataLoaclMusic();
			}
		} else if (listviewType == 2) {
			if (qqcurrentPageNumer + 1 <= qqTotalPageNumber) {
				qqcurrentPageNumer++;
				updateQQMusic();
			}
		} else if (listviewType == 3) {
			// Looks ahead with the fixed size of 5. When the next page would end past row 30,
			// short of the player's remote total, and beyond the tracks already loaded, it
			// requests the next remote page and does not move. For example, on page 6 the
			// look-ahead is 7 * 5 = 35; with 100 tracks in total and 30 loaded, currentPage + 1 is
			// requested.
			int showItemCount = (xiMaCurrentPageNumber + 1) * PRE_PAGE_COUNT;
			XiMaPlayer xiMaPlayer = XiMaPlayer.getInstance(mContext);
			int totalNumber = xiMaPlayer.getTotalNumber();
			List<XiMaMusicInfo> musicList = xiMaPlayer.getMusicList();

			if (showItemCount > 30 && showItemCount < totalNumber
					&& showItemCount > musicList.size()) {
				MusicConfigs.currentPage++;
				mAif.sendToPage(10018, 54, MusicConfigs.currentPage);
			} else {
				if (xiMaCurrentPageNumber + 1 <= xiMaTotalPagerNumber) {
					xiMaCurrentPageNumber++;
					updateXiMaMusic();
				}
			}

		}
	}

	/**
	 * Reloads the full local list from AudioTrackBase and regroups it into pages, which also
	 * resets prePageNumber.
	 */
	private void setLocalListInfor() {

		list = AudioTrackBase.instance(mContext).getList();
		spliteLocalMusicPage(list);

	}

	/**
	 * The argument must be a List of QPlayAutoSongListItem. Its items are copied into the dialog's
	 * own qqlist, so later adds to or removals from the source list do not change the pages. The
	 * copy is then split.
	 */
	private void setQQListInfor(Object object) {

		if (qqlist != null) {
			qqlist.clear();
		}
		List<QPlayAutoSongListItem> list = (List<QPlayAutoSongListItem>) object;
		if (list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				qqlist.add(list.get(i));
			}
		}

		spliteQQMusicPage(qqlist);
	}

	/**
	 * Groups tracks into pages keyed from 1. With sliding on, the page size is the whole count (1
	 * for an empty list), so everything lands on page 1; otherwise the size is 5. For 12 tracks at
	 * size 5, 12 % 5 = 2, giving 3 pages that hold 5, 5 and 2 tracks. An empty list yields 0 pages
	 * and an empty map, so updateQQMusic then finds no page and changes nothing.
	 */
	private void spliteQQMusicPage(List<QPlayAutoSongListItem> datas) {
		if (qqMusicMap != null) {
			qqMusicMap.clear();
		}
		int count = datas.size();

		if (canSliding) {
			prePageNumber = count == 0 ? 1 : count;
		} else {
			prePageNumber = 5;
		}

		// 计算共有多少页
		if (count % prePageNumber == 0) {
			// 属于完整页
			qqTotalPageNumber = count / prePageNumber;
		} else {
			// 属于不完整页
			qqTotalPageNumber = count / prePageNumber + 1;
		}
		int page = 1;
		// The first item of a page creates that page's list. Items are appended until the list
		// reaches the page size, and the next item then opens page + 1.
		for (int i = 0; i < count; i++) {
			QPlayAutoSongListItem data = datas.get(i);
			if (qqMusicMap.get(page) == null) {
				List<QPlayAutoSongListItem> list = new ArrayList<QPlayAutoSongListItem>();
				list.add(data);
				qqMusicMap.put(page, list);
			} else if (qqMusicMap.get(page).size() < prePageNumber) {
				qqMusicMap.get(page).add(data);
			} else if (qqMusicMap.get(page).size() == prePageNumber) {
				page++;
				List<QPlayAutoSongListItem> list = new ArrayList<QPlayAutoSongListItem>();
				list.add(data);
				qqMusicMap.put(page, list);
			}
		}

	}

	/**
	 * Same grouping as spliteQQMusicPage, filling localMusicMap and totalPageNumber for local
	 * tracks.
	 */
	private void spliteLocalMusicPage(List<MusicInfo> datas) {
		if (localMusicMap != null) {
			localMusicMap.clear();
		}
		int count = datas.size();

		if (canSliding) {
			prePageNumber = count == 0 ? 1 : count;
		} else {
			prePageNumber = 5;
		}

		// 计算共有多少页
		if (count % prePageNumber == 0) {
			// 属于完整页
			totalPageNumber = count / prePageNumber;
		} else {
			// 属于不完整页
			totalPageNumber = count / prePageNumber + 1;
		}
		int page = 1;
		for (int i = 0; i < count; i++) {
			MusicInfo data = datas.get(i);
			if (localMusicMap.get(page) == null) {
				List<MusicInfo> list = new ArrayList<MusicInfo>();
				list.add(data);
				localMusicMap.put(page, list);
			} else if (localMusicMap.get(page).size() < prePageNumber) {
				localMusicMap.get(page).add(data);
			} else if (localMusicMap.get(page).size() == prePageNumber) {
				page++;
				List<MusicInfo> list = new ArrayList<MusicInfo>();
				list.add(data);
				localMusicMap.put(page, list);
			}
		}

	}

	/**
	 * Same grouping as spliteQQMusicPage, filling xiMaMusicMap and xiMaTotalPagerNumber for XiMa
	 * tracks.
	 */
	private void spliteXiMaMusicPage(List<XiMaMusicInfo> datas) {
		if (xiMaMusicMap != null) {
			xiMaMusicMap.clear();
		}
		int count = datas.size();

		if (canSliding) {
			prePageNumber = count == 0 ? 1 : count;
		} else {
			prePageNumber = 5;
		}

		// 计算共有多少页
		if (count % prePageNumber == 0) {
			// 属于完整页
			xiMaTotalPagerNumber = count / prePageNumber;
		} else {
			// 属于不完整页
			xiMaTotalPagerNumber = count / prePageNumber + 1;
		}
		int page = 1;
		for (int i = 0; i < count; i++) {
			XiMaMusicInfo data = datas.get(i);
			if (xiMaMusicMap.get(page) == null) {
				List<XiMaMusicInfo> list = new ArrayList<XiMaMusicInfo>();
				list.add(data);
				xiMaMusicMap.put(page, list);
			} else if (xiMaMusicMap.get(page).size() < prePageNumber) {
				xiMaMusicMap.get(page).add(data);
			} else if (xiMaMusicMap.get(page).size() == prePageNumber) {
				page++;
				List<XiMaMusicInfo> list = new ArrayList<XiMaMusicInfo>();
				list.add(data);
				xiMaMusicMap.put(page, list);
			}
		}

	}

	/**
	 * Enables Up except on page 1 and Next except on the last page. When there is a single page,
	 * both buttons are disabled and the method returns early.
	 */
	public void setNextUpEnable() {
		if (listviewType == 1) {
			if (totalPageNumber == 1) {
				ivUpPage.setEnabled(false);
				ivNextPage.setEnabled(false);
				return;
			}
			if (currentPageNumer == 1) {
				ivUpPage.setEnabled(false);
				ivNextPage.setEnabled(true);
			} else if (currentPageNumer == totalPageNumber) {
				ivNextPage.setEnabled(false);
				ivUpPage.setEnabled(true);

			} else {
				ivUpPage.setEnabled(true);
				ivNextPage.setEnabled(true);
			}
		} else if (listviewType == 2) {
			if (qqTotalPageNumber == 1) {
				ivUpPage.setEnabled(false);
				ivNextPage.setEnabled(false);
				return;
			}
			if (qqcurrentPageNumer == 1) {
				ivUpPage.setEnabled(false);
				ivNextPage.setEnabled(true);
			} else if (qqcurrentPageNumer == qqTotalPageNumber) {
				ivNextPage.setEnabled(false);
				ivUpPage.setEnabled(true);

			} else {
				ivUpPage.setEnabled(true);
				ivNextPage.setEnabled(true);
			}

		} else if (listviewType == 3) {
			// On the last loaded XiMa page, Next stays enabled while the player reports more
			// tracks in total than its list holds, so nextPage can fetch the rest.
			XiMaPlayer xiMaPlayer = XiMaPlayer.getInstance(mContext);
			if (xiMaTotalPagerNumber == 1) {
				ivUpPage.setEnabled(false);
				ivNextPage.setEnabled(false);
				return;
			}
			if (xiMaCurrentPageNumber == 1) {
				ivUpPage.setEnabled(false);
				ivNextPage.setEnabled(true);
			} else if (xiMaCurrentPageNumber == xiMaTotalPagerNumber
					&& xiMaPlayer.getTotalNumber() == xiMaPlayer.getMusicList()
							.size()) {
				ivNextPage.setEnabled(false);
				ivUpPage.setEnabled(true);
			} else {
				ivUpPage.setEnabled(true);
				ivNextPage.setEnabled(true);
			}

		}

	}

	/**
	 * Selects a row within the current page, at the index modulo the page size; index 7 with 5 per
	 * page selects row 2. When sliding, the page size is the list length, so the index itself is
	 * selected.
	 */
	private void goIndex(int index) {
		if (musicListView != null) {
			musicListView.setSelection(index % prePageNumber);
		}
	}

	/**
	 * Starts or stops the highlighted row's animation: message 1 for local rows, 2 for QQ rows, 3
	 * for XiMa rows. getView posts these messages 10 ms after it stores anim, qqanim or xmanim,
	 * and each case checks the matching player's state when the message is delivered.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (LocalMusicPlayer.getInstance(mContext).isPlaying()) {
					anim.start();
				} else {
					if (anim != null && anim.isRunning()) {
						anim.stop();
					}
				}
				break;
			case 2:
				if (mActivity.getPlayState() == 3) {
					qqanim.start();
				} else {
					qqanim.stop();
				}
				break;
			case 3:
				if (XiMaPlayer.getInstance(mContext).isPlaying()) {
					xmanim.start();
				} else {
					xmanim.stop();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * A local row counts as an invalid file when its position is a key in the application's map
	 * whose value equals that position. In that case, if the list has more than one track and not
	 * all local tracks are flagged deleted, an alert is shown and the player skips to the next
	 * track. If all are flagged deleted, only an alert is shown. Every other tap sends the row's
	 * absolute index, and every tap ends in back.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HashMap<Integer, Integer> hashMap = MainApplication.getInstance()
				.getHashmp();
		if (listviewType == 1 && hashMap != null && hashMap.size() > 0
				&& hashMap.get(position) != null
				&& position == hashMap.get(position)) {

			if (list != null && list.size() != 1
					&& !MainApplication.isDelectLocalMusicAll) {
				mAif.showAlert("音乐文件无效，已切换到下一首");
				AudioTrackBase.instance(mContext).next(position, false);
			} else if (MainApplication.isDelectLocalMusicAll) {
				mAif.showAlert("本地音乐文件无效");
			}
		} else {

			if (listviewType == 1) {
				// The absolute index is (page - 1) * page size + row; page 2, row 3 with 5 per
				// page gives 8.
				sendDataToPage((currentPageNumer - 1) * prePageNumber + position);
			} else if (listviewType == 2) {
				sendDataToPage((qqcurrentPageNumer - 1) * prePageNumber
						+ position);
			} else if (listviewType == 3) {
				sendDataToPage((xiMaCurrentPageNumber - 1) * prePageNumber
						+ position);
			}

		}
		back();
	}

	/**
	 * Sends command 38, with the index wrapped in a FilterObj, to the same page id that onClick
	 * opens for that source.
	 */
	private void sendDataToPage(int index) {
		if (listviewType == 1) {
			mActivity.sendToPage(10017, 38, new FilterObj(index));
		} else if (listviewType == 2) {
			mActivity.sendToPage(10016, 38, new FilterObj(index));
		} else if (listviewType == 3) {
			mActivity.sendToPage(10018, 38, new FilterObj(index));
		}
	}

	/**
	 * Renders one page of local tracks; setData swaps in another page and redraws.
	 */
	public class MyAdapter extends MListViewAdapter {

		private List<MusicInfo> list;

		public MyAdapter(List<MusicInfo> list) {
			this.list = list;
		}

		class ViewHolder {
			TextView singer, song, duration;
			ImageView musiclist_img;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder h;
			// Recycled rows keep their holder in the view tag, so the findViewById lookups run
			// once for each newly created row.
			if (view == null) {
				h = new ViewHolder();
				view = View.inflate(mContext.getApplicationContext(),
						R.layout.item_music_listview, null);
				h.musiclist_img = (ImageView) view
						.findViewById(R.id.musiclist_img);
				h.singer = (TextView) view
						.findViewById(R.id.item_mymusic_singer);
				h.song = (TextView) view.findViewById(R.id.item_mymusic_song);
				h.duration = (TextView) view
						.findViewById(R.id.item_mymusic_duration);
				view.setTag(h);
			} else {
				h = (ViewHolder) view.getTag();
			}
			// A null artist, or one containing the text <unknown>, shows the fixed unknown label.
			if (list.get(i).getArtist() != null
					&& !list.get(i).getArtist().contains("<unknown>")) {
				h.singer.setText(list.get(i).getArtist());
			} else {
				h.singer.setText("未知");
			}

			if (list.get(i).getTitle() == null) {
				h.song.setText("未知");
			} else {
				h.song.setText(list.get(i).getSong());
			}

			// The local duration is passed as stored, whereas the QQ and XiMa adapters multiply
			// theirs by 1000 before formatting.
			h.duration.setText(CommonUtil.formatTime(list.get(i).getDuration()));

			// A row is highlighted when its absolute position equals index, and its background
			// animation is kept in anim for the handler and for back. Every other row gets the
			// static icon and plain colours, which also clears the highlight on a recycled row.
			if (index == (currentPageNumer - 1) * prePageNumber + i) {
				h.singer.setTextColor(mContext.getResources().getColor(
						R.color.music_red));
				h.song.setTextColor(mContext.getResources().getColor(
						R.color.red));
				h.duration.setTextColor(mContext.getResources().getColor(
						R.color.red));
				h.musiclist_img.setBackgroundResource(R.drawable.anim_local_music);
				anim = (AnimationDrawable) h.musiclist_img.getBackground();
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				mHandler.sendMessageDelayed(msg, 10);
			} else {
				h.musiclist_img
						.setBackgroundResource(R.drawable.qplay_qqmusic_ic_list);
				h.singer.setTextColor(mContext.getResources().getColor(
						R.color.music_gray));
				h.song.setTextColor(mContext.getResources().getColor(
						R.color.white));
				h.duration.setTextColor(mContext.getResources().getColor(
						R.color.music_gray));

			}

			return view;
		}

		public void setData(List<MusicInfo> musicInfos) {
			this.list = musicInfos;
			notifyDataSetChanged();
		}
	}

	/**
	 * Shows page currentPageNumer from localMusicMap. If that page does not exist, as with an
	 * empty list or page 0, nothing changes. The first call creates and attaches the adapter;
	 * later calls swap its data. Only list mode has the counter view this method writes to.
	 */
	public void updataLoaclMusic() {
		List<MusicInfo> musicInfos = localMusicMap.get(currentPageNumer);
		if (musicInfos != null) {
			for (MusicInfo musicInfo : musicInfos) {
				LogManager.d("musicdalog", musicInfo.toString());
			}
			setNextUpEnable();
			tv_search_result_page.setText(currentPageNumer + "/"
					+ totalPageNumber);
			if (musicListView != null) {
				if (adapter == null) {
					adapter = new MyAdapter(musicInfos);
					musicListView.setAdapter(adapter);
				} else {
					adapter.setData(musicInfos);
				}
			}
		}

	}

	/**
	 * QQ counterpart of updataLoaclMusic, reading qqMusicMap at qqcurrentPageNumer.
	 */
	public void updateQQMusic() {
		List<QPlayAutoSongListItem> qPlayAutoSongListItems = qqMusicMap
				.get(qqcurrentPageNumer);
		if (qPlayAutoSongListItems != null) {
			setNextUpEnable();
			tv_search_result_page.setText(qqcurrentPageNumer + "/"
					+ qqTotalPageNumber);
			if (musicListView != null) {
				if (qqadapter == null) {
					qqadapter = new MyQQAdapter(qPlayAutoSongListItems);
					musicListView.setAdapter(qqadapter);
				} else {
					qqadapter.setData(qPlayAutoSongListItems);
				}
			}
		}

	}

	/**
	 * Also requires xiMaMusicList, which only carGoLimit sets (for type 3); until then the page is
	 * ignored. The adapter gets its list through setListData before it is attached, because its
	 * getCount reads that list.
	 */
	public void updateXiMaMusic() {
		List<XiMaMusicInfo> xiMaMusicInfos = xiMaMusicMap
				.get(xiMaCurrentPageNumber);
		if (xiMaMusicInfos != null) {
			setNextUpEnable();
			tv_search_result_page.setText(xiMaCurrentPageNumber + "/"
					+ xiMaTotalPagerNumber);
			if (xiMaMusicList != null) {
				if (myXiMaAdapter == null) {
					myXiMaAdapter = new MyXiMaAdapter();
					myXiMaAdapter.setListData(xiMaMusicInfos);
					musicListView.setAdapter(myXiMaAdapter);
				} else {
					myXiMaAdapter.setListData(xiMaMusicInfos);
					myXiMaAdapter.notifyDataSetChanged();
				}
			}
		}

	}

	/**
	 * Renders one page of QQ playlist items, using the same row layout and highlight rules as
	 * MyAdapter.
	 */
	public class MyQQAdapter extends MListViewAdapter {

		private List<QPlayAutoSongListItem> qqlist;

		public MyQQAdapter(List<QPlayAutoSongListItem> list) {
			this.qqlist = list;
		}

		class ViewHolder {
			TextView singer, song, duration;
			ImageView musiclist_img;
		}

		@Override
		public int getCount() {
			return qqlist.size();
		}

		@Override
		public Object getItem(int i) {
			return qqlist.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder h;
			if (view == null) {
				h = new ViewHolder();
				view = View.inflate(mContext.getApplicationContext(),
						R.layout.item_music_listview, null);
				h.musiclist_img = (ImageView) view
						.findViewById(R.id.musiclist_img);
				h.singer = (TextView) view
						.findViewById(R.id.item_mymusic_singer);
				h.song = (TextView) view.findViewById(R.id.item_mymusic_song);
				h.duration = (TextView) view
						.findViewById(R.id.item_mymusic_duration);
				view.setTag(h);
			} else {
				h = (ViewHolder) view.getTag();
			}
			if (qqlist.get(i).Artist == null) {
				h.singer.setText("未知");
			} else {
				h.singer.setText(qqlist.get(i).Artist);
			}

			if (qqlist.get(i).Name == null) {
				h.song.setText("未知");
			} else {
				h.song.setText(qqlist.get(i).Name);
			}

			h.duration.setText(CommonUtil.formatTime(qqlist.get(i).Duration
					* 1000));

			// The highlight follows the shared MusicConfigs.playIndex rather than qqindex, so it
			// moves as soon as that value changes and the rows redraw.
			if (MusicConfigs.playIndex == (qqcurrentPageNumer - 1)
					* prePageNumber + i) {
				h.singer.setTextColor(mContext.getResources().getColor(
						R.color.music_red));
				h.song.setTextColor(mContext.getResources().getColor(
						R.color.red));
				h.duration.setTextColor(mContext.getResources().getColor(
						R.color.red));
				h.musiclist_img.setBackgroundResource(R.drawable.anim_local_music);
				qqanim = (AnimationDrawable) h.musiclist_img.getBackground();

				Message msg = mHandler.obtainMessage();
				msg.what = 2;
				mHandler.sendMessageDelayed(msg, 10);
			} else {
				h.musiclist_img
						.setBackgroundResource(R.drawable.qplay_qqmusic_ic_list);
				h.singer.setTextColor(mContext.getResources().getColor(
						R.color.music_gray));
				h.song.setTextColor(mContext.getResources().getColor(
						R.color.white));
				h.duration.setTextColor(mContext.getResources().getColor(
						R.color.music_gray));

			}

			return view;
		}

		public void setData(List<QPlayAutoSongListItem> qPlayAutoSongListItems) {
			this.qqlist = qPlayAutoSongListItems;
			notifyDataSetChanged();
		}

	}

	/**
	 * Has no constructor argument. setListData must be called before the adapter is attached, and
	 * because setListData does not notify, callers call notifyDataSetChanged themselves.
	 */
	public class MyXiMaAdapter extends MListViewAdapter {

		private List<XiMaMusicInfo> xmList;

		public void setListData(List<XiMaMusicInfo> xmList) {
			this.xmList = xmList;

		}

		public List<XiMaMusicInfo> getListData() {
			return xmList;
		}

		class ViewHolder {
			TextView singer, song, duration;
			ImageView musiclist_img;
		}

		@Override
		public int getCount() {
			return xmList.size();
		}

		@Override
		public Object getItem(int i) {
			return xmList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder h;
			if (view == null) {
				h = new ViewHolder();
				view = View.inflate(mContext.getApplicationContext(),
						R.layout.item_music_listview, null);
				h.musiclist_img = (ImageView) view
						.findViewById(R.id.musiclist_img);
				h.singer = (TextView) view
						.findViewById(R.id.item_mymusic_singer);
				h.song = (TextView) view.findViewById(R.id.item_mymusic_song);
				h.duration = (TextView) view
						.findViewById(R.id.item_mymusic_duration);
				view.setTag(h);
			} else {
				h = (ViewHolder) view.getTag();
			}
			if (xmList.get(i).getNickname() == null) {
				h.singer.setText("未知");
			} else {
				h.singer.setText(xmList.get(i).getNickname());
			}

			if (xmList.get(i).getTrackTitle() == null) {
				h.song.setText("未知");
			} else {
				h.song.setText(xmList.get(i).getTrackTitle());
			}

			// The duration arrives as a string and is parsed as an integer; a non-numeric value
			// throws NumberFormatException here.
			h.duration.setText(CommonUtil.formatTime(Integer.parseInt(xmList
					.get(i).getDuration()) * 1000));

			// The highlight follows the shared MusicConfigs.xiMaPlayIndex.
			if (MusicConfigs.xiMaPlayIndex == (xiMaCurrentPageNumber - 1)
					* prePageNumber + i) {
				h.singer.setTextColor(mContext.getResources().getColor(
						R.color.music_red));
				h.song.setTextColor(mContext.getResources().getColor(
						R.color.red));
				h.duration.setTextColor(mContext.getResources().getColor(
						R.color.red));
				h.musiclist_img.setBackgroundResource(R.drawable.anim_local_music);
				xmanim = (AnimationDrawable) h.musiclist_img.getBackground();

				Message msg = mHandler.obtainMessage();
				msg.what = 3;
				mHandler.sendMessageDelayed(msg, 10);
			} else {
				h.musiclist_img
						.setBackgroundResource(R.drawable.qplay_qqmusic_ic_list);
				h.singer.setTextColor(mContext.getResources().getColor(
						R.color.music_gray));
				h.song.setTextColor(mContext.getResources().getColor(
						R.color.white));
				h.duration.setTextColor(mContext.getResources().getColor(
						R.color.music_gray));

			}

			return view;
		}

	}

	/**
	 * Called by the list's load-more gesture. The branch is chosen by recordMusicPlay, not by
	 * listviewType. Without network it alerts and hides the footer. For value 1 it asks
	 * QPlayAutoJNI for page PageIndex + 1 (30 items) of the stored playlist, or only hides the
	 * footer when there is no playlist or parent id. For value 3 it increments the shared XiMa
	 * page counter and sends it to page 10018.
	 */
	@Override
	public void onLoadingMore() {
		if (!mActivity.checkNetworkState()) {
			((MainActivity) mContext)
					.showAlert(R.string.moblie_app_weaknetwork_layout_text);
			musicListView.hideFooterView();
			return;
		}
		if (MusicConfigs.recordMusicPlay == 1) {
			if (playList == null || TextUtils.isEmpty(playList.ParentID)) {
				musicListView.hideFooterView();
				return;
			}
			QPlayAutoJNI.RequestPlayList(playList.ParentID,
					playList.PageIndex + 1, 30);
		} else if (MusicConfigs.recordMusicPlay == 3) {
			MusicConfigs.currentPage++;
			mAif.sendToPage(10018, 54, MusicConfigs.currentPage);
		}
	}

	/**
	 * Every known list type applies the current limit flag through carGoLimit; other types do
	 * nothing.
	 */
	public void setMusicList() {
		switch (listviewType) {
		case 1:
			carGoLimit(Configs.IS_LIMIT);
			break;
		case 2:
			carGoLimit(Configs.IS_LIMIT);
			break;
		case 3:
			carGoLimit(Configs.IS_LIMIT);
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing until initView has found the list view. It sets sliding from the flag, hiding
	 * the paging buttons when sliding, then rebuilds the active source's pages and opens the one
	 * holding its play index. The split runs before the page formula because the split sets
	 * prePageNumber. For example, with sliding on and 20 tracks the size is 20, so index 7 gives 8
	 * / 20 + 1 = page 1.
	 */
	public void carGoLimit(boolean isLimit) {
		if (musicListView != null) {
			musicListView.setCanOnScrollListener(!isLimit);
			canSliding = !isLimit;
			if (canSliding) {
				right_layout.setVisibility(View.GONE);
			} else {
				right_layout.setVisibility(View.VISIBLE);
			}
			switch (listviewType) {
			case 1:
				// Local tracks reopen on the page holding the current index, or page 1 when there
				// is none. goIndex then selects index modulo the page size within that page.
				setLocalListInfor();
				currentPageNumer = (index + 1) % prePageNumber == 0 ? (index + 1)
						/ prePageNumber
						: (index + 1) / prePageNumber + 1;
				if (currentPageNumer == 0) {
					currentPageNumer = 1;
				}
				updataLoaclMusic();
				goIndex(index);

				break;
			case 2:
				// When the shared QQ list is empty, the previous pages and page size are kept and
				// only the page number is recomputed. An index of -1 gives page 0, which
				// updateQQMusic ignores.
				qqindex = MusicConfigs.playIndex;
				if (MusicConfigs.playMusicList != null
						&& MusicConfigs.playMusicList.size() != 0) {
					setQQListInfor(MusicConfigs.playMusicList);
				}
				qqcurrentPageNumer = (qqindex + 1) % prePageNumber == 0 ? (qqindex + 1)
						/ prePageNumber
						: (qqindex + 1) / prePageNumber + 1;
				updateQQMusic();
				goIndex(qqindex);
				break;
			case 3:
				ximaIndx = MusicConfigs.xiMaPlayIndex;
				xiMaMusicList = XiMaPlayer.getInstance(mContext)
						.getMusicList();
				spliteXiMaMusicPage(xiMaMusicList);
				xiMaCurrentPageNumber = (ximaIndx + 1) % prePageNumber == 0 ? (ximaIndx + 1)
						/ prePageNumber
						: (ximaIndx + 1) / prePageNumber + 1;
				updateXiMaMusic();
				goIndex(ximaIndx);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Moves the highlight to a new play index, using the page size from the last split. For local
	 * tracks the argument is stored as index; for QQ and XiMa the argument is ignored and the
	 * shared play index is read instead. There is no page-0 correction here, so an index of -1
	 * leaves the rows unchanged.
	 */
	public void onReceiveData(int type, int index) {
		if (type == 1) {
			this.index = index;
			currentPageNumer = (index + 1) % prePageNumber == 0 ? (index + 1)
					/ prePageNumber
					: (index + 1) / prePageNumber + 1;
			updataLoaclMusic();
			goIndex(index);
		} else if (type == 2) {
			qqindex = MusicConfigs.playIndex;
			qqcurrentPageNumer = (qqindex + 1) % prePageNumber == 0 ? (qqindex + 1)
					/ prePageNumber
					: (qqindex + 1) / prePageNumber + 1;
			updateQQMusic();
			goIndex(qqindex);
		} else if (type == 3) {
			ximaIndx = MusicConfigs.xiMaPlayIndex;
			xiMaCurrentPageNumber = (ximaIndx + 1) % prePageNumber == 0 ? (ximaIndx + 1)
					/ prePageNumber
					: (ximaIndx + 1) / prePageNumber + 1;
			updateXiMaMusic();
			goIndex(ximaIndx);
		}
	}

	/**
	 * Takes a new QQ playlist response. The footer is always hidden, but nothing else happens
	 * until the QQ adapter exists. A null response only redraws the rows. Otherwise the response
	 * is kept for the next load-more, and the pages are rebuilt from MusicConfigs.playMusicList.
	 * Scrolling is switched off once the loaded count equals QPlayUtil.mTotalSize.
	 */
	public void refreshData(QPlayAutoArguments.ResponsePlayList newPlayList) {
		if (musicListView != null) {
			musicListView.hideFooterView();
		}
		if (qqadapter != null) {
			if (newPlayList == null) {
				qqadapter.notifyDataSetChanged();
			} else {
				playList = newPlayList;
				setQQListInfor(MusicConfigs.playMusicList);
				updateQQMusic();
				if (musicListView != null
						&& MusicConfigs.playMusicList.size() == QPlayUtil.mTotalSize) {
					musicListView.setCanScroll(false);
				}
			}
		}
	}

	/**
	 * Regroups the enlarged XiMa list. In limit mode it then advances one page, because nextPage's
	 * fetch branch did not move; if that page still does not exist, it returns before redrawing
	 * and before the end check. When the list length equals the total record count, or the total
	 * is 0, a no-more-data alert is shown and scrolling is switched off. listTotalRecord must be a
	 * decimal integer string, or parseInt throws.
	 */
	public void refreshXMData(ArrayList<XiMaMusicInfo> xiMaMusicInfoList,
			String listTotalRecord) {
		musicListView.hideFooterView();
		spliteXiMaMusicPage(xiMaMusicInfoList);
		if (Configs.IS_LIMIT) {
			if ((xiMaCurrentPageNumber + 1) > xiMaTotalPagerNumber) {
				return;
			}
			xiMaCurrentPageNumber++;
		}
		updateXiMaMusic();
		if (xiMaMusicInfoList.size() == Integer.parseInt(listTotalRecord)
				|| Integer.parseInt(listTotalRecord) == 0) {
			mAif.showAlert("无更多数据");
			musicListView.setCanScroll(false);
		}
	}

	public void hideLoad() {
		if (musicListView != null) {
			musicListView.hideFooterView();
		}
	}

	public void showLoading() {
		if (musicListView != null) {
			musicListView.showLoadIcon();
		}
	}

	@Override
	public void onKeyDown(View myView, int keyCode, KeyEvent event) {
		super.onKeyDown(myView, keyCode, event);
	}

	/**
	 * Dismisses first, then stops each chooser and row animation that is still running, so none
	 * keeps running after the dialog closes.
	 */
	public void back() {
		dismiss();
		if (oneanim != null && oneanim.isRunning()) {
			oneanim.stop();
		}
		if (twoanim != null && twoanim.isRunning()) {
			twoanim.stop();
		}
		if (anim != null && anim.isRunning()) {
			anim.stop();
		}
		if (qqanim != null && qqanim.isRunning()) {
			qqanim.stop();
		}
		if (thressanim != null && thressanim.isRunning()) {
			thressanim.stop();
		}
		if (xmanim != null && xmanim.isRunning()) {
			xmanim.stop();
		}
	}
}
