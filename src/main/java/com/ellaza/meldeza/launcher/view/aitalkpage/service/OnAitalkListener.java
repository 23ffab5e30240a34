package com.ellaza.meldeza.launcher.view.aitalkpage.service;

/**
 * The meaning of object depends on status, as described on each constant. The codes are not
 * consecutive, so each must stay distinct. 101 and 102 here are status codes and share only their
 * numbers with RecyclerAdapter's view types.
 */
public interface OnAitalkListener {

	/**
	 * 
	 * 说明 开始录音状态 参数
	 */
	public static final int STATUS_START_RECORD = 0;


	/**
	 * 说明 通知超越汽车音量正加热
	 */
	public static final int STATUS_VOLUME_UP = 1;

	/**
	 * 说明 通知超越汽车音量正减热
	 */
	public static final int STATUS_VOLUME_DOWN = 2;

	/**
	 * 说明 开始识别状态 参数
	 */
	public static final int STATUS_START_DISTINGUISH = 3;

	/**
	 * 说明 结束录音状态 参数
	 */
	public static final int STATUS_STOP_RECORD = 4;

	/**
	 * 说明 声音识别结果 参数识别的结果
	 */
	public static final int STATUS_DISTINGUISH_RESULT = 5;

	/**
	 * 说明 声音语义解析结果 参数 构造 STATUS_QAS_RESULT 说明 参数为JSON数据 包括对应YtkHomeData的 Key
	 */
	public static final int STATUS_QAS_RESULT = 6;

	/**
	 * 说明 声音识别结果 参数 构造 STATUS_DISTINGUISH_ERROR 说明 参数为JSON数据 {
	 * "error":"()" //中文错误描述 “code”：“（DISTINGUISH_NETWORK_ERROR）”, //网络错误
	 * "code":"（DISTINGUISH_UNKONW）" //未知错误 }
	 */
	public static final int STATUS_DISTINGUISH_ERROR = 7;

	/**
	 * 说明：声音识别结束标志，此时界面应该构建UI，等待超越汽车重复打开视频
	 */
	public static final int STATUS_SOUND_END_SELECT = 8;

	/**
	 * 说明：关闭地位显示,如果地位功能打开需要关闭
	 */
	public static final int STATUS_CLOSE_LOCATIONVIEW = 9;

	/**
	 * 说明：通知界面调节音量，查看方法setVoiceLevel（int level）
	 * level 0~100
	 */
	public static final int STATUS_VOLUME_LEVEL = 10;

	/**
	 * 说明：返回接口导致的错误提示，界面应该构建UI
	 */
	public static final int STATUS_QAS_RESULT_ERROR = 11;
	/**
	 * 播报模块 开始播报
	 */
	public static final int STATUS_START_PLAY = 12;
	/**
	 * 播报模块 播报结束
	 */
	public static final int STATUS_END_PLAY = 13;
	/**
	 * 说明：通知界面回复结果，返回结果为String
	 */
	public static final int STATUS_DISTINGUISH_RESPONSE = 14;
	/**
	 * 说明：云加载成功了
	 */
	public static final int STATUS_LOAD_GUIDE = 15;

	/**
	 * 语音提示多结果
	 */
	public static final int STATUS_DISTINGUISH_RESPONSE_MULTI = 102;

	/**
	 * 语音提示
	 */
	public static final int STATUS_GUIDE_DIALOGUE_LIST = 101;

	/**
	 * 搜狗搜索结果
	 */
	public static final int STATUS_SOUGOU_RESULT = 17;

	/**
	 * 搜狗搜索失败
	 */
	public static final int STATUS_SOUGOU_ERROR = 18;

	/**
	 * 执行取消微信电话播报动作
	 */
	public static final int STATUS_CANCEL_BROADCAST = 88;

	/**
	 * 执行打电话操作
	 */
	public static final int STATUS_TEL_PHONE = 89;

	/**
	 * 发送微信操作
	 */
	public static final int STATUS_TEL_WECHAT = 90;
	/**
	 * 录音识别改变
	 * @param status  状态
	 * @param object  参数
	 */
	public void onRecordChanged(int status, Object object);


}
