/*
 * Collects the fixed string names and int codes used to tag statistics events, pages, module
 * durations, module openings and clicks, followed by a few mutable static fields. Every string and
 * int here is a public static final compile-time constant. Java copies such values into each class
 * that reads them, so any class using a changed value must be rebuilt along with this one. The
 * class has no methods, and callers read its fields directly. The long fields after the ModuleType
 * codes and the boolean at the end are not final: they start at 0 and false and are process-wide
 * state that any class can overwrite.
 */
package com.ellaza.meldeza.launcher.constants;

/**
 * Everything in the class is static, so no instance is needed to read any value, and nothing here
 * stops the class from being instantiated or subclassed.
 */
public class StatisticsConstants {

	/**
	 * The two key strings are final and fixed at build time, so replacing either means editing it
	 * here and rebuilding every class that reads it.
	 */
	public final static String MobStat_UmengAppkey = "YOUR_UMENG_APPKEY";
	public final static String MobStat_MapbarKey = "YOUR_MAPBAR_KEY";
	public final static String MobStat_Terminal_UIDkey = "Terminal_UID";
	public final static String Event_Key_Launcher_OnClick = "Launcher_OnClick";
	public final static String Event_Key_Aitalk_OpenApp = "Aitalk_Open";
	public final static String Event_Key_Click_OpenApp = "Click_Open";
	public final static String Event_Key_Link_Time = "Link_Time";

