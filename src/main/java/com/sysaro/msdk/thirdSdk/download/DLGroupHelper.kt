/*
 * Downloads a batch of files as one Aria group task and reports progress and outcome to a
 * DownLoadCallBack. One shared instance holds the state of the current run: the context, the URL
 * and file-name lists split out of the DownloadInfo list, the total size and the callback.
 * startDownload registers this object with Aria, picks a thread count, splits the list, then
 * creates a new group or resumes the one found for the same URL list, and finally adds a
 * connectivity receiver that stops or resumes the group as the network drops and returns. Aria's
 * callbacks forward progress, and on completion the files are checked, the group record is
 * cancelled and listeners are removed. startDownload must come first, because every later lookup
 * uses the stored URL list.
 */
package com.sysaro.msdk.thirdSdk.download

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.util.Log
import com.arialyy.aria.core.Aria
import com.arialyy.aria.core.download.DownloadGroupTaskListener
import com.arialyy.aria.core.inf.IEntity
import com.arialyy.aria.core.task.DownloadGroupTask
import com.sysaro.msdk.callback.DownLoadCallBack
import com.sysaro.msdk.constant.NetworkType
import com.sysaro.msdk.entity.DownLoadError
import com.sysaro.msdk.entity.DownloadInfo
import com.sysaro.msdk.receiver.NetworkChangeReceiver
import com.sysaro.msdk.util.CPUUtils
import com.startobj.util.network.SONetworkUtil
import java.io.File

private const val TAG = "DLGroupHelper"

class DLGroupHelper : DownloadGroupTaskListener {

    /**
     * Set while a run is active; unregister treats it as the sign that the receiver and the Aria
     * listener are registered.
     */
    private var mContext: Context? = null
    /**
     * Set only on the first startDownload, from that call's context, and reused by later runs.
     */
    private lateinit var parentPathFile: File
    private var downLoadCallBack: DownLoadCallBack? = null
    private var networkChangeReceiver: NetworkChangeReceiver? = null

    private var downloadInfoList: List<DownloadInfo> = emptyList()
    private var totalSize: Long = 0L // 文件总大小
    private var taskId: Long = -1L // 下载任务id
    /**
     * Every getGroupEntity and taskExists call finds the group by this list, so it must stay as it
     * was when the group was created.
     */
    private var downloadUrlList: List<String> = emptyList() // 保存文件url集合
    private var saveFileList: List<String> = emptyList() //下载保存文件名集合

    companion object {
        // Lazily built singleton, so all callers share one set of lists and one callback, and a
        // new startDownload replaces those of the previous run.
        val instance: DLGroupHelper by lazy {
            DLGroupHelper()
        }
    }

    private fun register() {
        Log.i(TAG, "注册进度回调监听")
        Aria.download(this).register()
    }

    /**
     * Does nothing when mContext is null, so a second call in a row has no effect; it never clears
     * the URL lists or the callback.
     */
    fun unregister() {
        val context = mContext
        if (context != null) {
            if (networkChangeReceiver != null) {
                Log.i(TAG, "注销网络变更广播接收者")
                context.unregisterReceiver(networkChangeReceiver)
            }
            mContext = null
            networkChangeReceiver = null
            Log.i(TAG, "注销进度回调监听")
            Aria.download(this).unRegister()
        }
    }

    /**
     * 下载默认的封装入口
     */
    fun startDownload(
        context: Context,
        _coreNumber: Int,
        _downloadInfoList: List<DownloadInfo>,
        _downLoadCallBack: DownLoadCallBack
    ) {
        // What an earlier start still holds is let go first. The listener is registered before the
        // task is created or resumed, so the first Aria callbacks of this run reach this object.
        unregister()
        register()
        mContext = context
        var coreNumber = _coreNumber
        // Only zero or negative input is replaced, clamped to 1..4: 8 cores give 4, 2 cores give
        // 2, a reported 0 gives 1. A positive value such as 16 is used unchanged.
        if (coreNumber <= 0) {
            coreNumber = CPUUtils.getNumCores()
            coreNumber = if (coreNumber > 4) 4 else coreNumber
            coreNumber = if (coreNumber < 1) 1 else coreNumber
        }
        //设置下载存储路径
        if (!::parentPathFile.isInitialized) {
            // externalCacheDir is the app's external cache directory; files are saved in its
            // download subfolder.
            parentPathFile = File(context.externalCacheDir, "/download")
        }
        //设置下载线程数量
        Aria.get(context).downloadConfig.setThreadNum(coreNumber)
        //拆分url和存储名
        forkUrlAndSaveName(_downloadInfoList)
        //开始下载
        startDownload(_downLoadCallBack)
    }

