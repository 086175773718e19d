/*
 * Pools four kinds of reusable objects: audio data, command, touch and picture records. Each kind
 * has its own lock, a bounded queue of free objects and a count of objects created so far. An
 * allocate method polls the free queue under the lock and creates a new object only when the queue
 * is empty and the count is below the cap. It runs init on whatever it returns and otherwise
 * returns null. The matching free method offers the object back under the same lock, so callers
 * must handle a null allocation and hand each object back once when done.
 */
package com.torsavel.mobile.common;

import com.torsavel.mobile.bean.AudioDataInfo;
import com.torsavel.mobile.bean.CmdInfo;
import com.torsavel.mobile.bean.MouseTouchInfo;
import com.torsavel.mobile.bean.PicDataInfo;
import com.torsavel.mobile.utils.LogS;
import com.torsavel.mobile.utils.TFFLogUtil;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * CmdInfo and related data object pools
 */
public class CmdInfoPool {

	/**
	 * 控制信息队列
	 */
	public static final int CMDINFO_QUEUE_MAX = 1024;

	/** 图片队列 */
	private static final int PHOTO_DATA_INFO_QUEUE_MAX = 40;
	/**
	 * Audio队列大小
	 */
	private static final int AUDIO_DATA_INFO_QUEUE_MAX = 200;

	/** CmdInfo锁Mutex */
	private static Lock cmdInfoLock = new ReentrantLock();
	/** 图片锁Mutex */
	private static Lock picDataInfoLock = new ReentrantLock();
	/** Touch Info锁 */
	private static Lock mouseTouchLock = new ReentrantLock();
	/** 音频数据锁 */
	private static Lock audioDataInfoLock = new ReentrantLock();
	/** 图片PicDataInfo队列 */
	public static BlockingQueue<PicDataInfo> picDataInfoQueue = new ArrayBlockingQueue<PicDataInfo>(PHOTO_DATA_INFO_QUEUE_MAX);
	/** CmdInfo 队列 */
	public static BlockingQueue<CmdInfo> cmdInfoQueue = new ArrayBlockingQueue<CmdInfo>(CMDINFO_QUEUE_MAX);

	/** 鼠标信息对象队列 */
	public static BlockingQueue<MouseTouchInfo> mouseTouchQueue = new ArrayBlockingQueue<MouseTouchInfo>(
			CMDINFO_QUEUE_MAX / 16);

	/** 图片Info增 */
	public static int picDataInfoAllocatedCount = 0;

	/** MouseTouchInfo分配计数--初始大小 */
	public static int mouseTouchAllocatedCount = 0;

	/**
	 * Capacity equals the audio cap of 200, so every object ever created fits back into the queue.
	 */
	private static BlockingQueue<AudioDataInfo> audioDataInfoQueue = new ArrayBlockingQueue<AudioDataInfo>(AUDIO_DATA_INFO_QUEUE_MAX);
	/** CMD 增 */
	public static int cmdInfoAllocatedCount = 0;

	/** 音频AudioDataInfo分配计数 */
	private static int audioDataInfoAllocatedCount = 0;

	/**
	 * Counts allocateCmdInfo calls, failed ones included, and wraps to 0 once it passes 10000.
	 */
	private static int cmdInfoCounter = 0;

	/**
	 * Counts freeCmdInfo calls, null arguments included, with the same wrap at 10000.
	 */
	private static int freeCmdInfoCounter = 0;

	/**
	 * 从队列中取出空闲的 AudioDataInfo 对象，若队列为空且已分配obj_count<MAX，
	 * 则new新对象，返回此对象
	 * 
	 * @return
	 */
	public static AudioDataInfo allocateAudioDataInfo() {
		// Poll, cap check and count increment all run under one lock, so two threads cannot both
		// create the object that would pass the cap.
		audioDataInfoLock.lock();
		AudioDataInfo audioDataInfo = audioDataInfoQueue.poll();
		if (audioDataInfo == null) {
			if (audioDataInfoAllocatedCount < AUDIO_DATA_INFO_QUEUE_MAX) {
				// Each new audio object is built with 1024*10 = 10240 as its size argument, and at
				// most 200 are ever created.
				audioDataInfo = new AudioDataInfo(1024*10);
				++audioDataInfoAllocatedCount;
			} else {
				// Queue empty and cap reached: the error is logged and null is returned.
				TFFLogUtil.e("ObjectManager",
						"allocateAudioDataInfoObj() failed, audio_data_info_allocated_count="
								+ audioDataInfoAllocatedCount + ",MAX_COUNT_AUDIO_DATA_INFO=" + AUDIO_DATA_INFO_QUEUE_MAX);
			}
		}
		if (audioDataInfo != null) {
			// init runs on recycled and newly created objects alike before the object is handed
			// out.
			audioDataInfo.init();
		}
		audioDataInfoLock.unlock();
		return audioDataInfo;
	}