	/**
	 * The value is Launcher_User and contains no Setting text, so code that matches page names
	 * must use this exact string. Every Page_ value in this group begins with Launcher_.
	 */
	public final static String Page_Setting = "Launcher_User";
	public final static String Page_Message = "Launcher_MessagePage";
	public final static String Page_MorePage = "Launcher_MorePage";
	public final static String Page_LocalMusic = "Launcher_LocalMusicPage";
	public final static String Page_LocalMusic_PlayDetail = "Launcher_LocalMusic_PlayDetailPage";
	public final static String Page_QQMusic = "Launcher_QQMusicPage";
	public final static String Page_QQMusic_PlayDetail = "Launcher_QQMusic_PlayDetailPage";
	public final static String Page_Navigation = "Launcher_SimplifiedNavigation";
	public final static String Page_Group = "Launcher_GroupNavigation";
	public final static String Page_VoicePage = "Launcher_VoiceEntryPage";
	public final static String Page_HomePage = "Launcher_HomePage";
	/**
	 * This page value differs from Event_OnClick_Link (Launcher_Help_Link), so the page name and
	 * the click name for this help topic never compare equal.
	 */
	public final static String Page_Link = "Launcher_UserPage_Help_LinkHelp";
	public final static String Page_Features = "Launcher_UserPage_Help_Features";
	public final static String Page_Problem="Launcher_UserPage_Help_CommonProblem";
	public final static String Page_Adapter = "Launcher_UserPage_Help_MobilePhoneAdapter";
	/**
	 * Same text as Event_OnClick_Music, so the two constants are equal under equals() and either
	 * will match where the other is checked. Changing only one of them would make them different
	 * strings.
	 */
	public final static String Page_Widget_Music = "Launcher_HomePage_Music";//音乐widget
	/**
	 * Same text as Event_OnClick_Weather, so the widget page name and the home page click name are
	 * one string.
	 */
	public final static String Page_Widget_Weather = "Launcher_HomePage_Weather";//天气widget
	/**
	 * Equals Event_OnClick_TrafficSimpleDiagram but not Event_OnClick_Traffic, whose value ends in
	 * just Traffic.
	 */
	public final static String Page_Widget_Traffic = "Launcher_HomePage_TrafficSimpleDiagram";//交通路况widget
	/**
	 * Equals Event_OnClick_Navigation, which is declared under the group heading further down even
	 * though its value carries the HomePage segment.
	 */
	public final static String Page_Widget_Navigation = "Launcher_HomePage_Navigation";//导航widget
	// A_Event_OpenApp标签id值
	public final static String Event_ID_OpenApp = "A_Event_OpenApp";
	// A_Event_LinkTime标签id值
	public final static String Event_ID_LinkTime = "A_Event_LinkTime";
	/**
	 * The first five Event_ID values all begin with A_Event_, while the ModuleTime IDs below begin
	 * with a module segment instead, so the ID strings come in two shapes.
	 */
	public final static String Event_ID_OnClick = "A_Event_OnClick";
	public final static String Event_ID_ModuleOpen = "A_Event_ModuleOpen";
	public final static String Event_ID_StartLauncher = "A_Event_StartLauncher";
	/**
	 * Holds the same text as Label_KuwoMusic_ModuleTime, giving two constant names for one string.
	 * An edit to either one must be copied to the other to keep them equal.
	 */
	public final static String Event_ID_KuwoMusic_ModuleTime = "Module_KuwoMusic_Time";
	public final static String Event_ID_LocalMusic_ModuleTime = "Module_LocalMusic_Time";
	public final static String Event_ID_QQMusic_ModuleTime = "Module_QQMusic_Time";
	public final static String Event_ID_Traffic_ModuleTime = "Module_TrafficSimpleDiagram_Time";
	public final static String Event_ID_Navigation_ModuleTime = "Module_Navigation_Time";
	public final static String Event_ID_Phone_ModuleTime = "Module_Phone_Time";
	public final static String Event_ID_Rescue_ModuleTime = "Module_Rescue_Time";
	public final static String Event_ID_DynamicNearby_ModuleTime = "Module_DynamicNearby_Time";
	public final static String Event_ID_MeldeZaMessage_ModuleTime = "Module_MeldeZaMessage_Time";
	public final static String Event_ID_Voice_ModuleTime = "Moudle_MeldeZaVoice_Time";
	public final static String Event_ID_GroupNavigation_ModuleTime = "Module_GroupNavigation_Time";
	public final static String Event_Key_Start_Model = "Start_Model";//启动模式(手动和自动)
	public final static String Launcher_Start_Model_Manual = "Manual";//手动启动
	public final static String Launcher_Start_Model_Auto = "Automatic";//自动启动
	/**
	 * Declared above the module label heading, but it is part of the label set and equals
	 * Event_ID_KuwoMusic_ModuleTime.
	 */
	public final static String Label_KuwoMusic_ModuleTime = "Module_KuwoMusic_Time";
	//各模块标签
	public final static String Label_LocalMusic_ModuleTime = "Module_LocalMusic_Time";
	/**
	 * Every label from this line through group navigation, apart from the voice one, has the same
	 * text as the Event_ID_ ModuleTime constant for its module. For example, both the traffic
	 * constants hold Module_TrafficSimpleDiagram_Time.
	 */
	public final static String Label_QQMusic_ModuleTime = "Module_QQMusic_Time";
	public final static String Label_Traffic_ModuleTime = "Module_TrafficSimpleDiagram_Time";
	public final static String Label_Navigation_ModuleTime = "Module_Navigation_Time";
	public final static String Label_Phone_ModuleTime = "Module_Phone_Time";
	public final static String Label_Rescue_ModuleTime = "Module_Rescue_Time";//道路救援
	public final static String Label_DynamicNearby_ModuleTime = "Module_DynamicNearby_Time";
	public final static String Label_MeldeZaMessage_ModuleTime = "Module_MeldeZaMessage_Time";
	public final static String Label_Voice_ModuleTime = "Module_Voice_Time";
	public final static String Label_GroupNavigation_ModuleTime = "Module_GroupNavigation_Time";
	//各模块开启
	public final static String Module_LocalMusic_ModuleOpen = "Local_Music";
	/**
	 * None of the module open names starts with Module_, so none can equal a module time label.
	 * These six values are also distinct from one another.
	 */
	public final static String Module_QQMusic_ModuleOpen = "QQ_Music";
	public final static String Module_Rescue_ModuleOpen = "Rescue";
	public final static String Module_DynamicNearby_ModuleOpen = "Dynamic_Nearby";
	public final static String Module_Weather_ModuleOpen = "Weather";
	public final static String Module_GroupNavigation_ModuleOpen = "Group_Navigation";
	//行车记录仪各模块标签
	public final static String Label_Recorder_ModuleTime = "Module_Recorder_Time";
	/**
	 * The recorder labels do not share one suffix. This one and the SD video, download video,
	 * version, WiFi, WiFi name, WiFi password and video play labels have no trailing _Time, while
	 * the rest do. Use the constants directly rather than building label names from a pattern.
	 */
	public final static String Label_Recorder_Real_Video_ModuleTime = "Module_Recorder_Real_Video";
	public final static String Label_Recorder_SD_Video_ModuleTime = "Module_Recorder_SD_Video";
	public final static String Label_Recorder_Download_Video_ModuleTime = "Module_Recorder_Download_Video";
	public final static String Label_Recorder_Version_ModuleTime = "Module_Recorder_Version";
	public final static String Label_Recorder_Setting_ModuleTime = "Module_Recorder_Setting_Time";
	public final static String Label_Recorder_Setting_General_ModuleTime = "Module_Recorder_Setting_General_Time";
	public final static String Label_Recorder_Setting_Capture_Type_ModuleTime = "Module_Recorder_Setting_Capture_Type_Time";
	public final static String Label_Recorder_Setting_Voice_ModuleTime = "Module_Recorder_Setting_Voice_Time";
	public final static String Label_Recorder_Setting_WiFi_ModuleTime = "Module_Recorder_Setting_WiFi";
	public final static String Label_Recorder_Setting_WiFi_Name_ModuleTime = "Module_Recorder_Setting_WiFi_Name";
	public final static String Label_Recorder_Setting_Voice_Size_ModuleTime = "Module_Recorder_Setting_Voice_Size_Time";
	public final static String Label_Recorder_Setting_Video_ModuleTime = "Module_Recorder_Setting_Video_Time";
	public final static String Label_Recorder_Setting_Cyclic_Video_Quality_ModuleTime = "Module_Recorder_Setting_Cyclic_Video_Quality_Time";
	public final static String Label_Recorder_Setting_Good_Video_ModuleTime = "Module_Recorder_Setting_Good_Video_Time";
	public final static String Label_Recorder_Setting_Urgency_Video_Strike_ModuleTime = "Module_Recorder_Setting_Urgency_Video_Strike_Time";
	public final static String Label_Recorder_Setting_Intelligent_Security_ModuleTime = "Module_Recorder_Setting_Intelligent_Security_Time";
	public final static String Label_Recorder_Setting_WiFi_Password_ModuleTime = "Module_Recorder_Setting_WiFi_Password";
	public final static String Label_Recorder_Setting_SD_Capacity_ModuleTime = "Module_Recorder_Setting_SD_Capacity_Time";
	public final static String Label_Recorder_Video_Play_ModuleTime = "Module_Recorder_Video_Play";
	//行车记录仪模块 开启
	public final static String Module_Recorder_ModuleOpen = "Recorder";
    /**
     * Removing the leading Module_ and any trailing _Time from a recorder label gives its open
     * name: for instance, Module_Recorder_Time becomes Recorder and Module_Recorder_Setting_WiFi
     * becomes Recorder_Setting_WiFi. This holds for every pair except video play, where the open
     * name has an extra SD_ segment.
     */
    public final static String Module_Recorder_Real_Video_ModuleOpen = "Recorder_Real_Video";
    public final static String Module_Recorder_SD_Video_ModuleOpen = "Recorder_SD_Video";
    public final static String Module_Recorder_Download_Video_ModuleOpen = "Recorder_Download_Video";
    public final static String Module_Recorder_Setting_ModuleOpen = "Recorder_Setting";
    public final static String Module_Recorder_Setting_General_ModuleOpen = "Recorder_Setting_General";
    public final static String Module_Recorder_Setting_Capture_Type_ModuleOpen = "Recorder_Setting_Capture_Type";
    public final static String Module_Recorder_Setting_Voice_ModuleOpen = "Recorder_Setting_Voice";
    public final static String Module_Recorder_Setting_WiFi_ModuleOpen = "Recorder_Setting_WiFi";
    public final static String Module_Recorder_Setting_WiFi_Name_ModuleOpen = "Recorder_Setting_WiFi_Name";
    public final static String Module_Recorder_Setting_Voice_Size_ModuleOpen = "Recorder_Setting_Voice_Size";
    public final static String Module_Recorder_Setting_Video_ModuleOpen = "Recorder_Setting_Video";
    public final static String Module_Recorder_Setting_Cyclic_Video_Quality_ModuleOpen = "Recorder_Setting_Cyclic_Video_Quality";
    public final static String Module_Recorder_Setting_Good_Video_ModuleOpen = "Recorder_Setting_Good_Video";
    public final static String Module_Recorder_Setting_Urgency_Video_Strike_ModuleOpen = "Recorder_Setting_Urgency_Video_Strike";
    public final static String Module_Recorder_Setting_Intelligent_Security_ModuleOpen = "Recorder_Setting_Intelligent_Security";
    public final static String Module_Recorder_Setting_WiFi_Password_ModuleOpen = "Recorder_Setting_WiFi_Password";
    public final static String Module_Recorder_Setting_SD_Capacity_ModuleOpen = "Recorder_Setting_SD_Capacity";
    public final static String Module_Recorder_Version_ModuleOpen = "Recorder_Version";
    /**
     * This value starts with the SD video open name, so a startsWith test on that name also
     * matches this one.
     */
    public final static String Module_Recorder_Video_Play_ModuleOpen = "Recorder_SD_Video_Play";
	//事件部分
	//登录注册
	public final static String Event_OnClick_Account = "Launcher_Login_Account";
	/**
	 * Register and the two events that follow it share the Launcher_Login_Register prefix, so a
	 * prefix match on the Register value covers all three.
	 */
	public final static String Event_OnClick_Register = "Launcher_Login_Register";
	public final static String Event_OnClick_ForgetPassword = "Launcher_Login_ForgetPassword";
	public final static String Event_OnClick_Weixin = "Launcher_Login_Weixin";
	public final static String Event_OnClick_PhoneQuick = "Launcher_Login_PhoneQuick";
	public final static String Event_OnClick_VerifyPhone = "Launcher_Login_Register_VerifyPhone";
	public final static String Event_OnClick_PrivacyPolicy = "Launcher_Login_Register_PrivacyPolicy";
	//设置
	public final static String Event_OnClick_AccountSettings = "Launcher_Login_AccountSettings";
	/**
	 * Equals Event_OnClick_Help2, with a lower-case help segment. Because String comparison is
	 * case-sensitive, it differs from the Launcher_Help_ values in the help group.
	 */
	public final static String Event_OnClick_HelpSettings = "Launcher_help_help";
	/**
	 * Equals Event_OnClick_About, so the settings and help groups send the same string for the
	 * about entry.
	 */
	public final static String Event_OnClick_AboutSettings = "Launcher_help_AboutUs";
	/**
	 * Each of the seven account settings sub-events begins with the full AccountSettings event
	 * string, so a prefix match on that value picks up all of them as well as the parent.
	 */
	public final static String Event_OnClick_BindMail = "Launcher_Login_AccountSettings_BindMail";
	public final static String Event_OnClick_BindPhone = "Launcher_Login_AccountSettings_BindPhone";
	public final static String Event_OnClick_ChangePassword = "Launcher_Login_AccountSettings_ChangePassword";
	public final static String Event_OnClick_BindThirdAccount = "Launcher_Login_AccountSettings_BindThirdAccount";
	public final static String Event_OnClick_MyCar = "Launcher_Login_AccountSettings_MyCar";
	public final static String Event_OnClick_MyProfile = "Launcher_Login_AccountSettings_MyProfile";
	public final static String Event_OnClick_ExitAccount = "Launcher_Login_AccountSettings_ExitAccount";