    /**
     * For two entries of 100 and 250 bytes this yields URLs [a, b], the two temp file names, and a
     * total of 350. Only each tempFile's name is kept; createMultipleDLTask pairs these names with
     * parentPathFile as the directory.
     */
    private fun forkUrlAndSaveName(_downloadInfoList: List<DownloadInfo>) {
        val _downloadUrlList = arrayListOf<String>()
        val _saveFileList = arrayListOf<String>()
        var _totalSize = 0L
        for (downloadInfo in _downloadInfoList) {
            val url = downloadInfo.url
            _downloadUrlList.add(url)
            val tempFile: File = downloadInfo.tempFile
            val fileName = tempFile.name
            _saveFileList.add(fileName)
            _totalSize += downloadInfo.fileSize
        }
        // All four fields are replaced together after the loop, so the URL list, names and info
        // list always describe the same batch.
        downloadInfoList = _downloadInfoList
        downloadUrlList = _downloadUrlList
        saveFileList = _saveFileList
        totalSize = _totalSize
        Log.i(TAG, "forkUrlAndSaveName: $totalSize")
    }

    private fun startDownload(_downLoadCallBack: DownLoadCallBack) {
        downLoadCallBack = _downLoadCallBack

        // A group already known for this URL list is resumed and keeps its earlier progress,
        // instead of being created again.
        if (!Aria.download(this).taskExists(downloadUrlList)) {
            //如果任务不存在,创建新的下载任务
            createMultipleDLTask()
        } else {
            //如果任务存在,恢复下载任务
            resumeDownloadTask(Aria.download(this).getGroupEntity(downloadUrlList).id)
        }
        // Added after create or resume; the receiver left by the previous run was removed by the
        // unregister call at the start of startDownload.
        addNetworkChangeReceiver()
    }

    /**
     * 创建多任务下载任务
     */
    private fun createMultipleDLTask() {
        Log.i(TAG, "createMultipleDLTask: 创建多任务下载")
        // saveFileList gives the file name for the URL at the same index in downloadUrlList.
        Aria.download(this)
            .loadGroup(downloadUrlList)
            .setDirPath(parentPathFile.path)
            .setSubFileName(saveFileList)
            .unknownSize()
            .ignoreCheckPermissions()
            .create()
    }

    /**
     * 恢复下载任务--恢复批量任务
     */
    private fun resumeDownloadTask(taskId: Long) {
        Log.i(TAG, "resumeDownloadTask: 恢复多任务下载")
        // 检查SubTask的状态
        examineSubtaskState()

        Aria.download(this)
            .loadGroup(taskId)
            .ignoreCheckPermissions()
            .unknownSize()
            .resume(true)
    }

    /**
     * 检查SubTask的状态
     */
    private fun examineSubtaskState() {
        Log.i(TAG, "resumeDownloadTask: 检查Task状态")
        //通过创建任务的url组查询任务组
        val groupEntity = Aria.download(this).getGroupEntity(downloadUrlList)
        Log.i(TAG, "MainTaskState: ${getTaskStateStr(groupEntity.state)}")
        for (subEntity in groupEntity.subEntities) {
            Log.i(TAG, "SubTaskState:${getTaskStateStr(subEntity.state)} | Url:${subEntity.url}")
        }
    }

    /**
     * SubTask的状态码查询
     */
    private fun getTaskStateStr(state: Int): String {
        // Turns an Aria state code into a label used only in log lines; unmatched codes give "未知".
        return when (state) {
            IEntity.STATE_WAIT -> {
                "等待"
            }
            IEntity.STATE_RUNNING -> {
                "正在执行"
            }
            IEntity.STATE_FAIL -> {
                "失败"
            }
            IEntity.STATE_STOP -> {
                "停止"
            }
            IEntity.STATE_PRE -> {
                "预处理"
            }
            IEntity.STATE_POST_PRE -> {
                "预处理完成"
            }
            IEntity.STATE_COMPLETE -> {
                "完成"
            }
            IEntity.STATE_CANCEL -> {
                "取消任务"
            }
            else -> {
                "未知"
            }
        }
    }

