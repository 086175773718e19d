/*
 * Lists integer codes as interface constants, grouped by offset from four bases: BASE is 4096,
 * BASE1 is BASE + 100, BASE2 is BASE + 200 and BASE3 is BASE2 + 100. Offsets are declared out of
 * order, but each is used once within its block. BASE takes 1 to 22 (4097 to 4118), BASE1 takes 1
 * to 71, BASE2 takes 1 to 7 (4297 to 4303) and BASE3 takes 1 to 3 (4397 to 4399), so no two codes
 * share a value.
 */
package com.torsavel.mobile.common;

public interface What
{
	/**
	 * -1 lies below every block, so it cannot equal any other code here.
	 */
	static final int ACTIVITY_GONE = -1;
	static final int BASE = 1024 * 4;
	
	static final int EXIT_APP = BASE + 1;
	static final int REQUEST_TIMEOUT = BASE + 2;
	static final int DIALOG_INCOMPATIBLE_TIPS = BASE + 3;
	static final int DIALOG_CHANGE_MODE = BASE + 4;
	static final int DIALOG_UPDATE_PROGRESS = BASE + 5;
	static final int DIALOG_BY_RECEIVER = BASE + 6;
	static final int DIALOG_HAS_UPDATE = BASE + 7;
	static final int DIALOG_SCREENSHARE_LIMIT = BASE + 8;
	static final int DIALOG_INPUT_PINCODE = BASE + 9;
	static final int TOAST_BY_RECEIVER = BASE + 10;
	static final int UPDATE_POS_UI = BASE + 11;
	static final int UPDATE_PHOTOSCALE = BASE + 12;
	static final int DIALOG_INPUT_MOBILEDEVNAME = BASE + 13;
	static final int DIALOG_HAVENO_FLOAT_PERMISSION = BASE + 14;
	static final int DIALOG_GIVEUP_HOST_PERMISSION = BASE + 15;
	static final int DIALOG_ACROSS_IP_CONNECT = BASE + 16;
	static final int DIALOG_NFC_NEED_PERMISSION = BASE + 17;
	static final int DIALOG_PULLPLAY_ACCEPT = BASE + 19;
	static final int DIALOG_WELCOME_DIALOG = BASE + 18;
	static final int DIALOG_PUSHPLAY_ACCEPT = BASE + 20;
	static final int DIALOG_PERRIMISSION_NOTIFY = BASE + 21;
	/**
	 * REQUEST_REJECT at BASE + 22 = 4118 is the highest code in the first block; the next free
	 * offset is 23.
	 */
	static final int REQUEST_REJECT = BASE + 22;
	
	
	/**
	 * BASE1 = 4196. Its offsets go up to 71 (4267), which stays below BASE2 (4296), so the two
	 * blocks don't meet.
	 */
	final static int BASE1 = BASE + 100;
	static final int APP_HAS_UPDATE_TIPS = BASE1 + 2;
	static final int APP_UPDATE_NO_TIPS = BASE1 + 3;
	static final int APP_UPDATE_SUCCESS = BASE1 + 4;
	static final int APP_UPDATE_FAILED = BASE1 + 5;
	static final int APP_UPDATE_PROGRESS = BASE1 + 6;

	/**
	 * Offset 1 of BASE1 gives 4197; declaring it after offsets 2 to 6 does not change its value.
	 */
	static final int REQUEST_PERMISSION = BASE1 + 1;

	static final int NETWORK_CANT_USE = BASE1 + 7;
	static final int DIALOG_SWITCH_DEVICE = BASE1 + 8;
	static final int START_MIRROR = BASE1 + 9;
	static final int STOP_MIRROR = BASE1 + 10;

	static final int CAMERA_PHOTO_STOP = BASE1 + 53;
	static final int CAMERA_PHOTO_PLAY_FAILED = BASE1 + 35; 
	static final int CAMERA_PLAY_OK = BASE1 + 54;