	//事件部分
	public final static String Event_OnClick_DisplaySetting = "Launcher_Setting_DisplaySetting";
	public final static String Event_OnClick_VoiceSettings = "Launcher_Setting_VoiceSettings";
	public final static String Event_OnClick_NavigationSettings = "Launcher_Setting_NavigationSettings";
	public final static String Event_OnClick_MessageSettings = "Launcher_Setting_MessageSettings";
	public final static String Event_OnClick_InterSettings = "Launcher_Setting_InterconnectionSettings";
	public final static String Event_OnClick_FeedBackSettings = "Launcher_Setting_FeedBackSettings";
	public final static String Event_OnClick_ContactUsSettings = "Launcher_Setting_ContactUsSettings";
	//信息

	public final static String Event_OnClick_NotDisturb = "Launcher_Message_NotDisturb";
	public final static String Event_OnClick_Exit = "Launcher_Message_Exit";
	public final static String Event_OnClick_Return = "Launcher_Message_Return";
	/**
	 * Despite the similar name, this value differs from Event_OnClick_Delete, which is
	 * Launcher_HomePage_Delete.
	 */
	public final static String Event_OnClick_Delete2 = "Launcher_Message_Delete";
	public final static String Event_OnClick_KnowMore = "Launcher_Message_KnowMore";
	//语音入口
	public final static String Event_OnClick_VoiceEntry = "Launcher_Voice_VoiceEntry";
	/**
	 * The six voice entries all share Launcher_Voice_, so they are told apart only by their last
	 * segment.
	 */
	public final static String Event_OnClick_PhoneRecord = "Launcher_Voice_PhoneRecord";
	public final static String Event_OnClick_BluetoothRecord = "Launcher_Voice_BluetoothRecord";
	public final static String Event_OnClick_CarRecord = "Launcher_Voice_CarRecord";
	public final static String Event_OnClick_VoiceAwake = "Launcher_Voice_VoiceAwake";
	public final static String Event_OnClick_ManualAwake = "Launcher_Voice_ManualAwake";
	//组队
	public final static String Event_OnClick_Navigation = "Launcher_HomePage_Navigation";
	/**
	 * Uses the Launcher_GroupNavigation_ prefix shared by the later group events, unlike the entry
	 * just above it, which holds a HomePage string.
	 */
	public final static String Event_OnClick_SayLater = "Launcher_GroupNavigation_SayLater";
	//电话
	public final static String Event_OnClick_CallRecords = "Launcher_Phone_CallRecords";
	public final static String Event_OnClick_Contacts = "Launcher_Phone_Contacts";
	public final static String Event_OnClick_DialPhone = "Launcher_Phone_DialPhone";
	/**
	 * Extends the DialPhone value by one segment, so a prefix match on DialPhone also matches this
	 * number event.
	 */
	public final static String Event_OnClick_DialNumber = "Launcher_Phone_DialPhone_DialNumber";
	//电话-通话记录
	public final static String Event_OnClick_AllCalls = "Launcher_Phone_CallRecords_AllCalls";
	/**
	 * Both call record entries extend the CallRecords value, so a prefix test on that value
	 * matches the parent and both children.
	 */
	public final static String Event_OnClick_MissedCall = "Launcher_Phone_CallRecords_MissedCall";
	//道路救援
	public final static String Event_OnClick_RoadRescue = "Launcher_RescuePage_RoadRescue";
	/**
	 * The four rescue events all begin with Launcher_RescuePage_, so they differ only in their
	 * last segment.
	 */
	public final static String Event_OnClick_RoadCall = "Launcher_RescuePage_RoadCall";
	public final static String Event_OnClick_HealthCall = "Launcher_RescuePage_HealthCall";
	public final static String Event_OnClick_HealthLink = "Launcher_RescuePage_HealthLink";
	//周边-活动
	public final static String Event_OnClick_ActivityBox = "Launcher_Activity_Box";
	public final static String Event_OnClick_MyActivity = "Launcher_Activity_My";
	public final static String Event_OnClick_Operational = "Launcher_Activity_Operational";
	