    /**
     * 停止下载任务并注销监听
     */
    fun stopDownloadTask(context: Context) {
        // Without a prior startDownload there is no group to look up, so nothing is stopped or
        // unregistered; a group whose record went with its completion has nothing to stop.
        if (downloadUrlList.isNotEmpty()) {
            Aria.download(this).getGroupEntity(downloadUrlList)?.let { stopDownloadTask(it.id) }
            //清除网络变更广播接收者
            unregister()
        }
    }

    /**
     * The public overload finds this id from the stored URL list; this one stops the group by id.
     */
    private fun stopDownloadTask(taskId: Long) {
        Log.i(TAG, "stopDownloadTask: 暂停多任务下载")
        Aria.download(this)
            .loadGroup(taskId)
            .ignoreCheckPermissions()
            .stop()
    }

    /**
     * 注册网络变更广播接收者
     */
    private fun addNetworkChangeReceiver() {
        // mContext was set earlier in startDownload, so a receiver is normally registered here.
        if (mContext != null) {
            // 注册网络变更监听
            networkChangeReceiver = NetworkChangeReceiver()

            val intentFilter = IntentFilter()
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            // No network stops the group; Wi-Fi and cellular both resume it; any other code is
            // ignored.
            networkChangeReceiver?.setNetworkChangeCallback { code ->
                when (code) {
                    NetworkType.TYPE_NOT_NETWORK -> {
                        changeToNotNetwork()
                    }
                    NetworkType.TYPE_WIFI -> {
                        changeToNormalNetwork()
                    }
                    NetworkType.TYPE_CELLULAR -> {
                        changeToNormalNetwork()
                    }
                    else -> {
                    }
                }
            }
            Log.i(TAG, "注册网络变更广播接收者: ")
            mContext!!.registerReceiver(networkChangeReceiver, intentFilter)
        }
    }

    /**
     * 修改为无网络状态
     */
    private fun changeToNotNetwork() {
        Log.i(TAG, "changeToNotNetwork: 网络状态变更为无网络")
        val groupEntity = Aria.download(this).getGroupEntity(downloadUrlList)
        if (groupEntity != null) {
            val downloadTaskState = groupEntity.state
            Log.i(TAG, "changeToNotNetwork: downloadTaskState:$downloadTaskState")
            // Only a running or failed group is stopped; a waiting or already stopped group is
            // left as is.
            if (downloadTaskState == IEntity.STATE_RUNNING || downloadTaskState == IEntity.STATE_FAIL) {
                stopDownloadTask(groupEntity.id)
            }
        }
    }

    /**
     * 切换 WiFi或流量网络
     */
    private fun changeToNormalNetwork() {
        Log.i(TAG, "changeToNormalNetwork: 网络状态变更为正常网络状态")
        val groupEntity = Aria.download(this).getGroupEntity(downloadUrlList)
        if (groupEntity != null) {
            val downloadTaskState = groupEntity.state
            Log.i(TAG, "changeToNotNetwork->: downloadTaskState:$downloadTaskState")
            // Only a stopped or failed group is resumed, so a Wi-Fi to cellular switch does not
            // resume a group that is still running.
            if (downloadTaskState == IEntity.STATE_STOP || downloadTaskState == IEntity.STATE_FAIL) {
                //下载暂停 若网络恢复 继续下载
                resumeDownloadTask(groupEntity.id)
            }
        }
    }

    /**
     * 任务进度 Aria 回调监听---------------------------
     */
    override fun onTaskResume(task: DownloadGroupTask) {
        Log.i(TAG, "onTaskResume: 任务恢复")
    }

    override fun onNoSupportBreakPoint(task: DownloadGroupTask) {
    }

    override fun onPre(task: DownloadGroupTask) {
    }

    override fun onTaskCancel(task: DownloadGroupTask) {
        Log.i(TAG, "onTaskCancel: 下载取消")
        // A cancel removes the listener and receiver, but the callback hears nothing of it.
        unregister()
    }

