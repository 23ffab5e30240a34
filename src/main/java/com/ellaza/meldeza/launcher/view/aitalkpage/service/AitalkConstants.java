/*
 * Collects the voice-assistant vocabulary used across the launcher: integer scene codes for each
 * spoken-reply (TTS) situation, package names and a package-to-module lookup, short string command
 * codes, and the Chinese greeting, help and fallback texts. Every member is static and is fixed
 * when the class is initialized; three array constants are built by private factory methods that
 * the field initializers call once, in declaration order. Scene codes are grouped by feature into
 * numeric blocks, and within a block suffixes such as _Y, _N, _NOSUPPORT, _DOUBLE and _OVER name
 * variants of one base scene.
 */
package com.ellaza.meldeza.launcher.view.aitalkpage.service;

import java.util.HashMap;

/**
 * Holds only static members and no instance state, so callers read fields directly, e.g.
 * AitalkConstants.SCENE_NAVI_STOP. The int and String fields are compile-time constants, which
 * javac copies into each calling class; after changing a value here, those callers must be
 * recompiled to see it.
 */
public class AitalkConstants {

	/**
	 * This value is not in MODULE_NAME. Only MODULENAME_MeldeZaLAUNCHER appears there, as a value.
	 */
	public static final String MODULENAME_MeldeZaNOMAL = "MeldeZaNone";
	/**
	 * This is the value stored in MODULE_NAME for the launcher package, so a non-null lookup
	 * result equal to this string identifies that package.
	 */
	public static final String MODULENAME_MeldeZaLAUNCHER = "MeldeZaHome";
	/*--------------问TTS---*START-------------------*/
	public static final int SCENE_NO = 0;
	public static final int SCENE_WX_LOCATION = 1; // 当前位置
	public static final int SCENE_WX_LOCATION_Y = 2; // 当前位置YY
	public static final int SCENE_WX_LOCATION_N = 3; // 当前位置NN
	public static final int SCENE_WX_NOSUPPORTCOMMAND = 4; // 不支持语音
	public static final int SCENE_WX_NOSUPPORTCOMMAND_DOUBLE = 5; // 不支持语音
	public static final int SCENE_WX_LOCATION_GROUP =6;//分享当前位置到群聊

	public static final int SCENE_WX_GROUP_EXIT =7;//退出群聊


	/**
	 * The exit and no-disturb codes sit in the 370s next to the settings codes, not beside 1–7, so
	 * a range test such as code < 10 would miss them.
	 */
	public static final int SCENE_WX_EXIT = 375;

    public static final int SCENE_WX_NO_DISTURB = 370;
    public static final int SCENE_WX_NO_DISTURB_CLOSE = 372;


	//通用模块
	public static final int SCENE_RECORD_NOSOUND=21;
	public static final int SCENE_RECORD_NOSOUND_DOUBLE=22;
	public static final int SCENE_RECORD_NONET=23;
	public static final int SCENE_RECORD_NOSUPPORTCOMMAND=24;
	public static final int SCENE_OTHERERR=27;
	public static final int SCENE_EXITAITALK=28;//退出语音应答
	public static final int SCENE_RECORD_FAIL=30;

	public static final int SCENE_CLOSEAITALK=31;//关闭语音应答


	/***设置-开始***/
	public static final int SCENE_OPEN_AWAKE = 373;//语音应答开启唤醒

	public static final int SCENE_CLOSE_AWAKE = 374;//语音应答关闭唤醒
	/**
	 * The settings block covers 351–355, then 357 and 359–367. Values 356 and 358 are unused, and
	 * the declaration order here does not follow the numbers.
	 */
	public static final int SCENE_OPEN_TELPHONE_CALLLOG = 351;
	public static final int SCENE_OPEN_TELPHONE_MISSCALL = 352;
	public static final int SCENE_OPEN_TELPHONE_BOOK = 353;
	// open去设置-打开语音应答
	public static final int SCENE_OPEN_SETTING = 354;
	public static final int SCENE_CONTACT_CS = 357;

    //qqmusic 开始连接状态
    public static final int SCENE_QQMUSIC_START_CONNECT = 376;

