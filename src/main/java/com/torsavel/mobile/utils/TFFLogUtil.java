package com.torsavel.mobile.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * @Description:log util
 */
public final class TFFLogUtil {
    /**
     * Levels are ordered, and a message reaches logcat when loglevel is at or below the message's
     * level. Values 2..6 equal android.util.Log VERBOSE..ERROR, so they can be passed to
     * Log.isLoggable unchanged.
     */
    public static final int LOG_LEVEL_ALL = 1;
    public static final int LOG_LEVEL_VERBOSE = 2;
    public static final int LOG_LEVEL_DEBUG = 3;
    public static final int LOG_LEVEL_INFO = 4;
    public static final int LOG_LEVEL_WARN = 5;
    public static final int LOG_LEVEL_ERROR = 6;
    public static final int LOG_LEVEL_OFF = 7;

    private static final String TAG = TFFLogUtil.class.getSimpleName();
    private static final String LOG_FILE_NAME = "transcreenmobile.log";
    private static final String LOG_FILE_NAME_BACK = "transcreenmobile.log.back";
    /**
     * Rotation threshold is 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    private static final int LOG_SWTICH_SIZE = 10 * 1024 * 1024;
    private static final int LOG_QUEUE_MAXSIZE = 512;
    private static final int LOG_SWTICH_CHECK_COUNT = LOG_QUEUE_MAXSIZE;

    private static final SimpleDateFormat m_dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss:SSS");

    private String logFilePath = null;
    private String backLogFilePath = null;
    private File logFile = null;
    private FileWriter fileWriter = null;
    private BufferedWriter bufferedWriter = null;

    private int tag_run_WriteLogThread = 1;
    private WriteLogThread mWriteLogThread;
    private static boolean inited = false;
    /**
     * With the default of WARN, only w and e reach logcat unless the level is lowered or a tag is
     * made loggable.
     */
    private static int loglevel = LOG_LEVEL_WARN;
    private static LogObjectPool logDataInfoObjMgr = new LogObjectPool();

    /**
     * Holds the singleton instance.
     */
    private interface InstanceHolder {
        /**
         * Interface fields are implicitly static final. The instance is built by class
         * initialization on the first getInstance call, which the JVM runs once.
         */
        TFFLogUtil instance = new TFFLogUtil();
    }

    private TFFLogUtil() {

    }

    private void _exit() {
        if (inited) {
            stopThread();
        }
        inited = false;
    }

    private void _init(Context context) {
        // A null context or a repeated call leaves the current state unchanged.
        if (null == context) {
            return;
        }

        if (inited) {
            return;
        }

        File path = context.getFilesDir();
        if (path != null) {
            logFilePath = path.getAbsolutePath() + "/" + LOG_FILE_NAME;
            backLogFilePath = path.getAbsolutePath() + "/" + LOG_FILE_NAME_BACK;
            logFile = createNewLogFile(this.logFilePath);
        }

        // inited stays false when no log file could be set up, for example when getFilesDir
        // returned null. Every WRITE_LOG call then returns at once.
        inited = startThread() == 0;
    }

    /**
     * Init.
     *
     * @param context the context
     */
    public static void init(Context context) {
        Log.i(TAG, "init() ...");
        TFFLogUtil.getInstance()._init(context);
    }

    private static TFFLogUtil getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Stop thread.
     */
    private void stopThread() {
        // The flag is cleared before the interrupt so that the writer thread, once woken out of
        // take(), leaves its loop.
        tag_run_WriteLogThread = 0;
        if (mWriteLogThread != null) {
            mWriteLogThread.interrupt();
            mWriteLogThread = null;
        }

        closeLogWriter();
    }

    private int startThread() {
        if (logFile == null) {
            return 1;
        }

        initWriterBuffer();
        // A thread is created only when none exists. stopThread clears the field, so init after
        // exit starts a fresh thread.
        if (mWriteLogThread == null) {
            tag_run_WriteLogThread = 1;
            mWriteLogThread = new WriteLogThread();
        }
        mWriteLogThread.start();

        return 0;
    }