	/***			HomePage			***/
	public final static String Event_OnClick_Voice = "Launcher_HomePage_Voice";
	public final static String Event_OnClick_Music = "Launcher_HomePage_Music";
	public final static String Event_OnClick_Add = "Launcher_HomePage_Add";
	/**
	 * Differs from Event_OnClick_Delete2, which carries the Message segment instead of HomePage.
	 */
	public final static String Event_OnClick_Delete = "Launcher_HomePage_Delete";
	public final static String Event_OnClick_Weather = "Launcher_HomePage_Weather";
	public final static String Event_OnClick_More = "Launcher_HomePage_More";
	/**
	 * Launcher_HomePage_Traffic is a prefix of the TrafficSimpleDiagram value on the next line, so
	 * a startsWith test on this value matches both.
	 */
	public final static String Event_OnClick_Traffic = "Launcher_HomePage_Traffic";
	public final static String Event_OnClick_TrafficSimpleDiagram = "Launcher_HomePage_TrafficSimpleDiagram";
	/**
	 * Differs from Page_Navigation (Launcher_SimplifiedNavigation), which has no HomePage segment,
	 * so the click name and the page name are separate strings.
	 */
	public final static String Event_OnClick_Navi = "Launcher_HomePage_SimplifiedNavigation";

	/**
	 * Differs from Page_Message (Launcher_MessagePage) and from the Launcher_Message_ events
	 * above.
	 */
	public final static String Event_OnClick_Message = "Launcher_HomePage_Message";
	public final static String Event_OnClick_Launcher = "Launcher_HomePage_Launcher";
	public final static String Event_OnClick_Phone = "Launcher_HomePage_Phone";
	public final static String Event_OnClick_QQMusic = "Launcher_HomePage_QQMusic";
	public final static String Event_OnClick_LocalMusic = "Launcher_HomePage_LocalMusic";
	public final static String Event_OnClick_User = "Launcher_HomePage_User";