	//进入微信消息页
	public static final int SCENE_WX_MESSAGE_PAGE = 361;
	public static final int SCENE_WX_MESSAGE_PAGE_NOLOGIN = 362;
	//进入微信登录页(包括二维码)
	public static final int SCENE_LOGIN_PAGE = 359;
	//进入微信绑定页(包括二维码)
	public static final int SCENE_REGISTER_PAGE = 360;
	//进入微信消息设置页
	public static final int SCENE_WX_MESSAGE_SETTING_PAGE = 363;
	//进入语音应答设置页
	public static final int SCENE_AITALK_SETTING_PAGE = 364;
	//进入语音应答帮助页
	public static final int SCENE_OPEN_HELP = 355;
	//进入自适应模式帮助页
	public static final int SCENE_OPEN_HELP_ADAPTIONLIST = 365;
	//进入语音应答常见问题帮助页
	public static final int SCENE_OPEN_HELP_COMMONPROBLEM = 366;
	//进入更过设置页
	public static final int SCENE_OPEN_MOREPAGE = 367;

	/***设置-结束***/
	// 语音识别输入框输入后按确定直接搜索的TTS
	// 语音识别输入框输入后下滑拉起TTS
	public static final int SCENE_START_NAVI_Y = 161;
	// 语音识别输入框输入后下滑拉起TTS
	public static final int SCENE_START_NAVI_N = 162;
	//退出导航(原导航)
	public static final int SCENE_EXIT_NAVI = 163;
	// 去xxx-无结果
	public static final int SCENE_NAVI_TO_NORESULT = 164;
	//去xxx-不支持长按tts文案
	public static final int SCENE_NAVI_TO_NORESULT_NOSUPPORTCOMMAND = 165;
	// 去xxx-提示用户语音识别说的内容
	public static final int SCENE_NAVI_TO_DOUBLE = 167;
	// 去xxx-提示用户语音识别说的内容 NO
	public static final int SCENE_NAVI_TO_NORESULT_N = 168;
	// 去xxx-提示用户语音识别说的内容 XXX-ONE
	public static final int SCENE_NAVI_TO_ONERESULT = 169;
	// 去xxx-提示用户语音识别说的内容 NO/Y
	public static final int SCENE_NAVI_TO_ONERESULT_Y = 170;

	//去xxx-1-不支持-之前 -不支持长按tts文案1
	public static final int SCENE_NAVI_TO_ONERESULT_NOSUPPORTCOMMAND = 171;
	// 去xxx-多结果N1
	public static final int SCENE_NAVI_TO_MORERESULT = 172;
	// 去xxx-多结果N2
	public static final int SCENE_NAVI_TO_MORERESULT_N = 173;
	 //去xxx-多结果N1 - Y
	public static final int SCENE_NAVI_TO_MORERESULT_Y = 174;
	 //去xxx-多结果N1 /- OVER
	public static final int SCENE_NAVI_TO_MORERESULT_OVER =175;
	 //去xxx-多结果N1 - 不支持 -之前 -不支持长按tts文案2
	public static final int SCENE_NAVI_TO_MORERESULT_NOSUPPORTCOMMAND =176;
	 //去xxx-多结果N1 - 不支持2
	public static final int SCENE_NAVI_TO_MORERESULT_NOSUPPORTCOMMAND_DOUBLE =177;
	 //去xxx-多结果N1 -语音识别输入框输入
	public static final int SCENE_NAVI_TO_MORERESULT_DOUBLE =178;
	/**
	 * This code, 179, closes the navigation-input block; the home and company codes start again at
	 * 180.
	 */
	public static final int SCENE_NAVI_TO_MORERESULT_OVER_NOSUPPORTCOMMAND = 179;//页结果不支持长按TTS

