/*
 * Groups numeric codes used as flags and states: small-ball display status, AUTH_ feature codes,
 * AUTH_CMD_ results, small-ball flags and camera states.
 */
package com.torsavel.mobile.common;

public class TffConstant {

	/**
	 * Display status takes 0, 1 or 2.
	 */
	public final static int tag_SmallBallDisplayStatus_hide = 0;
	public final static int tag_SmallBallDisplayStatus_show = 1;
	public final static int tag_SmallBallDisplayStatus_min = 2;

	/**
	 * Feature codes run 1 to 10, while the AUTH_CMD_ codes below reuse 1 to 9, so a value has
	 * meaning only together with the set it came from.
	 */
	public final static int AUTH_MIRROR = 1;
	public final static int AUTH_PHOTO = 2;
	public final static int AUTH_AUDIO = 3;
	public final static int AUTH_VIDEO = 4;
	public final static int AUTH_DOC = 5;
	public final static int AUTH_MICROPHONE = 6;
	public final static int AUTH_CAMERA = 7;
	public final static int AUTH_MIRROR_CONTROIL = 8;
	public final static int AUTH_SNAP_SHOT = 9;
	
	public final static int AUTH_REMOTE_CONTROL = 10;
	
	
	public static final int AUTH_CMD_WAITING = 1;
	public static final int AUTH_CMD_REFUSE = 2;
	public static final int AUTH_CMD_CANCEL = 3;
	public static final int AUTH_CMD_TIMEOUT = 4;
	public static final int AUTH_CMD_REFRESH = 5;
	public static final int AUTH_CMD_NEED_AUTH = 6;
	public static final int AUTH_CMD_AGREE = 7;
	public static final int AUTH_CMD_CHECK_AUTH = 8;
	public static final int AUTH_CMD_NEEDNT_AUTH = 9;
	
	

	/**
	 * FLAG_SMALLBALL_CLEAR (0) is the initial ActivityTracker.stateFlag; the other small-ball
	 * flags take 1 to 4.
	 */
	final public static short FLAG_SMALLBALL_UPDATE = 1;
	final public static short FLAG_SMALLBALL_REFRESH = 2;
	// 隐藏全部浮窗
	final public static short FLAG_SMALLBALL_HIDE = 3;
	final public static short FLAG_SMALLBALL_CLEAR = 0;

	// 显示小球
	final public static short FLAG_SMALLBALL_SHOW = 4;

	// 镜像状态：镜像中(可以接收子UI命令)
	public final static short FLAG_CAMERA_STATE_PLAY = 1;
	// 镜像状态：停止(不可接收子UI命令)
	public final static short FLAG_CAMERA_STATE_STOP = 0;

	// 镜像远程控制(启用预览或录制中)
	public final static short FLAG_CAMERA_STATE_OPEN_PREVIEW = 11;
	/**
	 * With OPEN_PREVIEW these run 11 to 14, apart from the play and stop states 0 and 1, which
	 * share values with the small-ball flags.
	 */
	public final static short FLAG_CAMERA_STATE_CLOSE_PREVIEW = 12;
	public final static short FLAG_CAMERA_STATE_RECORDING = 13;
	public final static short FLAG_CAMERA_STATE_UNRECORD = 14;
}