    private void initWriterBuffer() {
        try {
            if (logFile != null) {
                fileWriter = new FileWriter(logFile, true);
                bufferedWriter = new BufferedWriter(fileWriter);
            } else {
                Log.e(TAG, "init writer buffer error, cause file is null.");
            }
        } catch (IOException mE) {
            mE.printStackTrace();
        }
    }

    /**
     * Exit.
     */
    public static void exit() {
        Log.i(TAG, "exit() ...");
        TFFLogUtil.getInstance()._exit();
    }

    /**
     * Debug, call the android.util.Log.Debug and output to File.
     *
     * @param tag the tag
     * @param msg the msg
     */
    public static void d(String tag, String msg) {
        if (loglevel <= LOG_LEVEL_DEBUG || Log.isLoggable(tag, LOG_LEVEL_DEBUG)) {
            Log.d(tag, msg);
        }

        WRITE_LOG(LOG_LEVEL_DEBUG, " D/" + tag + ": " + msg);
    }

    /**
     * Get Function Call Info.
     *
     * @return String
     */
    public static String getInvokeList() {
        StringBuffer mStrBuf = new StringBuffer();

        StackTraceElement[] mEle = new Throwable().getStackTrace();
        for (int i = 0; i < mEle.length; i++) {
            String mClassPath = mEle[i].getClassName();
            String mClass;

            // Frame 0 is getInvokeList itself, so its slot holds the header instead. Later frames
            // run from the direct caller outward.
            if (i == 0) {
                mClass = "--- print invoke list reverse order ---\n";
            } else {
                // The package is stripped, so "com.a.B" gives "B"; a name without a dot is kept
                // whole.
                int mIdx = mClassPath.lastIndexOf(".");
                if (mIdx < 0) {
                    mIdx = 0;
                } else {
                    mIdx++;
                }

                mClass = "[" + mClassPath.substring(mIdx) + ":"
                        + mEle[i].getMethodName() + ":"
                        + mEle[i].getLineNumber() + "]\n";
            }
            mStrBuf.append(mClass);
        }

        return mStrBuf.toString();
    }

    /**
     * Gets log level.
     *
     * @return the log level
     */
    public static int getLogLevel() {
        return loglevel;
    }

    /**
     * Is called by.
     *
     * @param aIdx      the a idx
     * @param aCalledBy the a called by
     * @return the boolean
     */
    public static boolean isCalledBy(int aIdx, Class aCalledBy) {
        if (Log.isLoggable("called_list", LOG_LEVEL_VERBOSE)) {
            TFFLogUtil.v("called_list", getInvokeList());
        }

        // Index 0 is this method and 1 is its caller; an index past the stack end throws
        // ArrayIndexOutOfBoundsException. The full binary class name is compared.
        return new Throwable().getStackTrace()[aIdx].getClassName().equals(aCalledBy.getName());
    }

    /**
     * Is called by.
     *
     * @param aIdx      the a idx
     * @param aCalledBy the a called by
     * @return the boolean
     */
    public static boolean isCalledBy(int aIdx, String aCalledBy) {
        return new Throwable().getStackTrace()[aIdx].getClassName().equals(aCalledBy);
    }

    /**
     * Stack location.
     *
     * @param level the level
     * @return the string
     */
    public static String at(int level) {
        // Same indexing as isCalledBy: level 1 yields the caller's position, for example
        // "(Foo.java:42)".
        StackTraceElement callStack = new Throwable().getStackTrace()[level];
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append(callStack.getFileName());
        sb.append(":");
        sb.append(callStack.getLineNumber());
        sb.append(")");
        return sb.toString();
    }

    /**
     * Sets log level.
     *
     * @param aLevel the a level
     */
    public static void setLogLevel(int aLevel) {
        // Values outside 1..7 are ignored and the current level is kept.
        if (aLevel >= LOG_LEVEL_ALL && aLevel <= LOG_LEVEL_OFF) {
            loglevel = aLevel;
        }
    }

    /**
     * Trace.
     *
     * @param tag the tag
     * @param msg the msg
     */
    public static void h(String tag, String msg) {
        if (loglevel <= LOG_LEVEL_VERBOSE || Log.isLoggable(tag, LOG_LEVEL_VERBOSE)) {
            v(tag, msg);
        }

        // Besides its own H/ line, h calls v, which adds a V/ line for the same message when the
        // tag plus "2F" is loggable.
        WRITE_LOG(LOG_LEVEL_VERBOSE, " H/" + tag + ", " + msg);
    }