	/*---回家去公司--*/
	public static final int SCENE_NAVI_TO_HOME=180;//回家去公司
	public static final int SCENE_NAVI_TO_HOME_NOSET=181;//未设置
	public static final int SCENE_NAVI_TO_COMPANY=182;//回家去公司
	public static final int SCENE_NAVI_TO_COMPANY_NOSET=183;//未设置
	/*---回家去公司--END----*/
	/*---去附近的--START----*/
	public static final int SCENE_NAVI_TO_PERIPHERY_SUPPORT=185;//去附近的  支持TTS
	public static final int SCENE_NAVIGROUP_REPLY_MESSAGE=186;//回复信息分享
	/*---去附近的--END----*/
	/*退出导航*/
	public static final int SCENE_NAVI_EXITSCENE=187;//退出当前场景
	public static final int SCENE_NAVI_EXIT_Y=188;//退出当前场景
	public static final int SCENE_NAVI_EXIT_N=189;//退出当前场景
	public static final int SCENE_NAVI_EXIT_NOSUPPORT=190;//退出当前场景
	public static final int SCENE_NAVI_EXIT_NOSUPPORT_DOUBLE=191;//退出当前场景
	public static final int SCENE_NAVI_EXIT_NOMAP_PAGE=192;
	public static final int SCENE_OPEN_NAVIGUIDE=201;
	public static final int SCENE_OPEN_NAVIGUIDE_FAIL=202;
	public static final int SCENE_OPEN_ROADSIGNAGE=203;
	public static final int SCENE_OPEN_MAIN=204;
	/*---附近1个结果--START----*/
	public static final int SCENE_PERIPHERY_ONERESULT=222;
	public static final int SCENE_PERIPHERY_ONERESULT_Y=223;
	public static final int SCENE_PERIPHERY_ONERESULT_N=224;
	public static final int SCENE_PERIPHERY_ONERESULT_NOSUPPORT=225;
	public static final int SCENE_PERIPHERY_ONERESULT_NOSUPPORT_DOUBLE=226;
    /*---附近1个结果--END----*/
       /*---附近多个结果--START----*/
    public static final int SCENE_PERIPHERY_MORERESULT=227;
    public static final int SCENE_PERIPHERY_MORERESULT_NOSUPPORTCOMMAND=228;
    public static final int SCENE_PERIPHERY_MORERESULT_OVER=229;
    public static final int SCENE_PERIPHERY_MORERESULT_OVER_NOSUPPORTCOMMAND=230;
    public static final int SCENE_PERIPHERY_MORERESULT_NOSUPPORTCOMMAND_DOUBLE=231;
    public static final int SCENE_PERIPHERY_MORERESULT_OVER_DOUBLE=232;
    public static final int SCENE_PERIPHERY_MORERESULT_Y=233;
       /*---附近多个结果--END----*/

