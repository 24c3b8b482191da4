/*
 * Runs one file download through Aria and passes its progress, completion and failure on to a
 * DownLoadCallBack. The object that instance holds keeps the current URL, target file, callback,
 * context and a connectivity receiver. startDownload picks a thread count and registers the helper
 * as Aria's listener. It then creates a task, or resumes the one Aria already holds for the URL,
 * and registers the receiver. Broadcasts pause or resume that task, finding it again by URL.
 * Completion, cancellation and a failure while online call unregister, which lets go of the
 * receiver, the context and the listener.
 */
package com.sysaro.msdk.thirdSdk.download

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.util.Log
import com.arialyy.aria.core.Aria
import com.arialyy.aria.core.download.DownloadTaskListener
import com.arialyy.aria.core.inf.IEntity
import com.arialyy.aria.core.task.DownloadTask
import com.arialyy.aria.util.NetUtils
import com.sysaro.msdk.callback.DownLoadCallBack
import com.sysaro.msdk.constant.NetworkType
import com.sysaro.msdk.entity.DownLoadError
import com.sysaro.msdk.receiver.NetworkChangeReceiver
import com.sysaro.msdk.util.CPUUtils
import java.io.File

private const val TAG: String = "DownLoadHelper"

class DownLoadHelper : DownloadTaskListener {
    companion object {
        /**
         * Built lazily once and shared; each start overwrites its fields, so this object follows
         * one download at a time.
         */
        val instance by lazy {
            DownLoadHelper()
        }
    }

    /**
     * Set by the private startDownload before the receiver is added, so the network handlers that
     * read it find it already set.
     */
    private lateinit var downloadUrl: String
    private var downLoadCallBack: DownLoadCallBack? = null
    private lateinit var saveFile: File
    /**
     * Non-null only between a start and the next unregister; unregister tests this field to decide
     * whether there is anything to let go.
     */
    private var mContext: Context? = null
    private var networkChangeReceiver: NetworkChangeReceiver? = null

    private fun register() {
        Log.i(TAG, "注册进度回调监听")
        Aria.download(this).register()
    }

    fun unregister() {
        // A second call finds mContext null and does nothing, so Aria's unRegister is not called
        // twice for one start.
        if (mContext != null) {
            if (networkChangeReceiver != null) {
                Log.i(TAG, "注销网络变更广播接收者")
                mContext!!.unregisterReceiver(networkChangeReceiver)
            }
            mContext = null
            networkChangeReceiver = null
            Log.i(TAG, "注销进度回调监听")
            Aria.download(this).unRegister()
        }
    }

    fun startDownload(
        context: Context,
        _coreNumber: Int,
        _url: String,
        _saveFile: File,
        _downLoadCallBack: DownLoadCallBack
    ) {
        // What an earlier start still holds is let go first. Listener registration comes first so
        // that callbacks fired by create or resume are not missed.
        unregister()
        register()
        mContext = context
        //获取机型cpu
        var coreNumber: Int = _coreNumber
        // Only a count of zero or less is derived, from CPU cores clamped to 1..4: 8 cores give 4,
        // 2 give 2, a reading of 0 gives 1. A positive argument passes unclamped, so 8 stays 8.
        if (coreNumber <= 0) {
            //设置下载线程数
            val cpuCore: Int = CPUUtils.getNumCores()
            coreNumber = if (cpuCore > 4) {
                4
            } else if (cpuCore < 1) {
                1
            } else {
                cpuCore
            }
        }
        // The count goes on Aria's global download config before the task is created or resumed
        // below.
        Aria.get(context)
            .getDownloadConfig()
            .setThreadNum(coreNumber)
        startDownload(_url,
            _saveFile,
            _downLoadCallBack)
    }

    private fun startDownload(_url: String, _saveFile: File, _downLoadCallBack: DownLoadCallBack) {
        downloadUrl = _url
        saveFile = _saveFile
        downLoadCallBack = _downLoadCallBack
        // Aria keeps a task entity per URL; when one exists it is resumed by id, and the _saveFile
        // passed in is not applied to it.
        val firstDownloadEntity = Aria.download(this).getFirstDownloadEntity(downloadUrl)
        if (firstDownloadEntity == null) {
            //创建下载任务
            createDownloadTask()
        } else {
            //恢复下载任务
            resumeDownloadTask(firstDownloadEntity.id)
        }
        // A receiver is registered on every call; the public entry let go of the last one first.
        addNetworkChangeReceiver()
    }

    /**
     * 创建下载任务
     */
    private fun createDownloadTask() {
        Log.i(TAG, "resumeDownloadTask: 创建下载任务")
        Aria.download(this)
            .load(downloadUrl)
            .ignoreCheckPermissions()
            .setFilePath(saveFile.path)
            .create()
    }

    /**
     * 恢复下载任务
     */
    private fun resumeDownloadTask(taskId: Long) {
        Log.i(TAG, "resumeDownloadTask: 恢复下载任务")
        Aria.download(this).load(taskId)
            .ignoreCheckPermissions()
            .resume()
    }

    /**
     * 停止下载任务
     */
    private fun stopDownloadTask(taskId: Long) {
        Log.i(TAG, "stopDownloadTask: 暂停下载任务")
        Aria.download(this).load(taskId)
            .ignoreCheckPermissions()
            .stop()
    }

