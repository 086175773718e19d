/*
 * Resolves one app cache root and builds subdirectories under it. getCachePath picks the external
 * cache dir when available, otherwise the internal one, and keeps the answer in a process-wide
 * field; createDirs builds on that path.
 */
package com.cydatra.nv_base.media_new.utils

import android.content.Context

import java.io.File

/**
 * 路径辅助类
 */
object PathHelper {
    
    /**
     * Set on the first getCachePath call and never cleared, so the first context's choice holds
     * for the object's lifetime.
     */
    private var cachedPath: String? = null
    
    /**
     * 获取缓存路径，优先使用外部存储 getExternalCacheDir() ，不可用时使用内部缓存路径
     * @param context 上下文
     * @return 路径
     */
    fun getCachePath(context: Context): String {
        if (cachedPath == null) {
            val externalCacheDir = context.getExternalCacheDir()
            cachedPath = if (externalCacheDir != null) {
                externalCacheDir.getAbsolutePath()
            } else {
                context.getCacheDir().getAbsolutePath()
            }
        }
        return cachedPath!!
    }
    
    /**
     * 创建并获取缓存路径下的子目录名
     * 如果不存在则创建
     * @param context 上下文
     * @param dirName 目录名
     * @return 目录的绝对路径
     */
    fun createDirs(context: Context, dirName: String): String {
        // For example, root /x/cache and dirName "a/b" give /x/cache/a/b, and mkdirs creates both
        // levels.
        val path = getCachePath(context) + "/" + dirName
        val file = File(path)
        if (!file.exists()) {
            file.mkdirs()
        }
        return path
    }
}