      /*---当前位置--START----*/
    public static final int SCENE_NAVI_MYLOCATION=260;
    /*---当前位置--END----*/
     /*---结束导航--START----*/
    public static final int SCENE_NAVI_STOP=261;//结束导航
    public static final int SCENE_NAVI_STOP_Y=262;
    public static final int SCENE_NAVI_STOP_N=263;//取消导航
    public static final int SCENE_NAVI_STOP_NOSUPPORT=264;
    public static final int SCENE_NAVI_STOP_NOSUPPORT_DOUBLE=265;
    /*---结束导航--END---=*/
      /*---找路--START----*/
    public static final int SCENE_NAVI_ALLROUTES=266;//多个方案找路
    public static final int SCENE_NAVI_OPENROAD=267;//路况
    //进入出入境游
    public static final int SCENE_NAVI_OUT_IN=269;
     /*---找路--END----*/
      //打开离线地图
    public static final int SCENE_NAVI_DOWN_MAP=270;
    //进入历史记录
    public static final int SCENE_NAVI_HISTORY_RECORD=272;
    //进入常用地址
    public static final int SCENE_NAVI_FAVORITE=273;
    //进入导航设置页
    public static final int SCENE_NAVI_SETTING=274;
    public static final int SCENE_NAVI_DAYLIGHT=275;
    public static final int SCENE_NAVI_NIGHT=276;
    //导航3D导航
    public static final int SCENE_NAVI_3D=277;
    //导航正北提导航
    public static final int SCENE_NAVI_HEADUP=278;
    //导航北向2D导航
    public static final int SCENE_NAVI_NORTH_2D=279;
    //打开路口放大图
    public static final int SCENE_NAVI_OPEN_ROAD_CAMERA=280;
    //关闭路口放大图
    public static final int SCENE_NAVI_CLOSE_ROAD_CAMERA=281;
    //打开开启播放
    public static final int SCENE_NAVI_OPEN_TRAFFIC_BROADCAST=282;
    //关闭播放
    public static final int SCENE_NAVI_CLOSE_TRAFFIC_BROADCAST=283;
    //正北朝上
    public static final int SCENE_NAVI_2D_HEADUP=284;
    //开启导航
    public static final int SCENE_NAVI_START=285;
    //开启模拟导航
    public static final int SCENE_NAVI_SIMULATION=286;
    //进入我的日程
    public static final int SCENE_NAVI_MY_SCHEDULE=287;
    //调整比例尺
    public static final int SCENE_NAVI_REGULATING_SCALE=288;
    //自动调整比例尺
    public static final int SCENE_NAVI_AUTOMATIC_REGULATING_SCALE=289;
    //离线地图管理
    public static final int SCENE_NAVI_DOWN_MAP_MANAGER=290;
/*---免费公路--START----*/
    public static final int SCENE_NAVI_CLOSEROAD=2672;//关闭免费路段
    /*---免费公路--END----*/
    /*---打点--START----*/
    public static final int SCENE_NAVI_DOTTING=250;//记录打点
    /**
     * The dotting codes are 250–254, so they fall below the location and route codes even though
     * they are declared after them.
     */
    public static final int SCENE_NAVI_DOTTING_OVER=251;
    public static final int SCENE_NAVI_DOTTING_OVER_NOSUPPORT=252;
    public static final int SCENE_NAVI_DOTTING_OVER_NOSUPPORT_DOUBLE=253;
    public static final int SCENE_NAVI_DOTTING_CANCEL=254;
       /*---打点--END----*/
    /*---搜索--START----*/
    public static final int SCENE_SEARCH_NORESULT=300;
    public static final int SCENE_SEARCH_N=301;
    public static final int SCENE_SEARCH_NORESULT_NOSUPPORT=303;
    public static final int SCENE_SEARCH_NORESULT_DOUBLE=304;
    public static final int SCENE_SEARCH_NORESULT_NOSUPPORT_DOUBLE=305;
    public static final int SCENE_SEARCH_ONERESULT=306;
    public static final int SCENE_SEARCH_MORERESULT=307;
    public static final int SCENE_SEARCH_MORERESULT_Y=308;
    public static final int SCENE_SEARCH_MORERESULT_NOSUPPORTCOMMAND=309;
    public static final int SCENE_SEARCH_MORERESULT_OVER=310;
    public static final int SCENE_SEARCH_MORERESULT_OVER_NOSUPPORTCOMMAND=311;
    public static final int SCENE_SEARCH_MORERESULT_NOSUPPORTCOMMAND_DOUBLE=312;
    public static final int SCENE_SEARCH_MORERESULT_OVER_DOUBLE=313;
    /*---搜索--END----*/
    /*---爱唱--START----*/
    public static final int SCENE_MUSIC_ORDER=101;//--按照序号播放--*
    public static final int SCENE_MUSIC_PLAY23=102;//--播放第二三首哪种歌曲--*
    public static final int SCENE_MUSIC_OPENMUSIC=104;//--语音应答语音操控QQ音乐进行音乐播放并打开qq音乐
    public static final int SCENE_MUSIC_SEARCH=105;//--进入音乐搜索
    public static final int SCENE_MUSIC_SEARCH_NORESULT=112;//--进入音乐无结果搜索
    public static final int SCENE_START_XMLYMUSIC=128;//语音启动
	public static final int SCENE_EXITAPP_XMLY=504;
	public static final int SCENE_APP_INSTALL=919;
	public static final int SCENE_APP_INSTALL_1=920;
	public static final int SCENE_APP_INSTALL_2=921;
	public static final int SCENE_APP_INSTALL_3=922;
	public static final int SCENE_APP_INSTALL_4=923;
	public static final int SCENE_APP_INSTALL_5=924;
    public static final int SCENE_MUSIC_EXIT=111;//--退出音乐--*
    public static final int SCENE_MUSIC_NO_SOUND_SOURCE=113;//无音源--*
    public static final int SCENE_MUSIC_UNINSTALL=114;//无应用包名--*
    public static final int SCENE_MUSIC_LOCAL=119;//本地音源--*
    public static final int SCENE_START_QQMUSIC=120;//语音启动QQ音乐
    /*-------------------音乐 ----END*--------------------------*/
    public static final int SCENE_NEWS_PRIPAGE=906;
    public static final int SCENE_NEWS_NOPAGE=907;
    public static final int SCENE_NEWS_N=126;
    public static final int SCENE_RECORD_NONEXTPAGE=901;
    public static final int SCENE_RECORD_NEXTPAGE=902;
    public static final int SCENE_NEWS_EXIT=127;
    /*------------新闻 ---尾------------------*/
    public static final int SCENE_NEWS_NUMBER=122;//新闻数字请求
    public static final int SCENE_NEWS_OVER=121;//新闻最后一篇
    public static final int SCENE_NEWS_OVER_NOSUPPORTCOMMAND=124;
    public static final int SCENE_NEWS_OVER_NOSUPPORTCOMMAND_DOUBLE=125;
    public static final int SCENE_NEWS_OVER_DOUBLE=123;//新闻数字打断
	/**
	 * The going-home and going-to-company codes use 925 and 926. The next line also declares
	 * START_NAVADDRES_FILE as 905, which sits next to START_AITALK at 903 and START_AITALK_FILE at
	 * 904. The driving-recorder codes that follow take 908–918, declared out of numeric order.
	 */
	public static final int SCENE_GO_HOME_NOSUPPORT=925;
    //前往公司未设置
    public static final int SCENE_GO_COMPANY_NOSUPPORT=926;	public static final int START_NAVADDRES_FILE = 905;