    /**
     * Debug or trace.
     *
     * @param aDebug the flag of using debug
     * @param tag    the tag
     * @param msg    Msg
     */
    public static void hd(boolean aDebug, String tag, String msg) {
        if (aDebug) {
            TFFLogUtil.d(tag, msg);
        } else {
            TFFLogUtil.h(tag, msg);
        }
    }

    /**
     * Error or trace.
     *
     * @param aError the flag of using error, true for error; false for trace
     * @param tag    the tag
     * @param msg    Msg
     */
    public static void he(boolean aError, String tag, String msg) {
        if (aError) {
            TFFLogUtil.e(tag, msg);
        } else {
            TFFLogUtil.h(tag, msg);
        }
    }

    /**
     * Info or trace.
     *
     * @param aInfo the a info
     * @param tag   the tag
     * @param msg   Msg
     */
    public static void hi(boolean aInfo, String tag, String msg) {
        if (aInfo) {
            TFFLogUtil.i(tag, msg);
        } else {
            TFFLogUtil.h(tag, msg);
        }
    }

    /**
     * Warn or trace.
     *
     * @param aWarn the a warn
     * @param tag   the tag
     * @param msg   Msg
     */
    public static void hw(boolean aWarn, String tag, String msg) {
        if (aWarn) {
            TFFLogUtil.w(tag, msg);
        } else {
            TFFLogUtil.h(tag, msg);
        }
    }

    /**
     * Info, call the android.util.Log.Info and output to File.
     *
     * @param tag the tag
     * @param msg the msg
     */
    public static void i(String tag, String msg) {
        // Unlike d and v, logcat output here depends only on loglevel, not on Log.isLoggable.
        if (loglevel <= LOG_LEVEL_INFO) {
            Log.i(tag, msg);
        }

        WRITE_LOG(LOG_LEVEL_INFO, " I/" + tag + ": " + msg);
    }

    /**
     * Verbose, call the android.util.Log.Verbose and output to File.
     *
     * @param tag the tag
     * @param msg the msg
     */
    public static void v(String tag, String msg) {
        if (loglevel <= LOG_LEVEL_VERBOSE || Log.isLoggable(tag, LOG_LEVEL_VERBOSE)) {
            Log.v(tag, msg);
        }

        // Writing verbose messages to the file is opted into per tag through a separate tag, the
        // tag plus "2F". loglevel alone never enables it.
        if (Log.isLoggable(tag + "2F", LOG_LEVEL_VERBOSE)) {
            WRITE_LOG(LOG_LEVEL_VERBOSE, " V/" + tag + ": " + msg);
        }
    }

    /**
     * Debug or verbose.
     *
     * @param aDebug the flag of using debug
     * @param tag    the tag
     * @param msg    Msg
     */
    public static void vd(boolean aDebug, String tag, String msg) {
        if (aDebug) {
            TFFLogUtil.d(tag, msg);
        } else {
            TFFLogUtil.v(tag, msg);
        }
    }

    /**
     * Trace or verbose.
     *
     * @param aTrace if use trace
     * @param tag    log tag
     * @param msg    log msg
     */
    public static void vh(boolean aTrace, String tag, String msg) {
        if (aTrace) {
            TFFLogUtil.h(tag, msg);
        } else {
            TFFLogUtil.v(tag, msg);
        }
    }

    /**
     * Info or verbose.
     *
     * @param aInfo the flag of using information
     * @param tag   the tag
     * @param msg   Msg
     */
    public static void vi(boolean aInfo, String tag, String msg) {
        if (aInfo) {
            TFFLogUtil.i(tag, msg);
        } else {
            TFFLogUtil.v(tag, msg);
        }
    }

    /**
     * Warn, call the android.util.Log.Warn and output to File.
     *
     * @param tag the tag
     * @param msg the msg
     */
    public static void w(String tag, String msg) {
        if (loglevel <= LOG_LEVEL_WARN) {
            Log.w(tag, msg);
        }

        WRITE_LOG(LOG_LEVEL_WARN, " W/" + tag + ": " + msg);
    }