	/**
	 * 从队列中取出空闲的 CmdInfo 对象，若队列为空且已分配cmdInfo_allocated_count<MAX，
	 * 则new新对象，返回此对象
	 * 
	 * @return
	 */
	public static CmdInfo allocateCmdInfo() {
		cmdInfoLock.lock();
		CmdInfo obj = cmdInfoQueue.poll();
		if (obj == null) {
			if (cmdInfoAllocatedCount < CMDINFO_QUEUE_MAX) {
				obj = new CmdInfo();
				// The pre-incremented count becomes the id, so created objects get ids 1 through
				// 1024 in creation order.
				obj.obj_id = ++cmdInfoAllocatedCount;
			} else {
				TFFLogUtil.e("ObjectManager",
						"allocateCmdInfoObj failed because cmdInfo_allocated_count > CMDINFO_QUEUE_MAX =" + CMDINFO_QUEUE_MAX);
			}
		}
		if (obj != null) {
			obj.init();
		}
		++cmdInfoCounter;
		cmdInfoLock.unlock();
		if (cmdInfoCounter > 10000) {
			cmdInfoCounter = 0;
		}
		return obj;
	}

	/**
	 * 从队列中取出空闲的 MouseTouchInfo 对象，若队列为空且已分配mouseTouch_allocated_count<MAX，
	 * 则new新对象，返回此对象
	 * 
	 * @return
	 */
	public static MouseTouchInfo allocateMouseTouchInfo() {
		mouseTouchLock.lock();
		MouseTouchInfo obj = mouseTouchQueue.poll();
		if (obj == null) {
			// Cap is 1024 / 16 = 64, matching the queue capacity; once it is reached with no free
			// object, null is returned without a log entry.
			if (mouseTouchAllocatedCount < CMDINFO_QUEUE_MAX / 16) {
				obj = new MouseTouchInfo();
				++mouseTouchAllocatedCount;
			}
		}
		if (obj != null) {
			obj.init();
		}
		mouseTouchLock.unlock();
		return obj;
	}

	/**
	 * 从队列中取出空闲的 PicDataInfo
	 * 对象，若队列为空且已分配picDataInfoAllocatedCount<PHOTO_DATA_INFO_QUEUE_MAX，
	 * 则new新对象，返回此对象
	 * 
	 * @return
	 */
	public static PicDataInfo allocatePicDataInfo() {

		LogS.whoCalledMe(2);
		picDataInfoLock.lock();
		PicDataInfo obj = picDataInfoQueue.poll();
		if (obj == null && picDataInfoAllocatedCount < PHOTO_DATA_INFO_QUEUE_MAX) {
			// 标准2M-->2048000
			obj = new PicDataInfo(2048000);
			picDataInfoAllocatedCount++;
		}

		if (obj != null) {
			obj.init();
		}
		picDataInfoLock.unlock();
		return obj;
	}

	/**
	 * 释放 AudioDataInfo 对象回队列
	 * 
	 * @param audioDataInfo
	 */
	public static void freeAudioDataInfo(AudioDataInfo audioDataInfo) {
		audioDataInfoLock.lock();
		// Because capacity equals the cap, the queue fills only when more frees arrive than
		// objects exist, such as one object freed twice; the extra object is then logged and not
		// kept.
		if (!audioDataInfoQueue.offer(audioDataInfo)) {
			TFFLogUtil.e("ObjectManager", "freeAudioDataInfoQueueObj error");
		}
		audioDataInfoLock.unlock();
	}

	/**
	 * 释放 CmdInfo 对象回队列
	 * 
	 * @param info
	 */
	public static void freeCmdInfo(CmdInfo info) {
		cmdInfoLock.lock();
		// 有的时候是NULL
		if (info != null) {
			if (!cmdInfoQueue.offer(info)) {
				TFFLogUtil.e("ObjectManager", "freeCmdInfoQueueObj error");
			}
		}

		++freeCmdInfoCounter;
		if (freeCmdInfoCounter > 10000) {
			freeCmdInfoCounter = 0;
		}
		cmdInfoLock.unlock();
	}

	/**
	 * 释放 MouseTouchInfo 对象回队列
	 * 
	 * @param obj
	 */
	public static void freeMouseTouchInfo(MouseTouchInfo obj) {
		mouseTouchLock.lock();
		if (obj != null) {
			if (!mouseTouchQueue.offer(obj)) {
				TFFLogUtil.e("ObjectManager", "freeMouseTouchQueueObj error");
			}
		}
		mouseTouchLock.unlock();
	}

	/**
	 * 释放 PicDataInfo 对象回队列
	 * 
	 * @param info
	 */
	public static void freePicDataInfo(PicDataInfo info) {
		picDataInfoLock.lock();
		// The caller tag is fetched before the null check and is used only in the error log.
		String who = LogS.whoCalledMe(2);
		if (info != null) {
			if (!picDataInfoQueue.offer(info)) {
				TFFLogUtil.e("ObjectManager",
						"who=" + who + " called freePicDataInfoQueueObj error picDataInfoQueue.size = " + picDataInfoQueue.size());
			}
		}
		picDataInfoLock.unlock();
	}

}