	//行车记录仪开始录制(再次点击关闭)
    public static final int SCENE_DRIVING_OPEN_VIDEO =911;
	//行车记录仪开始录制,点击视频截图(行车记录仪开始录制前点击拍照)
    public static final int SCENE_DRIVING_JC_VIDEO =913;
    //行车记录仪视频结束,点击截图
    public static final int SCENE_DRIVING_JJ_VIDEO =914;
    //行车记录仪视频修改,回到视频功能列表页
    public static final int SCENE_DRIVING_XH_VIDEO =915;
    //行车记录仪视频下载,回到视频功能列表页
    public static final int SCENE_DRIVING_XZ_VIDEO =916;
    //打开行车记录仪
    public static final int SCENE_DRIVING_OPEN =910;
    //开启录制,关闭行车记录仪
    public static final int SCENE_DRIVING_CLOSE_VIDEO =912;
    //关闭行车记录仪
    public static final int SCENE_DRIVING_CLOSE =918;
    //抓拍开始
    public static final int SCENE_DRIVING_ZHUAPAI =909;
    //打开停车设置
    public static final int SCENE_DRIVING_SETTING =917;
    //行车记录仪,未打开页面
     public static final int SCENE_DRIVING_NOPAGE =908;
    /*------------拨打电话 尾------------------*/
    public static final int SCENE_TELPHONE=41;
    /**
     * The call codes run 41–59 with 50 and 57 unused, and the many-result set is declared out of
     * order: N is 52 and Y is 53.
     */
    public static final int SCENE_TELPHONE_NOSUPPORT=42;
     // 搜索无结果
    public static final int SCENE_TELPHONE_NORESULT=43;
     //搜索无结果不支持长按TTS
    public static final int SCENE_TELPHONE_NORESULT_NOSUPPORTCOMMAND=44;
     // 搜索无结果不支持长按TTS（第二遍）
    public static final int SCENE_TELPHONE_DOUBLE=45;
     // 一个结果
    public static final int SCENE_TELPHONE_ONERESULT=46;
    public static final int SCENE_TELPHONE_ONERESULT_Y=47;
    public static final int SCENE_TELPHONE_ONERESULT_N=48;
    public static final int SCENE_TELPHONE_ONERESULT_NOSUPPORTCOMMAND=49;
     // 多个结果
    public static final int SCENE_TELPHONE_MORERESULT=51;
    public static final int SCENE_TELPHONE_MORERESULT_Y=53;
    public static final int SCENE_TELPHONE_MORERESULT_N=52;
    public static final int SCENE_TELPHONE_MORERESULT_OVER=54;
    public static final int SCENE_TELPHONE_MORERESULT_NOSUPPORTCOMMAND=58;
    public static final int SCENE_TELPHONE_MORERESULT_DOUBLE=59;
    public static final int SCENE_TELPHONE_MORERESULT_OVER_DOUBLE=55;
    public static final int SCENE_TELPHONE_MORERESULT_OVER_NOSUPPORTCOMMAND=56;
    /*------------拨打电话 尾------------------*/
    /*---------------天气 尾---------------------*/
    public static final int SCENE_WEATHER_NORESULT=81;
    /**
     * The weather codes 81–83 and the encyclopedia codes 801–803 follow the same three-step
     * pattern: no result, no result repeated, then result.
     */
    public static final int SCENE_WEATHER_NORESULT_DOUBLE=82;
    public static final int SCENE_WEATHER_RESULT=83;
    /*---------------天气 尾---------------------*/
    /*---------------百科 尾---------------------*/
    public static final int SCENE_BAIKE_NORESULT=801;
    public static final int SCENE_BAIKE_NORESULT_DOUBLE=802;
    public static final int SCENE_BAIKE_RESULT=803;
    /*---------------百科 尾---------------------*/
    /*---------------电话 尾---------------------*/
    public static final int SCENE_MELDEZA_PHONECALL_TOAST=60;
    /**
     * The phone toast, phone and contacts codes take 60–62, directly above the call block at
     * 41–59.
     */
    public static final int SCENE_MELDEZA_PHONE=61;
    public static final int SCENE_MELDEZA_TXL=62;
    /*---------------电话 尾---------------------*/
    /*---------------厂商发起救援 尾---------------------*/
    public static final int SCENE_MELDEZA_RESCUE=601;
    /**
     * The rescue codes are a contiguous run from 601 to 605, ending with the cancel code.
     */
    public static final int SCENE_MELDEZA_RESCUE_FIRST=602;
    public static final int SCENE_MELDEZA_RESCUE_SECOND=603;
    public static final int SCENE_MELDEZA_RESCUE_NOSUPPORT=604;
    public static final int SCENE_MELDEZA_RESCUE_CANCEL=605;
    /*---------------厂商发起救援 尾---------------------*/
    /*---------------应答发微信 尾---------------------*/
    public static final int SCENE_WECHAT_SEND=700;
     // 无结果
    public static final int SCENE_WECHAT_SEND_NORESULT=701;
     //无结果不支持长按TTS
    public static final int SCENE_WECHAT_SEND_NORESULT_NOSUPPORTCOMMAND=702;
     // 无结果不支持长按TTS（第二遍）
    public static final int SCENE_WECHAT_SEND_NORESULT_NOSUPPORTCOMMAND_DOUBLE=703;
     // 无结果不支持长按TTS（第二遍）
    public static final int SCENE_WECHAT_SEND_NORESULT_DOUBLE=704;
     //一个结果
    public static final int SCENE_WECHAT_SEND_ONERESULT=705;
    /**
     * The message-send block is a complete run from 700 to 716 with no unused values. Its
     * one-result variants are 705–709 and its many-result variants are 710–716.
     */
    public static final int SCENE_WECHAT_SEND_ONERESULT_Y=706;
    public static final int SCENE_WECHAT_SEND_ONERESULT_N=707;
    public static final int SCENE_WECHAT_SEND_ONERESULT_NOSUPPORTCOMMAND=708;
    public static final int SCENE_WECHAT_SEND_ONERESULT_NOSUPPORTCOMMAND_DOUBLE=709;
     //多个结果
    public static final int SCENE_WECHAT_SEND_MORERESULT=710;
    public static final int SCENE_WECHAT_SEND_MORERESULT_N=711;
    public static final int SCENE_WECHAT_SEND_MORERESULT_Y=712;
    public static final int SCENE_WECHAT_SEND_MORERESULT_OVER=713;
    public static final int SCENE_WECHAT_SEND_MORERESULT_OVER_DOUBLE=714;
    public static final int SCENE_WECHAT_SEND_MORERESULT_NOSUPPORTCOMMAND=715;
    public static final int SCENE_WECHAT_SEND_MORERESULT_NOSUPPORTCOMMAND_DOUBLE=716;
    /*---------------应答发微信 尾---------------------*/
     /*---------------微信应答 尾---------------------*/
    public static final int SCENE_WXREPLY_OVER=690;
    public static final int SCENE_WXREPLY_OVER_NOSUPPORTCOMMAND=692;
    public static final int  SCENE_WXREPLY_OVER_NOSUPPORTCOMMAND_DOUBLE=693;
    public static final int  SCENE_MELDEZA_WXREPLY_CANCEL=691;
    /*--------------微信应答 尾---------------------*/
   /*-------------------------------------------*/
    public static final int SCENE_XMLY_TO_ONERESULT=321;//--喜马拉雅一个结果
    /**
     * These search-result codes cover 321–331 with no gaps, but they are declared out of order:
     * 327 comes after 328 and 329.
     */
    public static final int SCENE_XMLY_TO_MORERESULT=322;//--喜马拉雅多组结果
    public static final int SCENE_XMLY_TO_NORESULT=323;//--喜马拉雅无结果
    public static final int SCENE_XMLY_TO_MORERESULT_Y=324;//--喜马拉雅多组结果打断
    public static final int SCENE_XMLY_TO_MORERESULT_OVER=325;//--喜马拉雅多组结果最后一页
    public static final int SCENE_XMLY_TO_MORERESULT_DOUBLE=326;//--喜马拉雅多组结果最后一页打断
    public static final int SCENE_XMLY_TO_MORERESULT_N=328;//--喜马拉雅多组结果否定
     public static final int SCENE_XMLY_TO_MORERESULT_NOSUPPORTCOMMAND=329;
    public static final int SCENE_XMLY_TO_NORESULT_N=327;
     public static final int SCENE_XMLY_TO_DOUBLE=330;
    public static final int SCENE_XMLY_TO_NORESULT_NOSUPPORTCOMMAND=331;
/*-------------------------------------------*/
	/*音乐*/
	public static final int MUSIC_TYPE = 2;
	public static final int LAUNCHER_TYPE = 3;
	public static final int OTHER_TYPE = 1;
	/*-------------------回答语音-------------*/
	public static final int SCENE_ANSWER = 1032;
	public static final int SCENE_NAVI_ZOOM_IN=1030;
	public static final int SCENE_NAVI_ZOOM_OUT=1031;
	public static final int SCENE_NAVIGATE_START=1033;
	/*-------------------回答语音-------------*/