    /**
     * Error, call the android.util.Log.Error and output to File.
     *
     * @param tag the tag
     * @param msg the msg
     */
    public static void e(String tag, String msg) {
        if (loglevel <= LOG_LEVEL_ERROR) {
            Log.e(tag, msg);
        }

        WRITE_LOG(LOG_LEVEL_ERROR, " E/" + tag + ": " + msg);
    }

    /**
     * File output ignores loglevel. Only levels 2..6 (VERBOSE to ERROR) are queued, and nothing is
     * queued until init has succeeded.
     */
    private static void WRITE_LOG(int lv_log_level, String aLogInfo) {
        if (!inited) {
            return;
        }

        if ((lv_log_level < LOG_LEVEL_VERBOSE)
                || (lv_log_level > LOG_LEVEL_ERROR)) {
            return;
        }

        // take a free entry from the pool, allocating a new one while under the limit
        logDataInfoObjMgr.lock.lock();
        LogEntry mLogEntry = logDataInfoObjMgr.freeObjects.poll();
        // No more than 512 entries ever exist. allocatedCount is checked and raised under the same
        // lock as the poll, so two callers cannot both pass the limit.
        if (mLogEntry == null && logDataInfoObjMgr.allocatedCount < LOG_QUEUE_MAXSIZE) {
            mLogEntry = new LogEntry();
            logDataInfoObjMgr.allocatedCount++;
        }
        if (mLogEntry != null) {
            if (mLogEntry.builder == null) {
                mLogEntry.builder = new StringBuilder();
            } else {
                mLogEntry.builder.delete(0, mLogEntry.builder.length());
            }
            mLogEntry.length = 0;
        } else {
            Log.e(TAG, "allocateObj() failed, cause by: (obj == null), max_count=" + LOG_QUEUE_MAXSIZE
                    + ", cur_count=" + logDataInfoObjMgr.allocatedCount);
        }
        logDataInfoObjMgr.lock.unlock();

        if (mLogEntry == null) {
            return;
        }
        mLogEntry.builder.append(getCurrentTime());
        int TmpLen = aLogInfo.length();
        mLogEntry.builder.append(aLogInfo, 0, TmpLen);
        mLogEntry.builder.append("\n");
        mLogEntry.length = mLogEntry.builder.length();

        try {
            // This put never waits for space, because pendingObjects holds 512 and at most 512
            // entries exist in total.
            logDataInfoObjMgr.pendingObjects.put(mLogEntry);
        } catch (InterruptedException e) {
            Log.e(TAG, "putObj() failed, cause by: objQueue.put(obj) exception, e=" + e.toString()
                    + ", objQueue.size()=" + logDataInfoObjMgr.pendingObjects.size());
            logDataInfoObjMgr.recycle(mLogEntry);
        }
    }

    private static synchronized String getCurrentTime() {
        // Every file line starts with this stamp followed by the process and thread ids, as in
        // "<time> 1234-5678 D/tag: msg".
        // Synchronized: the shared SimpleDateFormat is not safe for threads logging at once.
        return (m_dateFormat.format(System.currentTimeMillis()) + " "
                + android.os.Process.myPid() + "-" + android.os.Process
                .myTid());
    }

