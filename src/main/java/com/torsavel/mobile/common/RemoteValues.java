/*
 * Defines integer codes for remote-control keys and actions.
 */
package com.torsavel.mobile.common;

public class RemoteValues
{
	/**
	 * Directional-pad codes run 10 to 14, followed by volume, page, menu and power codes at 15 to
	 * 20.
	 */
	final public static int REMOTE_KEYCODE_DPAD_LEFT = 10;
	final public static int REMOTE_KEYCODE_DPAD_RIGHT = 11;
	final public static int REMOTE_KEYCODE_DPAD_UP = 12;
	final public static int REMOTE_KEYCODE_DPAD_DOWN = 13;
	final public static int REMOTE_KEYCODE_DPAD_CENTER = 14;	
	final public static int REMOTE_VALUE_VOL_UP = 15;
	final public static int REMOTE_VALUE_VOL_DOWN= 16;	
	final public static int REMOTE_VALUE_PAGE_UP= 17;
	final public static int REMOTE_VALUE_PAGE_DOWN= 18;
	final public static int REMOTE_VALUE_KEY_MENU= 19;
	final public static int REMOTE_VALUE_POWEROFF= 20;	
	
	/**
	 * Codes 1 to 8 form a separate block, 9 is unused, and 67 to 69 sit apart from both blocks, so
	 * no two constants share a value.
	 */
	final public static int REMOTE_VALUE_KEY_HOME = 1;
	final public static int REMOTE_VALUE_KEY_BACK = 2;
	final public static int REMOTE_VALUE_ENTER_TOUCH = 3;
	final public static int REMOTE_VALUE_ENTER_MARK = 4;
	final public static int REMOTE_VALUE_MARK_CLEAN = 5;
	final public static int REMOTE_VALUE_MARK_SETTING = 6;
	final public static int REMOTE_VALUE_POINT_CLICK = 7;
	final public static int REMOTE_VALUE_KEY_CLEAR = 8;
	final public static int REMOTE_VALUE_DEL = 67;
	final public static int REMOTE_VALUE_ENTER = 68;
	final public static int REMOTE_VALUE_CUSTOM = 69;
}