	/*-------------------过滤样本 语音-------------*/
	public static final int START_AITALK = 903;//语音唤醒
	/*-------------------过滤样本 语音-------------*/
	public static final int START_AITALK_FILE = 904;

	/*------------TTS---尾------------------*/

	public final static String Packagename_MeldeZaNavi = "com.ellaza.android.carnavi";//导航包名

	/**
	 * Key of the single MODULE_NAME entry. Changing this string changes which package resolves to
	 * MODULENAME_MeldeZaLAUNCHER.
	 */
	public final static String Packagename_MeldeZaLauncher = "com.meldeza.welink.launcher";//launcher包名

	/**
	 * Holds six greeting replies, so an index into this array must stay within 0–5.
	 */
	public static final String[] GUIDE_ANSWER_AITALK = new String[] {
			"有什么需要？","主人，您好",
			"主人我来了？","需要帮忙吗？",
			"有什么可以帮您？","嘿，主人您好" };
	/**
	 * Filled by getGUIDE_MESSAGE_AITALK during class initialization. The rows are jagged, with
	 * lengths 5, 5 and 4, so loops must use each row's own length rather than a fixed column
	 * count.
	 */
	public static final String[][] GUIDE_MESSAGE_AITALK = getGUIDE_MESSAGE_AITALK();