	static final int CAMERA_PLAY_STOP = BASE1 + 31;
	
	static final int SERVER_SCREEN_READY = BASE1 + 18;
	// 开始镜像前，先询问phone状态，提示是否确定要开始镜像
	static final int MASTERCTL_CALL_MIRROR = BASE1 + 16;
	static final int MSG_SHOW_ZK_SETTINGS_VIEW_STATUS = BASE1 + 58;
	static final int MODIFY_SETTINGS_CONFIG = BASE1 + 17;

	/**
	 * 推送：暂停发送子UI消息 * 拉取：暂停远程控制
	 */
	static final int MSG_DISABLE_REMOTE_CONTROL = BASE1 + 52;

	static final int SNAPSHOT_NOT_ALLWED = BASE1 + 29;
	static final int SERVER_NOT_ALLOW = BASE1 + 30;

	static final int REMOTE_CONTROL_READY = BASE1 + 23;
	
	static final int CLEAN_MARK = BASE1 + 26;

	static final int PIN_CODE_INPUT_ERROR = BASE1 + 15;
	static final int PIN_CODE_INPUT_OK = BASE1 + 14;
	
	/**
	 * BASE2 = 4096 + 200 = 4296, which leaves BASE1 room for offsets up to 99, so a new BASE1 code
	 * such as offset 72 (4268) stays clear of it.
	 */
	final static int BASE2 = BASE + 200;
	
	/**
	 * Still a BASE1 code, 4196 + 27 = 4223, even though it follows BASE2.
	 */
	static final int PIN_CODE_INPUT_CANCEL = BASE1 + 27; 

	// 刷新功能菜单
	static final int REFRESH_FUNC_MODES_UI = BASE1 + 42;
	static final int MSG_OPEN_SOCKET_FAILED = BASE1 + 39;
	
	static final int DOCUMENT_PLAY_CREATE_ERROR = BASE1 + 37;
	static final int DOCUMENT_PLAY_NO_MEMORY = BASE1 + 36;

	static final int REFUSE_PLAY_BY_LOCK_MODE = BASE1 + 33;
	
	// 拒绝播放，主控正在演讲
	static final int REFUSE_PLAY_BY_MASTER_PAPA_MODE = BASE1 + 34; 
	static final int REFUSE_PLAY_BY_UNALLOW_SPEAK = BASE1 + 41;
	static final int DOCUMENT_PLAY_RECEIVER_PARSER_DOC_ERR = BASE1 + 32;
	static final int MICROPHONE_PLAY_STOP = BASE1 + 25;
	/**
	 * BASE1 + 28 = 4224, which UdpService posts when the receiver's screen stops.
	 */
	static final int SERVER_SCREEN_STOP = BASE1 + 28;
	
	/** 更新图片 */
	static final int MSG_REFRESH_IMAGE = BASE1 + 38;
	
	static final int DOCUMENT_PLAY_READY = BASE1 + 19;
	static final int DOCUMENT_PLAY_NO_WPS = BASE1 + 20; 
	
	static final int GET_DOCUMENT_FINISH = BASE1 + 24;

	
	/**
	 * BASE3 = 4296 + 100 = 4396.
	 */
	final static int BASE3 = BASE2 + 100;
	
	static final int MODIFY_FILE_NAME = BASE1 + 21;
	// 准备获取app列表
	static final int GET_APPS_READY = BASE1 + 22;
	static final int MSG_MOBILE_DEV_WIFI_CONNECT = BASE1 + 62;
	
	static final int MOBILE_DEV_CONNECT_SUCCESS = BASE1 + 43;
	static final int MOBILE_DEV_CONNECT_FAILED = BASE1 + 44;
	static final int MOBILE_DEV_CONNECT_FAILED2 = BASE1 + 48;
	