    private fun addNetworkChangeReceiver() {
        if (mContext != null) {
            networkChangeReceiver = NetworkChangeReceiver()
            val intentFilter = IntentFilter()
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            // No network pauses the task, and Wi-Fi or cellular resume it; any other value is
            // ignored.
            networkChangeReceiver?.setNetworkChangeCallback { state ->
                when (state) {
                    NetworkType.TYPE_NOT_NETWORK -> {
                        changeToNotNetwork()
                    }
                    NetworkType.TYPE_WIFI, NetworkType.TYPE_CELLULAR -> {
                        changeToNormalNetwork()
                    }
                }
            }
            Log.i(TAG, "注册网络变更广播接收者: ")
            // Registered on mContext, the same context unregister later uses to remove it.
            mContext!!.registerReceiver(networkChangeReceiver, intentFilter)
        }
    }

    /**
     * 网络状态变更为无网络
     */
    private fun changeToNotNetwork() {
        Log.i(TAG, "changeToNotNetwork: 网络状态变更为无网络")
        val firstDownloadEntity = Aria.download(this).getFirstDownloadEntity(downloadUrl)
        if (firstDownloadEntity != null) {
            Log.i(TAG,
                "changeToNotNetwork: downloadTaskState:${firstDownloadEntity.state}")
            // Only a running or failed task is stopped; waiting or completed tasks are left as
            // they are.
            if (firstDownloadEntity.state == IEntity.STATE_RUNNING || firstDownloadEntity.state == IEntity.STATE_FAIL) {
                stopDownloadTask(firstDownloadEntity.id)
            }
        }
    }

    /**
     * 网络状态变更为正常网络状态
     */
    private fun changeToNormalNetwork() {
        Log.i(TAG, "changeToNormalNetwork: 网络状态变更为正常网络状态")
        val firstDownloadEntity = Aria.download(this).getFirstDownloadEntity(downloadUrl)
        if (firstDownloadEntity != null) {
            Log.i(TAG,
                "changeToNotNetwork->: downloadTaskState:${firstDownloadEntity.state}")
            // Stopped and failed tasks are resumed. Because onTaskFail keeps everything registered
            // while offline, a failure without network is retried once Wi-Fi or cellular returns.
            if (firstDownloadEntity.state == IEntity.STATE_STOP || firstDownloadEntity.state == IEntity.STATE_FAIL) {
                resumeDownloadTask(firstDownloadEntity.id)
            }
        }
    }

    override fun onNoSupportBreakPoint(task: DownloadTask?) {
    }

    override fun onPre(task: DownloadTask?) {

    }

    override fun onTaskPre(task: DownloadTask?) {
    }

    override fun onTaskResume(task: DownloadTask?) {
        Log.i(TAG, "onTaskResume: 任务恢复")
    }

    override fun onTaskStart(task: DownloadTask?) {
        Log.i(TAG, "onTaskStart: 任务开始")
    }

    override fun onTaskStop(task: DownloadTask?) {
        Log.i(TAG, "onTaskStop: 任务停止")
    }

    override fun onTaskCancel(task: DownloadTask?) {
        Log.i(TAG, "onTaskCancel: 下载取消")
        // Cancelling lets go of the receiver and listener without telling the callback.
        unregister()
    }

    /**
     * Offline, the task stays registered, so the network coming back resumes it; online, the
     * download has failed for good and is let go. The callback hears of both.
     */
    override fun onTaskFail(task: DownloadTask?, e: Exception?) {
        Log.i(TAG, "onTaskFail: ↓↓↓↓↓下载失败！！！")
        if (e == null) {
            Log.i(TAG, "onTaskFail: exception == null")
        }
        e?.printStackTrace()
        // The network state decides the case, not the exception, which is only printed.
        if (NetUtils.isConnected(mContext)) {
            unregister()
            downLoadCallBack?.onFail(DownLoadError.FINAL_ERROR)
        } else downLoadCallBack?.onFail(DownLoadError.NETWORK_ERROR)
    }

    override fun onTaskComplete(task: DownloadTask?) {
        Log.i(TAG, "onTaskComplete: 下载完成！！！")
        // The last figures go out first. unregister does not clear downLoadCallBack, so onComplete
        // still reaches it.
        sendProgressInfo(task)
        unregister()
        downLoadCallBack?.onComplete()
    }

    fun onTaskMergeFile(task: DownloadTask?) {
        Log.i(TAG, "onTaskMergeFile: 分块文件合并开始~~~")
    }

    override fun onWait(task: DownloadTask?) {
    }

    override fun onTaskRunning(task: DownloadTask?) {
        sendProgressInfo(task)
    }

    /**
     * A null task sends nothing. Otherwise the callback hears raw bytes and speed, then the
     * converted strings, then the percent, in that order.
     */
    private fun sendProgressInfo(task: DownloadTask?) {
        if (task != null) {
            val percent: Int = task.percent
            val progress: Long = task.currentProgress
            val progressConvert = task.convertCurrentProgress
            val fileLength: Long = task.fileSize
            val fileLengthConvert = task.convertFileSize
            val speed = task.speed
            val speedConvert = task.convertSpeed
            Log.i(TAG, "running->percent: $percent")
            Log.i(TAG,
                "running->progress: $progress / $fileLength | $speed")
            Log.i(TAG,
                "running->convert: $progressConvert / $fileLengthConvert | $speedConvert")
            downLoadCallBack?.onProgress(progress, fileLength, speed)
            downLoadCallBack?.onConvertProgress(progressConvert, fileLengthConvert, speedConvert)
            downLoadCallBack?.onPercent(percent)
        }
    }
}
