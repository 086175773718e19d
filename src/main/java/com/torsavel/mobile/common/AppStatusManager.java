/*
 * Keeps one process-wide playback status and the IP it refers to, both static and guarded by the
 * shared statusLock, which GlobalData also takes for its play IP. Setters log their caller, then
 * write under the lock. Getters and the is predicates take the lock, read or compare once, and
 * release it. The status is free or a playing, played or stoping value for each of mirror, video,
 * music and photo.
 */
package com.torsavel.mobile.common;

import android.util.Log;

import com.torsavel.mobile.utils.LogS;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class AppStatusManager {

    public static String ipAddress = "0.0.0.0";

    /**
     * Starts as free, so isFree is true until a setter runs.
     */
    private static EnumAppStatus appStatus = EnumAppStatus.free;

    /**
     * Public so other classes can guard their own fields with it, as GlobalData does for its play
     * IP. Every hold in this class is one read, compare or write between lock and unlock.
     */
    public static Lock statusLock = new ReentrantLock();

    /**
     * Returns a snapshot; a separate getAppStatusIp call takes the lock on its own, so the two
     * results may come from different setter calls.
     */
    public static EnumAppStatus getAppStatus() {
        AppStatusManager.statusLock.lock();
        EnumAppStatus s = appStatus;
        AppStatusManager.statusLock.unlock();
        return s;
    }

    public static String getAppStatusIp() {
        AppStatusManager.statusLock.lock();
        String ip = ipAddress;
        AppStatusManager.statusLock.unlock();
        return ip;
    }

    /**
     * Changes only the status and leaves ipAddress as it was; the caller that LogS.whoCalledMe(2)
     * names is logged before the lock is taken.
     */
    public static void setAppStatus2(EnumAppStatus mEnumAppStatus) {
        String who = LogS.whoCalledMe(2);
        Log.i("app_status", "who=" + who + " called setAppStatus(),mEnumAppStatus="
                + mEnumAppStatus + ", who="+who );

        AppStatusManager.statusLock.lock();
        appStatus = mEnumAppStatus;
        AppStatusManager.statusLock.unlock();
    }

    public static void setAppStatusIp(EnumAppStatus mEnumAppStatus,
                                      String ip) {

        String who = LogS.whoCalledMe(2);
        Log.i("app_status", "who=" + who + " called setAppStatusIP(),mEnumAppStatus="
                + mEnumAppStatus + ",m_addr=" + ip + ", who="+who);

        // Both fields change in one lock hold, so a reader holding the lock never sees the new IP
        // together with the old status.
        AppStatusManager.statusLock.lock();
        ipAddress = ip;
        appStatus = mEnumAppStatus;
        AppStatusManager.statusLock.unlock();
    }

    public static boolean isFree() {
        boolean bsStatus;
        AppStatusManager.statusLock.lock();
        bsStatus = appStatus == EnumAppStatus.free;
        AppStatusManager.statusLock.unlock();

        return bsStatus;

    }

    public static boolean isPlayedMirror() {
        boolean bsStatus;
        AppStatusManager.statusLock.lock();
        bsStatus = appStatus == EnumAppStatus.played_mirror;
        AppStatusManager.statusLock.unlock();

        return bsStatus;

    }
    public static boolean isPlayingMirror() {
        boolean bsStatus;
        AppStatusManager.statusLock.lock();
        bsStatus = appStatus == EnumAppStatus.playing_mirror;
        AppStatusManager.statusLock.unlock();

        return bsStatus;

    }
    /**
     * Covers video, music and photo but not mirror; isAnyPlayed checks the same three plus mirror.
     */
    public static boolean isPlayedMedia() {
        boolean bsStatus;
        AppStatusManager.statusLock.lock();
        bsStatus = appStatus == EnumAppStatus.played_video || appStatus == EnumAppStatus.played_music || appStatus == EnumAppStatus.played_photo;
        AppStatusManager.statusLock.unlock();
        return bsStatus;
    }
    public static boolean isPlayingMedia() {
        boolean bsStatus;
        AppStatusManager.statusLock.lock();
        bsStatus = appStatus == EnumAppStatus.playing_video || appStatus == EnumAppStatus.playing_music || appStatus == EnumAppStatus.playing_photo;
        AppStatusManager.statusLock.unlock();
        return bsStatus;
    }
    public static boolean isPlayedMusic() {
        boolean bsStatus;
        AppStatusManager.statusLock.lock();
        bsStatus = appStatus == EnumAppStatus.played_music;
        AppStatusManager.statusLock.unlock();

        return bsStatus;

    }
    public static boolean isPlayingMusic() {
        boolean bsStatus;
        AppStatusManager.statusLock.lock();
        bsStatus = appStatus == EnumAppStatus.playing_music;
        AppStatusManager.statusLock.unlock();
        return bsStatus;

    }
    public static boolean isPlayedPhoto() {
        boolean bsStatus;
        AppStatusManager.statusLock.lock();
        bsStatus = appStatus == EnumAppStatus.played_photo;
        AppStatusManager.statusLock.unlock();

        return bsStatus;

    }
    public static boolean isPlayingPhoto() {
        boolean bsStatus;
        AppStatusManager.statusLock.lock();
        bsStatus = appStatus == EnumAppStatus.playing_photo;
        AppStatusManager.statusLock.unlock();

        return bsStatus;

    }
    public static boolean isAnyPlayed() {
        boolean bsStatus;
        AppStatusManager.statusLock.lock();
        bsStatus = appStatus == EnumAppStatus.played_mirror || appStatus == EnumAppStatus.played_video || appStatus == EnumAppStatus.played_music || appStatus == EnumAppStatus.played_photo;
        AppStatusManager.statusLock.unlock();

        return bsStatus;

    }
    /**
     * True for the playing value of any of the four kinds, mirror included, unlike isPlayingMedia.
     */
    public static boolean isAnyPlaying() {
        boolean bsStatus;
        AppStatusManager.statusLock.lock();
        bsStatus = appStatus == EnumAppStatus.playing_mirror || appStatus == EnumAppStatus.playing_video || appStatus == EnumAppStatus.playing_music || appStatus == EnumAppStatus.playing_photo;
        AppStatusManager.statusLock.unlock();

        return bsStatus;

    }
    /**
     * True for any of the four stoping values, spelled as in the enum.
     */
    public static boolean isAnyStopping() {
        boolean bsStatus;
        AppStatusManager.statusLock.lock();
        bsStatus = appStatus == EnumAppStatus.stoping_mirror || appStatus == EnumAppStatus.stoping_video || appStatus == EnumAppStatus.stoping_music || appStatus == EnumAppStatus.stoping_photo;
        AppStatusManager.statusLock.unlock();

        return bsStatus;

    }
    public static boolean isPlayedVideo() {
        boolean bsStatus;
        AppStatusManager.statusLock.lock();
        bsStatus = appStatus == EnumAppStatus.played_video;
        AppStatusManager.statusLock.unlock();

        return bsStatus;

    }
    public static boolean isPlayingVideo() {
        boolean bsStatus;
        AppStatusManager.statusLock.lock();
        bsStatus = appStatus == EnumAppStatus.playing_video;
        AppStatusManager.statusLock.unlock();

        return bsStatus;

    }

    /**
     * Thirteen values: free, then playing, played and stoping for mirror, video, music and photo,
     * in that order, which is also their ordinal order.
     */
    public enum EnumAppStatus
    {
        free,
        playing_mirror,
        played_mirror,
        stoping_mirror,
        playing_video,
        played_video,
        stoping_video,
        playing_music,
        played_music,
        stoping_music,
        playing_photo,
        played_photo,
        stoping_photo;
    }


}