	//周边
	public final static String Event_OnClick_4S = "Launcher_More_Perimeter_4S";
	public final static String Event_OnClick_Hospital = "Launcher_More_Perimeter_Hospital";
	public final static String Event_OnClick_Hotel = "Launcher_More_Perimeter_Hotel";
	public final static String Event_OnClick_PakingLot = "Launcher_More_Perimeter_PakingLot";
	public final static String Event_OnClick_Restaurant = "Launcher_More_Perimeter_Restaurant";
	public final static String Event_OnClick_GasStation = "Launcher_More_Perimeter_GasStation";
	public final static String Event_OnClick_BathRoom = "Launcher_More_Perimeter_BathRoom";
	public final static String Event_OnClick_Bank = "Launcher_More_Perimeter_Bank";
	/**
	 * This value is the prefix of the eight place events above it, so a startsWith test on it
	 * matches all nine.
	 */
	public final static String Event_OnClick_Perimeter = "Launcher_More_Perimeter";
	
	/***		帮助					***/
	public final static String Event_OnClick_Help2 = "Launcher_help_help";
	/**
	 * Uses Launcher_Help_ with a capital H. It therefore never equals the Help2 or About values,
	 * which use lower-case help.
	 */
	public final static String Event_OnClick_Problem = "Launcher_Help_CommonProblem";
	public final static String Event_OnClick_Adapter = "Launcher_Help_MobilePhoneAdapter";
	public final static String Event_OnClick_Link = "Launcher_Help_Link";
	public final static String Event_OnClick_Features = "Launcher_Help_Features";
	/**
	 * Same string as Event_OnClick_AboutSettings.
	 */
	public final static String Event_OnClick_About = "Launcher_help_AboutUs";