    override fun onTaskComplete(task: DownloadGroupTask) {
        Log.i(TAG, "onTaskComplete: 下载完成！！！")
        // The order matters: the final progress goes out first, then the files are checked and the
        // record deleted while the URL list still finds the group, then listeners are removed, and
        // the callback hears onComplete last.
        sendProgressInfo(task)
        checkTaskIntegrality()
        unregister()
        if (downLoadCallBack != null) {
            downLoadCallBack!!.onComplete()
        }
    }

    /**
     * Offline, the group stays registered, so the network coming back resumes it; online, the
     * download has failed for good and is let go. The callback hears of both.
     */
    override fun onTaskFail(task: DownloadGroupTask?, e: Exception?) {
        Log.i(TAG, "onTaskFail: ↓↓↓↓↓下载失败！！！")
        e?.printStackTrace()
        Log.i(TAG, "onTaskFail: $e")
        if (SONetworkUtil.isNetworkAvailableX(mContext)) {
            unregister()
            downLoadCallBack?.onFail(DownLoadError.FINAL_ERROR)
        } else downLoadCallBack?.onFail(DownLoadError.NETWORK_ERROR)
    }

    fun onTaskMergeFile(task: DownloadGroupTask?) {
    }

    override fun onTaskPre(task: DownloadGroupTask?) {
    }

    override fun onTaskRunning(task: DownloadGroupTask) {
        sendProgressInfo(task)
    }

    override fun onTaskStart(task: DownloadGroupTask?) {
        Log.i(TAG, "onTaskStart: 任务开始")
    }

    override fun onTaskStop(task: DownloadGroupTask?) {
        Log.i(TAG, "onTaskStop: 任务停止")
        // A stop made by changeToNotNetwork happens offline, so only a log line is written; a stop
        // while online also reports progress and logs the subtask states.
        if (SONetworkUtil.isNetworkAvailableX(mContext)) {
            Log.i(TAG, "onTaskStop: 网络可用")
            sendProgressInfo(task)
            examineSubtaskState()
        } else Log.i(TAG, "onTaskStop: 网络不可用")
    }

    override fun onWait(task: DownloadGroupTask?) {
    }

    /**
     * 发送下载进度信息
     */
    private fun sendProgressInfo(task: DownloadGroupTask?) {
        // A null task sends nothing. Otherwise the callback gets onProgress, then
        // onConvertProgress, then onPercent, in that order.
        if (task != null) {
            //进度百分比
            val percent: Int = task.percent
            //返回当前大小
            val nowSize: Long = task.currentProgress
            //返回当前的可用于显示的大小
            val format: String = task.convertCurrentProgress
            //文件总大小
            val fileSize: Long = task.fileSize
            //可用于显示的文件总大小
            val convertFileSize: String = task.convertFileSize
            //下载速度
            val speed: Long = task.speed
            //可用于显示的下载速度
            val convertSpeed: String = task.convertSpeed

            Log.i(TAG, "running->percent: $percent")
            Log.i(TAG, "running->progress: $nowSize / $fileSize | $speed")
            Log.i(TAG, "running->convert: $format / $convertFileSize | $convertSpeed")

            // 下载回调
            if (downLoadCallBack != null) {
                downLoadCallBack!!.onProgress(nowSize, fileSize, speed)
                downLoadCallBack!!.onConvertProgress(format, convertFileSize, convertSpeed)
                downLoadCallBack!!.onPercent(percent)
            }
        }
    }

    /**
     * 核查下载结果的完整性
     */
    private fun checkTaskIntegrality() {
        // Any entry whose tempFile does not exist is collected by URL. The list is only logged and
        // is not passed to the callback.
        val errorUrlList = arrayListOf<String>()
        for (downloadInfo in downloadInfoList) {
            if (!downloadInfo.tempFile.exists()) {
                errorUrlList.add(downloadInfo.url)
            }
        }
        Log.i(TAG, "开始展示下载异常URL")
        for (errorUrl in errorUrlList) {
            Log.i(TAG, "errorUrl: $errorUrl")
        }
        Log.i(TAG, "结束展示下载异常URL")

        //删除此次任务的记录
        val groupEntity = Aria.download(this).getGroupEntity(downloadUrlList)
        if (groupEntity != null) {
            Log.i(TAG, "删除此次任务的记录: ")
            Aria.download(this).loadGroup(groupEntity.id).cancel()
        }
    }
}
