/*
 * Groups integer result codes by operation: media push, mirror start, device connection,
 * mirror-control disconnect reasons and the current projection state. The MediaProjection, Mirror
 * and ConnectDevice groups take their success, failure and timeout values from the base codes. The
 * other values are specific to each group and repeat across groups, so a number means something
 * only together with its group.
 */
package com.example.nv_screen_projection.common

/**
 * 结果状态
 */
interface ResultStatus {
    /**
     * The base codes 0, 1 and -2 are used again by MediaProjection, Mirror and ConnectDevice, so
     * changing one of them changes those groups too.
     */
    companion object{
        /**
         * 请求成功
         * */
        const val OK = 0

        /**
         * 请求失败
         * */
        const val FAIL = 1

        /**
         * 请求超时
         * */
        const val TIMEOUT = -2
    }

    /**
     * 媒体投屏结果
     * */
    interface MediaProjection{
        /**
         * Here 2 means the file name is too long, while in Mirror 2 means no permission. The
         * numbers do not follow the order in the code: lock mode is 7, admin mode 8, unknown
         * failure 9 and unsupported type 10.
         */
        companion object{
            /**
             * 投屏成功
             * */
            const val PUSH_SUCCESS = OK

            /**
             * 投屏失败
             * */
            const val PUSH_FAIL = FAIL

            /**
             * 投屏文件名过长失败
             * */
            const val PUSH_FAIL_FILENAME_LONG = 2

            /**
             * 当前互动终端没有安装WPS，不能投屏文档。
             * */
            const val PUSH_DOCUMENT_PLAY_NO_WPS = 3

            /**
             * 安装在当前互动终端的WPS没有权限打开文档。
             * */
            const val PUSH_DOCUMENT_PLAY_CREATE_ERROR = 4

            /**
             * 安装在当前互动终端的WPS没有权限打开文档。（内存不足）
             * */
            const val PUSH_DOCUMENT_PLAY_NO_MEMORY = 5

            /**
             * 互动终端上WPS解析文档失败
             * */
            const val PUSH_DOCUMENT_PLAY_RECEIVER_PARSER_DOC_ERR = 6

            /**
             * 互动终端处于管理员模式下，本地不允许播放“xxx”
             * */
            const val PUSH_REFUSE_PLAY_BY_MASTER_PAPA_MODE = 8

            /**
             * 互动终端处于学生锁屏锁桌模式下，本地不允许播放“xxx”
             * */
            const val PUSH_REFUSE_PLAY_BY_LOCK_MODE = 7

            /**
             * 不支持的媒体类型
             * */
            const val PUSH_FAIL_MEDIA_TYPE_NOT_SUPPORT = 10


            /**
             * 投屏失败-未知
             * */
            const val PUSH_FAIL_UNKNOWN = 9

            /**
             * 请求投屏超时
             * */
            const val PUSH_TIMEOUT = TIMEOUT
        }
    }

    /**
     * 镜像投屏结果
     * */
    interface Mirror{
        /**
         * Only 2 and 3 are specific to mirroring; success, failure and timeout are the base codes
         * 0, 1 and -2.
         */
        companion object{
            /**
             * 开启镜像投屏成功
             * */
            const val MIRROR_SUCCESS = OK

            /**
             * 开启镜像投屏失败
             * */
            const val MIRROR_FAIL = FAIL

            /**
             * 开启失败-没有权限
             * */
            const val MIRROR_NOT_PERMISSION = 2

            /**
             * 开启失败-系统停止或取消了投屏
             * */
            const val MIRROR_STOP_CANCEL = 3

            /**
             * 镜像投屏超时
             * */
            const val MIRROR_TIMEOUT = TIMEOUT
        }
    }

    /**
     * 连接远程设备
     * */
    interface ConnectDevice{
        /**
         * Success, failure and timeout are the base codes 0, 1 and -2; 2 and 3 tell a missing PIN
         * apart from a wrong PIN.
         */
        companion object{
            /**
             * 连接成功
             * */
            const val CONNECT_SUCCESS = OK

            /**
             * 连接失败
             * */
            const val CONNECT_FAIL = FAIL

            /**
             * 连接失败-需要密码
             * */
            const val CONNECT_FAIL_NEED_PIN_CODE = 2

            /**
             * 连接失败-密码错误
             * */
            const val CONNECT_FAIL_PIN_CODE_ERROR = 3

            /**
             * 连接超时
             * */
            const val CONNECT_TIMEOUT = TIMEOUT
        }
    }

    /**
     * 镜像投屏控制连接断开
     * */
    interface MirrorControl{
        /**
         * These disconnect reasons reuse no base code: they run from 2 to 9, plus 16, and there is
         * no 0, 1 or timeout value.
         */
        companion object{
            /**
             * 打开SOCKET失败。
             * */
            const val MSG_OPEN_SOCKET_FAILED = 6

            /**
             * PIN码异常。
             * */
            const val PIN_CODE_ERROR = 2

            /**
             * 互动终端处于学生锁定模式，拒绝投屏。
             * */
            const val RECEIVER_BY_LOCK_MODE = 3

            /**
             * 互动终端处于管理员模式下，拒绝投屏。
             * */
            const val RECEIVER_BY_MASTER_PAPA_MODE = 4

            /**
             * 服务端不允许镜像投屏。
             * */
            const val SERVER_NOT_ALLOW = 5

            /**
             * 心跳超时
             * */
            const val STOP_HEARTBIT_TIMEOUT = 7

            /**
             * 被本地通知禁掉服务端屏
             * */
            const val MSG_DISABLE_SERVER_SCREEN = 8

            /**
             * 主端自动收到停止控制通知
             * */
            const val STOP_CONTROL = 9

            /**
             * 平板端主动断开转发控制，例如用户点击某个按键后断开
             * */
            const val STOP_CONTROL_BY_RECEIVER = 16
        }
    }

    /**
     * 当前投屏状态
     * */
    interface ProjectionStatus{
        /**
         * States run from 0, idle, to 5. They do not match MediaType numbering, because video is 2
         * here but 1 in MediaType.
         */
        companion object{
            /**
             * 空闲
             * */
            const val PROJECTION_STATUS_NONE = 0

            /**
             * 镜像
             * */
            const val PROJECTION_STATUS_MIRROR = 1

            /**
             * 视频
             * */
            const val PROJECTION_STATUS_VIDEO = 2

            /**
             * 音频，备用
             * */
            const val PROJECTION_STATUS_AUDIO = 3

            /**
             * 图片，备用
             * */
            const val PROJECTION_STATUS_IMAGE = 4

            /**
             * 文档，备用
             * */
            const val PROJECTION_STATUS_DOCUMENT = 5

        }
    }
}