	/***		设置					***/
	public final static String Event_OnClick_Setting= "Launcher_UserPage_Setting";
	public final static String Event_OnClick_MyTrip = "Launcher_UserPage_MyTrip";
	/**
	 * Launcher_UserPage_Help is a prefix of the Page_Link, Page_Features, Page_Problem and
	 * Page_Adapter values, so a prefix match on this click name also matches those four page
	 * names.
	 */
	public final static String Event_OnClick_Help = "Launcher_UserPage_Help";
	public final static String Event_OnClick_Login = "Launcher_UserPage_Login";
	public final static String Event_OnClick_OfflineMap = "Launcher_UserPage_OfflineMap";

	/***		导航					***/
	public final static String Event_OnClick_ManualNavigation = "Launcher_Navi_ManualNavigation";

	/***		组队					***/
	public final static String Event_OnClick_GoNow = "Launcher_GroupNavigation_GoNow";
	/**
	 * Differs from Event_OnClick_Navigation despite the shared base name, because this value uses
	 * the GroupNavigation segment.
	 */
	public final static String Event_OnClick_Navigation2 = "Launcher_GroupNavigation_Navigation";
	public final static String Event_OnClick_Invite = "Launcher_GroupNavigation_Invite";
	public final static String Event_OnClick_ContinueView = "Launcher_GroupNavigation_ContinueView";
	public final static String Event_OnClick_ExitGroup= "Launcher_GroupNavigation_ExitGroup";
	public final static String Event_OnClick_AdhereExit = "Launcher_GroupNavigation_AdhereExit";