	static final int MOBILE_DEV_CONNECT_NEED_PINCODE = BASE1 + 56;
	static final int MOBILE_DEV_WIFI_CONNECT_TIMEOUT = BASE1 + 57;
	
	
	static final int MSG_GET_DEVICE_LIST_DELAYED_NEED_TIPS = BASE1 + 50;
	
	
	static final int MSG_DEVICE_REMOVED = BASE1 + 47;
	static final int MSG_MIN_SMALLBALL_UI_DELAY = BASE1 + 51;
	
	static final int MSG_PERMISSION_NOTIFY_ACCEPT = BASE1 + 66;
	// 通知主界面重置所有状态
	static final int MSG_DISABLE_SERVER_SCREEN = BASE1 + 70;
	
	/**
	 * BASE1 + 71 = 4267; 4248 (BASE1 + 52) stays MSG_DISABLE_REMOTE_CONTROL, which UdpService
	 * posts when the receiver refuses remote control.
	 */
	static final int MSG_DISABLE_SUB_FUNCVIEW = BASE1 + 71;
	
	// 延时显示小球ui
	static final int MSG_SHOW_SMALLBALL_UI_DELAY = BASE1 + 55;
	
	static final int MOBILE_DEV_CONNECT_LOADING = BASE1 + 46;
	static final int MOBILE_DEV_CONNECT_CLEAR = BASE1 + 45;
	static final int MSG_DEV_DISCONNECTED = BASE1 + 59;
	static final int REFUSE_PLAY_BY_SOME_REASON = BASE1 + 60;
	static final int MSG_GET_DEVICE_LIST_DELAYED = BASE1 + 49;
	
	
	// 获取同设备列表消息
	static final int GET_DEVICE_LIST = BASE1 + 11;
	static final int GET_DEVICE_LIST_OK = BASE1 + 12;
	static final int GET_DEVICE_LIST_TIMEOUT = BASE1 + 13;
	static final int GET_DEVICE_LIST_TIMEOUT_BY_THREAD = BASE1 + 40;
	
	/**
	 * PAUSE_MOVIE is 4300 and RESUME_MOVIE 4299, both above START_MOVIE at 4297 and STOP_MOVIE at
	 * 4298.
	 */
	final static int PAUSE_MOVIE = BASE2 + 4;
	final static int RESUME_MOVIE = BASE2 + 3;
	
	final static int START_MOVIE = BASE2 + 1;
	final static int STOP_MOVIE = BASE2 + 2;
	final static int VIDEONAME_TOO_LONG = BASE2 + 5;
	final static int STOP_SERVER_SCREEN = BASE2 + 6;
	/**
	 * STOP_HEARTBIT_TIMEOUT at 4303 is the highest BASE2 offset in use.
	 */
	final static int STOP_HEARTBIT_TIMEOUT = BASE2 + 7;
	
	/**
	 * 受邀设备
	 */
	static final int MSG_REFRESH_DEVICE = BASE1 + 68;
	
	// 扫描相册文件列表
	static final int SCANALBUMS_BEGIN = BASE3 + 1;
	/**
	 * SCANALBUMS_BEGIN and SCANALBUMS_END are 4397 and 4398.
	 */
	static final int SCANALBUMS_END = BASE3 + 2;
	
	static final int HAVENO_PERMISSION = BASE3 + 3;
	
	final static int MSG_AUTH_ACCEPT = BASE1 + 65;
	final static int MSG_PULLPLAY_WAIT_TIMEOUT = BASE1 + 61;
	// 音量调整
	final static int GET_MEDIA_VOL_SUCCESS = BASE1 + 67;
	
	/**
	 * MSG_REFRESH_REMOTE is 4265.
	 */
	static final int MSG_REFRESH_REMOTE = BASE1 + 69;
	
	
	static final int GET_APPS_FAILED = BASE1 + 63;
	/**
	 * GET_APPS_FAILED and GET_APPS_SUCCESS are 4259 and 4260, well after GET_APPS_READY at 4218.
	 */
	static final int GET_APPS_SUCCESS = BASE1 + 64;
	
	
}