	/**
	 * Returns a new array literal and is called only by the field initializer above, so it runs
	 * once. The trailing comma in the last row is legal Java and adds no element.
	 */
	private static String[][] getGUIDE_MESSAGE_AITALK() {
		String[][] guide = { { "导航去机场", "播放王菲的歌",
				"打电话给小王", "上海的天气" ,"讲个笑话"},
				{"我要回家","附近的加油站" ,"呼叫10086","我要听相声"
						,"空气质量如何"},
				{ "附近的中餐馆", "百科一下牛顿",
						 "大盘指数", "播放音乐",  } };
		return guide;
	}

 	
    /**
     * Holds eight group titles. Title i heads row i of CHILD_HELP_AITALK, so both arrays must keep
     * the same count and order; for example, index 3 pairs the phone title with the phone
     * examples.
     */
    public static final String[] GROUP_HELP_AITALK = getGROUP_HELP_AITALK();
	private static String[] getGROUP_HELP_AITALK() {
        String[] help = {"全程唤醒语音","快捷操作","导航/搜周边","打电话","听音乐/FM","问答","娱乐","退出语音" };
		return help;
	}
	/**
	 * Each row starts with an introductory sentence at index 0, followed by example phrases. Rows
	 * hold between 2 and 9 strings; for example, row 5 has the introduction plus eight questions.
	 * The trailing comma in row 2 adds no element.
	 */
	public static final String[][] CHILD_HELP_AITALK = getCHILD_HELP_AITALK();
    private static String[][] getCHILD_HELP_AITALK() {
		String[][] child = { { "全程唤醒语音，您可以说：","你好，小新"},
				{ "您可以直接输入以下指令进行快捷操作：","音乐/FM：播放上一首、播放下一首、暂停播放、继续播放、播放音乐、打开音乐、返回音乐","地图：放大地图、缩小地图","导航：打开导航、返回导航","路线规划界面：开始导航" },
				{ "启动语音后，进行导航或搜索相关操作，您可以说：","导航去机场","我要回家/去公司", "放大地图/缩小地图", "停止导航", "附近的加油站", },
				{ "启动语音后，进行电话相关操作，您可以说：","打电话给小王","呼叫10086"},
				{ "启动语音后，进行音乐/FM相关操作，您可以说：","暂停播放/继续播放","我要听王菲的歌" , "上一首/下一首", "我要听相声", "顺序播放/随机播放/循环播放"},
				{ "启动语音后，进行问答查询操作，您可以说：","讲个笑话", "查看天气", "空气质量如何", "中秋节是几号", "白羊座本周运势", "大盘指数", "来一首李白的静夜思", "百科一下牛顿"},
				{"启动语音后，想要玩游戏，您可以说：","猜个谜语","进入成语接龙","打开如意最强大脑","进入如意诗词大会", "打开如意猜猜我是谁","退出"},
				{"启动语音后，想要退出语音，您可以说：","再见","拜拜"}};
		return child;
	}