    private class WriteLogThread extends Thread {
        @Override
        public void run() {
            int iIdleCount = 0;
            boolean isCheckFileSize = false;
            int recycledCount = 0;
            LogEntry mEntry;
            final ArrayBlockingQueue<LogEntry> mLogEntryQueue = new ArrayBlockingQueue<>(LOG_QUEUE_MAXSIZE / 2);
            Thread.currentThread().setName("WriteLogThread");

            while (1 == tag_run_WriteLogThread) {
                try {
                    mEntry = logDataInfoObjMgr.pendingObjects.take();
                } catch (InterruptedException e) {
                    Log.e(TAG, "takeObj() failed, cause by: objQueue.take() exception, e=" + e.toString());
                    // An interrupt, as sent by stopThread, leaves mEntry null, so any staged
                    // entries are still written before the run flag is checked again.
                    mEntry = null;
                }
                if (mEntry != null) {
                    try {
                        mLogEntryQueue.put(mEntry);
                        iIdleCount++;
                    } catch (InterruptedException e) {
                    }

                    // Staged entries keep accumulating while more than one entry is still pending
                    // and fewer than 256 are staged; the whole batch is then written and flushed
                    // once. The 256 cap equals the local queue's capacity, so the put above never
                    // waits.
                    if (logDataInfoObjMgr.pendingObjects.size() > 1 && iIdleCount < (LOG_QUEUE_MAXSIZE / 2)) {
                        continue;
                    }
                }

                for (int iItr = 0; iItr < iIdleCount; iItr++) {
                    mEntry = mLogEntryQueue.poll();
                    if (mEntry != null) {
                        if (bufferedWriter != null) {
                            try {
                                bufferedWriter.write(mEntry.builder.toString(), 0, mEntry.length);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Entries go back to the pool even when there is no writer or the write
                        // failed; otherwise the pool would drain and later messages would be
                        // dropped.
                        logDataInfoObjMgr.recycle(mEntry);
                        recycledCount++;
                    }
                }

                if (iIdleCount > 0 && bufferedWriter != null) {
                    try {
                        bufferedWriter.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Size is checked only after at least 512 entries have been written since the last
                // check, so the file can pass 10 MiB somewhat before it is rotated.
                if (recycledCount >= LOG_SWTICH_CHECK_COUNT) {
                    isCheckFileSize = true;
                }

                iIdleCount = 0;

                // Order matters here: the writer is closed before the file is renamed to the
                // backup name, then a fresh file is created and a new appending writer is opened
                // on it.
                if (isCheckFileSize) {
                    if (logFile.length() >= LOG_SWTICH_SIZE) {
                        closeLogWriter();
                        renameFile();
                        initWriterBuffer();
                    }
                    isCheckFileSize = false;
                    recycledCount = 0;
                }
            }
        } // method
    }//class

    private void closeLogWriter() {
        try {
            Log.i(TAG, "before closeIO bufferedWriter="
                    + bufferedWriter + ", fileWriter=" + fileWriter);
            if (bufferedWriter != null) {
                bufferedWriter.close();
                bufferedWriter = null;
            }
            if (fileWriter != null) {
                fileWriter.close();
                fileWriter = null;
            }
            Log.i(TAG, "after closeIO bufferedWriter=" + bufferedWriter
                    + ", fileWriter=" + fileWriter);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deleting the previous backup first keeps at most one backup file.
     */
    private void renameFile() {
        File backLogFile = new File(this.backLogFilePath);
        if (backLogFile.exists()) {
            backLogFile.delete();
        }
        logFile.renameTo(backLogFile);

        logFile = null;
        logFile = new File(this.logFilePath);
        try {
            logFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File createNewLogFile(String filePath) {
        File aFile = new File(filePath);
        if (!aFile.exists()) {
            try {
                aFile.getParentFile().mkdirs();
                aFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return aFile;
    }

    private static class LogEntry {
        public StringBuilder builder;
        /**
         * Number of chars of builder content to write; it is set once the line is complete.
         */
        public int length;

        public LogEntry() {
            builder = new StringBuilder();
            length = 0;
        }
    }

    private static class LogObjectPool {
        // object pool
        int allocatedCount = 0;
        /**
         * Holds entries ready for reuse. Its capacity equals the allocation cap, so recycling any
         * allocated entry finds room.
         */
        BlockingQueue<LogEntry> freeObjects;
        /**
         * Filled by logging callers and drained only by WriteLogThread.
         */
        BlockingQueue<LogEntry> pendingObjects;
        Lock lock = new ReentrantLock();

        LogObjectPool() {
            freeObjects = new ArrayBlockingQueue<>(LOG_QUEUE_MAXSIZE);
            pendingObjects = new ArrayBlockingQueue<>(LOG_QUEUE_MAXSIZE);
        }

        public void recycle(LogEntry obj) {
            if (obj == null) {
                return;
            }

            lock.lock();

            if (!freeObjects.offer(obj)) { // not inserted
                Log.e(TAG, "freeObj() failed, cause by: objPool.offer(obj)"
                        + " is false, max_count=" + LOG_QUEUE_MAXSIZE
                        + ", objPool.size()=" + freeObjects.size());
            }

            lock.unlock();
        }
    }
}