	/***		离线地图					***/
	public final static String Event_OnClick_City = "Launcher_OfflineMap_CityList";
	/**
	 * The five offline map events share Launcher_OfflineMap_. None of them equals
	 * Event_OnClick_OfflineMap, which uses the UserPage segment.
	 */
	public final static String Event_OnClick_Download = "Launcher_OfflineMap_DownloadManagement";
	public final static String Event_OnClick_AllPause = "Launcher_OfflineMap_AllPause";
	public final static String Event_OnClick_AllDownload = "Launcher_OfflineMap_AllDownload";
	public final static String Event_OnClick_AllUpdate = "Launcher_OfflineMap_AllUpdate";

	/***		版本					***/
	public final static String Event_OnClick_CarUpdate = "Launcher_AboutUs_CarUpdate";
	/**
	 * Both update events use Launcher_AboutUs_, which differs in case and layout from the
	 * Launcher_help_AboutUs value, so neither is a prefix of the other.
	 */
	public final static String Event_OnClick_PhoneUpdate = "Launcher_AboutUs_PhoneUpdate";

	/***		反馈					***/
	public final static String Event_OnClick_Feedback = "Launcher_Feedback_Feedback";

	/***		本地音乐					***/
	public final static String Event_OnClick_SoundSource = "Launcher_Music_SoundSource";
	/**
	 * Launcher_LocalMusic is also a prefix of both local music page names (Launcher_LocalMusicPage
	 * and its play detail page), so a prefix test on it matches this event and those pages. The
	 * sound source event uses a different Music segment.
	 */
	public final static String Event_OnClick_LocalMusic_MusicList = "Launcher_LocalMusic_MusicList";