	/**
	 * Holds four prompts, each suggesting a supported command, so an index into this array must
	 * stay within 0–3.
	 */
	public static final String[] COMMAND_GIDELANGUAGE_NOSUPPORT = getCOMMAND_GIDELANGUAGE_NOSUPPORT();

	private static String[] getCOMMAND_GIDELANGUAGE_NOSUPPORT() {
		String[] str = { "没听懂，你可以说打电话给某人",
				"理解不了，您可以说播放谁谁的歌", "听不懂，您可以说导航到某地",
				"听不明白，您可以说播放儿童故事" };
		return str;
	}

	/**
	 * Holds four retry hints for speech that was not heard clearly, so an index into this array
	 * must stay within 0–3.
	 */
	public static final String[] COMMAND_GIDELANGUAGE_NORECORD = { "没听清，在安静环境下再试试",
			"听不清，放开音量再试试","没听清，放慢语速再试试","听不清，用普通话再试试"};//语音球说话阶段

	/**
	 * Holds seven farewell phrases, so an index into this array must stay within 0–6.
	 */
	public static final String[] COMMAND_GIDELANGUAGE_EXITAITALK = {"拜拜","再见"
			,"再见，主人", "拜",  "先走了，拜拜",  "我先走了，拜",  "好的，一会见" };
	
  /**
   * Uses double-brace initialization: an anonymous HashMap subclass whose instance initializer
   * calls put once, when this field is initialized. Its getClass() is therefore the anonymous
   * class, not HashMap, although HashMap.equals still compares entries only.
   */
  public final static HashMap<String,String > MODULE_NAME=new HashMap<String,String>(){
     {
	    // This is the only entry. A lookup with Packagename_MeldeZaNavi or any other package
	    // returns null, not a module name.
	    put(Packagename_MeldeZaLauncher, MODULENAME_MeldeZaLAUNCHER);
    }
};
	/**
	 * The string command codes below cover every value from "0" to "12" exactly once. Because they
	 * are Strings, they must be compared with equals, since == compares references.
	 */
	public static final String OPENMUSCI="0";//启动音乐
		public static final String OPENNAV="10";
public static final String STARTNAV="7";
	public static final String BALCKNAV="4";
	public static final String AWAEUPZOOMIN="1";//开启语音 
	public static final String AWAEUPPRE="2";//开启语音 上一首
	public static final String AWAEUPZOOMOUT="3";//开启语音 缩小地图
	public static final String AWAEUPZD="5";//开启语音 赶紧购买
	public static final String AWAEUPCONTITUE="6";//开启语音 继续播放
	public static final String AWAEUPNEXT="9";//开启语音 下一首
	public static final String AWAEUPPAUSE="8";//开启语音 暂停播放
	public static final String AWAEUPPLAY="11";//开启语音 开启播放 或者音乐
	public static final String BALCKMUCI="12";//开启语音 关闭


}
