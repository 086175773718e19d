/*
 * Declares native functions reached through JNA. Every method returns nothing, and all but
 * nInitCBBCtrl report their outcome through a callback given an integer code and optional data
 * string.
 */
package com.cydatra.nv_over_spec.nativeKt

import com.sun.jna.Callback
import com.sun.jna.Library

//声明定义一个接口OverSpecNative，继承库Library
interface OverSpecNative : Library {

    //初始化CBB调度
    fun nInitCBBCtrl(srcMetadata: String, cbbRootDir: String)
    fun nOverSpecProgramRulingExp(programInfo: String, callback: CallBack)

    fun nCancelMediaTranscodingExp(parameter: String, callback: CallBack)
    fun nSpecMediaTranscodingExp(transcodeInfo: String, callback: CallBack)
    fun nSpecPictureTranscodingExp(transcodeInfo: String, callback: CallBack)
    fun nGetMediaSpecCBBVersionExp(callback: CallBack)
    fun nGetSpecMediaInfoParseExp(filePath: String, callback: CallBack)
    fun nGetSpecPictureInfoParseExp(filePath: String, callback: Callback)

    /**
     * Native code calls dataCallBack through JNA; data may be null, and the callback object must
     * stay referenced for as long as native code may invoke it.
     */
    interface CallBack : Callback {
        fun dataCallBack(code: Int, data: String?)
    }
}