	/***		QQ音乐					***/
	public final static String Event_OnClick_QQlMusic_ILike = "Launcher_QQMusic_ILike";
	/**
	 * Field names in this group are spelled with both QQl and QQ, but every value begins with
	 * Launcher_QQMusic_, so the field spelling has no effect on the string sent.
	 */
	public final static String Event_OnClick_QQlMusic_MusicMuseum = "Launcher_QQMusic_MusicMuseum";
	public final static String Event_OnClick_QQMusic_MusicList = "Launcher_QQMusic_MusicList";
	public final static String Event_OnClick_QQMusic_DownloadSongs = "Launcher_QQMusic_DownloadSongs";
	public final static String Event_OnClick_QQMusic_RecentlyPlayed = "Launcher_QQMusic_RecentlyPlayed";
	public final static String Event_OnClick_QQMusic_MusicCharts = "Launcher_QQMusic_MusicCharts";
	/**
	 * The six chart entries from here down each extend the MusicCharts value. This hot song value
	 * differs from the radio hot song value further down.
	 */
	public final static String Event_OnClick_QQlMusic_MusicCharts_HotSong = "Launcher_QQMusic_MusicCharts_HotSong";
	public final static String Event_OnClick_QQlMusic_MusicCharts_KSong = "Launcher_QQMusic_MusicCharts_KSong";
	public final static String Event_OnClick_QQlMusic_MusicCharts_HongKongTaiwan = "Launcher_QQMusic_MusicCharts_HongKongTaiwan";
	public final static String Event_OnClick_QQMusic_MusicCharts_Mainland = "Launcher_QQMusic_MusicCharts_Mainland";
	public final static String Event_OnClick_QQMusic_MusicCharts_NewSong = "Launcher_QQMusic_MusicCharts_NewSong";
	public final static String Event_OnClick_QQMusic_MusicCharts_NetworkSong = "Launcher_QQMusic_MusicCharts_NetworkSong";
	public final static String Event_OnClick_QQMusic_Radio = "Launcher_QQMusic_Radio";
	/**
	 * The eight radio entries from here down each extend the Radio value, so a prefix match on it
	 * covers all of them.
	 */
	public final static String Event_OnClick_QQlMusic_Radio_CarSubwoofer = "Launcher_QQMusic_Radio_CarSubwoofer";
	public final static String Event_OnClick_QQlMusic_Radio_HotSong = "Launcher_QQMusic_Radio_HotSong";
	public final static String Event_OnClick_QQlMusic_Radio_Sad = "Launcher_QQMusic_Radio_Sad";
	public final static String Event_OnClick_QQlMusic_Radio_Classic = "Launcher_QQMusic_Radio_Classic";
	public final static String Event_OnClick_QQlMusic_Radio_NetworkPopular = "Launcher_QQMusic_Radio_NetworkPopular";
	public final static String Event_OnClick_QQMusic_Radio_KTV = "Launcher_QQMusic_Radio_KTV";
	public final static String Event_OnClick_QQMusic_Radio_DJP = "Launcher_QQMusic_Radio_DJP";
	public final static String Event_OnClick_QQMusic_Radio_OnePerson = "Launcher_QQMusic_Radio_OnePerson";

	/**
	 * The seven codes are distinct plain integers from 1000 to 1006 and are not bit flags, so they
	 * suit equality or switch tests rather than masking. All is declared first but has the highest
	 * value.
	 */
	public final static int ModuleType_All = 1006;
	/**
	 * The single-module codes run 1000 to 1005 in declaration order. A new code must avoid every
	 * value from 1000 to 1006 to stay distinct.
	 */
	public final static int ModuleType_Phone = 1000;
	public final static int ModuleType_Nearby = 1001;
	public final static int ModuleType_Rescue = 1002;
	public final static int ModuleType_Navigation = 1003;
	public final static int ModuleType_LocalMusic = 1004;
	public final static int ModuleType_QQMusic = 1005;
	/**各模块 使用时间**/
	//路况模块
	public static long Time_ModuleTraffic_ModuleTime;
	//电话模块
	public static long Time_Phone_ModuleTime;
	//语音模块
	public static long Time_Voice_ModuleTime;
	//消息模块
	public static long Time_MeldeZaMessage_ModuleTime;
	//周边模块
	public static long Time_DynamicNearby_ModuleTime;
	//道路救援模块
	public static long Time_Rescue_ModuleTime;
	//本地音乐模块
	public static long Time_LocalMusic_ModuleTime;
	//QQ音乐模块
	public static long Time_QQMusic_ModuleTime;
	//酷我音乐模块
	public static long Time_KuwoMusic_ModuleTime;
	//简洁导航模块
	public static long Time_Navigation_ModuleTime;
	//组队导航模块
	public static long Time_GroupNavigation_ModuleTime;
	/**
	 * Unlike the constants above, this flag and the time fields before it can be changed. They
	 * start at false and 0, are shared by the whole process, and keep the last value written until
	 * code resets them or the process ends.
	 */
	public static boolean ModuleType_Phone_Process = false;
}
