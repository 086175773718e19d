/*
 * Translates local key numbers 1 to 12 into the SDK's remote key values, using a map built on the
 * first lookup. Home, back and menu map to key values, 4 to 8 map to the D-pad, and 9 to 12 map to
 * page and volume values.
 */
package com.example.nv_screen_projection.remotecontrol

import com.torsavel.mobile.common.RemoteValues

object RemoteKeyHelper {

    // REMOTE_KEY_HOME_FUNCTION
    private const val REMOTE_KEY_HOME = 1
    // REMOTE_KEY_BACK_FUNCTION
    private const val REMOTE_KEY_BACK = 2
    // REMOTE_KEY_MENU_FUNCTION
    private const val REMOTE_KEY_MENU = 3

    // REMOTE_KEY_PAD_LEFT_FUNCTION
    private const val REMOTE_KEY_PAD_LEFT = 4
    // REMOTE_KEY_PAD_RIGHT_FUNCTION
    private const val REMOTE_KEY_PAD_RIGHT = 5
    // REMOTE_KEY_PAD_UP_FUNCTION
    private const val REMOTE_KEY_PAD_UP = 6
    // REMOTE_KEY_PAD_DOWN_FUNCTION
    private const val REMOTE_KEY_PAD_DOWN = 7
    // REMOTE_KEY_PAD_OK_FUNCTION
    private const val REMOTE_KEY_PAD_OK = 8

    // REMOTE_KEY_PAGE_UP
    private const val REMOTE_KEY_PAGE_UP = 9
    // REMOTE_KEY_PAGE_DOWN
    private const val REMOTE_KEY_PAGE_DOWN = 10
    // REMOTE_KEY_VOLUME_UP
    private const val REMOTE_KEY_VOL_UP = 11
    // REMOTE_KEY_VOLUME_DOWN
    private const val REMOTE_KEY_VOL_DOWN = 12

    // local key -> remote key code
    private val keyMap: MutableMap<Int, Int> by lazy {
        // 12 entries fit in an initial capacity of 15, which rounds up to 16 with a resize
        // threshold of 12, so filling the map never triggers a resize.
        HashMap<Int, Int>(15).apply {
            this[REMOTE_KEY_HOME] = RemoteValues.REMOTE_VALUE_KEY_HOME
            this[REMOTE_KEY_BACK] = RemoteValues.REMOTE_VALUE_KEY_BACK
            this[REMOTE_KEY_MENU] = RemoteValues.REMOTE_VALUE_KEY_MENU

            this[REMOTE_KEY_PAD_LEFT] = RemoteValues.REMOTE_KEYCODE_DPAD_LEFT
            this[REMOTE_KEY_PAD_RIGHT] = RemoteValues.REMOTE_KEYCODE_DPAD_RIGHT
            this[REMOTE_KEY_PAD_UP] = RemoteValues.REMOTE_KEYCODE_DPAD_UP
            this[REMOTE_KEY_PAD_DOWN] = RemoteValues.REMOTE_KEYCODE_DPAD_DOWN
            this[REMOTE_KEY_PAD_OK] = RemoteValues.REMOTE_KEYCODE_DPAD_CENTER

            this[REMOTE_KEY_PAGE_UP] = RemoteValues.REMOTE_VALUE_PAGE_UP
            this[REMOTE_KEY_PAGE_DOWN] = RemoteValues.REMOTE_VALUE_PAGE_DOWN
            this[REMOTE_KEY_VOL_UP] = RemoteValues.REMOTE_VALUE_VOL_UP
            this[REMOTE_KEY_VOL_DOWN] = RemoteValues.REMOTE_VALUE_VOL_DOWN
        }
    }

    /**
     * A null or unmapped cmd gives null. For example, 8 returns the D-pad center value and 13
     * returns null, so callers must handle a missing code.
     */
    fun getRemoteCodeByCmd(cmd: Int?): Int? {
        return keyMap[cmd]
    }
}
