/*
 * Runs a batch of file downloads through the Aria download library, from the free-space check to
 * hash verification and the final move of each file to its saveFileStr path. startDownload sets up
 * Aria and gives each file its own folder under one shared Temp directory. It then restores
 * earlier progress and either creates or resumes tasks, or goes straight to hash checks when every
 * file is already present. Aria listener callbacks write per-file bytes into DownloadInfo objects,
 * and a Handler on the main looper polls those values every 200 ms to report totals, detect stalls
 * and drive retries. isStopLoop decides which polling loop keeps running, and once every file
 * passes its check the files are moved and the callback gets onComplete or a failure, followed by
 * unRegister.
 */
package com.sysaro.msdk.thirdSdk.download

import android.annotation.SuppressLint
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.arialyy.aria.core.Aria
import com.arialyy.aria.core.download.DownloadEntity
import com.arialyy.aria.core.download.DownloadTaskListener
import com.arialyy.aria.core.inf.IEntity
import com.arialyy.aria.core.task.DownloadTask
import com.arialyy.aria.util.CommonUtil
import com.arialyy.aria.util.NetUtils
import com.sysaro.msdk.callback.DownLoadCallBack
import com.sysaro.msdk.constant.NetworkType
import com.sysaro.msdk.entity.DownLoadError
import com.sysaro.msdk.entity.DownloadInfo
import com.sysaro.msdk.receiver.NetworkChangeReceiver
import com.sysaro.msdk.util.DiskUtils
import com.sysaro.msdk.util.MD5Utils
import com.sysaro.msdk.util.XXHashUtil
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlin.concurrent.thread

/**
 * Limit shared by two counters: failed hash checks per url in errorMap, and connected failures in
 * blockTime; going above it ends the batch through finalError.
 */
private const val ERROR_MAX_RETRY_NUMBER = 5

private const val TAG = "DLHelper"
/**
 * Handler message codes: 1 drives the download progress poll, 2 carries a failed DownloadEntity
 * for a delayed retry, 3 drives the merge percentage poll and 4 drives the hash-check percentage
 * poll.
 */
private const val FLAG_CALCULATE_PROGRESS = 1
private const val FLAG_RETRY_TASK = 2
private const val FLAG_MERGE_CALCULATE_PROGRESS = 3
private const val FLAG_CHECK_CALCULATE_PROGRESS = 4

/***
 * 下载帮助类
 *
 *
 * 建议：
 * 下载文件过大时，建议单队列执行下载任务，稳妥。
 * 相对小一点时，可以多队列执行，速度快
 *
 * 当前策略：多个任务时采用 2队列 2线程，单个任务时采用 1队列 4线程
 */
@SuppressLint("StaticFieldLeak")

class DLHelper private constructor() : DownloadTaskListener {
    /**
     * Set by startDownload and cleared by unRegister, which uses its null state to tell whether a
     * batch is still registered, so repeated unRegister calls do nothing.
     */
    private var mContext: Context? = null
    /**
     * Number of consecutive 200 ms polls with no byte gain; once it passes 60 the handler stops
     * and redistributes unfinished tasks.
     */
    private var speedZeroTime = 0
    /**
     * The batch in caller order; checkDisk, checkFiles and several completion counts read it,
     * while per-url lookups go through downloadInfoMap.
     */
    private var downloadInfoList: List<DownloadInfo> = emptyList()
    /**
     * Keyed by url and filled by initData; a url that appears twice in the list leaves a single
     * entry, so this map can be smaller than downloadInfoList.
     */
    private val downloadInfoMap: MutableMap<String, DownloadInfo> = mutableMapOf()
    /**
     * Urls whose hash check has started; when its size reaches the map size, polling switches to
     * FINAL_CHECK.
     */
    private var startCheckMd5List: MutableList<String> = mutableListOf()
    /**
     * Urls whose hash check passed; checkMd5AllCompleted compares its size with downloadInfoList
     * to decide whether files can be moved.
     */
    private var checkOffMd5List: MutableList<String> = mutableListOf()
    /**
     * Urls that reached Aria's merge stage, or whose target file already existed when initData
     * ran; when every file is listed, polling switches to FINAL_MERGE.
     */
    private var startMergeList: MutableList<String> = mutableListOf()
    /**
     * Failed hash checks per url, compared against ERROR_MAX_RETRY_NUMBER by addRetryNumber.
     */
    private var errorMap: MutableMap<String, Int> = mutableMapOf()
    private var downLoadCallBack: DownLoadCallBack? = null
    /**
     * Sum of fileSize over downloadInfoList, used as the denominator of the percentage in
     * calculateProgress.
     */
    private var allTotalSize: Long = 0
    /**
     * Byte total seen by the previous poll; the difference to the current total is reported as the
     * speed figure.
     */
    private var lastProgress: Long = 0
    /**
     * Shared Temp folder that holds one subfolder per file; it is also checked by checkDisk and
     * removed after a successful move when empty.
     */
    private var parentPathFile: File? = null
    /**
     * True until the first connectivity broadcast after registration has been swallowed.
     */
    private var isFirstNetworkChange = true
    private var networkChangeReceiver: NetworkChangeReceiver? = null
    /**
     * Selects which handler loop keeps rescheduling itself: START for download progress,
     * FINAL_MERGE and FINAL_CHECK for the percentage polls, and COMPLETE stops all of them.
     */
    private var isStopLoop: DownLoadStatus = DownLoadStatus.START

    /**
     * START is set before Aria registration so the FLAG_CALCULATE_PROGRESS message that
     * startDownload posts afterwards keeps looping; Aria then delivers task events to this
     * object's overrides.
     */
    private fun register() {
        Log.i(TAG, "注册进度回调监听")
        isStopLoop = DownLoadStatus.START
        Aria.download(this).register()
    }

    /**
     * Releases the network receiver, the Aria listener and every pending handler message. Setting
     * COMPLETE makes a loop message already being handled stop rescheduling itself.
     */
    fun unRegister() {
        if (mContext != null) {
            if (networkChangeReceiver != null) {
                mContext!!.unregisterReceiver(networkChangeReceiver)
            }
            mContext = null
            networkChangeReceiver = null
            isStopLoop = DownLoadStatus.COMPLETE
            Aria.download(this).unRegister()
            mHandler.removeCallbacksAndMessages(null)
        }
    }

    /**
     * 开始批量下载 多任务下载
     */
    fun startDownload(context: Context, _downloadInfoList: List<DownloadInfo>, _downLoadCallBack: DownLoadCallBack) {
        // The limits are written to Aria's global config before the empty check, so they change
        // even on an early return. For example, three files run 2 tasks at once with 2 threads
        // each, while a single file runs 1 task with 4 threads.
        val config = Aria.get(context).downloadConfig
        //控制 最大任务数、线程数
        if (_downloadInfoList.size > 1) {
            config.setMaxTaskNum(2)
            config.setThreadNum(2)
            config.setUseBlock(true)
        } else {
            config.setMaxTaskNum(1)
            config.setThreadNum(4)
            config.setUseBlock(true)
        }

        if (_downloadInfoList.isEmpty()) {
            Log.i(TAG, "startDownload: 下载列表为null")
            return
        } else {
            //释放上一批次仍持有的接收器与监听
            unRegister()
            // The new context, list and callback must be stored after unRegister, which clears
            // mContext, and before register.
            this.mContext = context
            this.downloadInfoList = _downloadInfoList
            this.downLoadCallBack = _downLoadCallBack
            register()
        }

        //获取隐藏文件夹的位置，方便断点续传
        parentPathFile = null
        // Example: saveFileStr values "/a/b/x.zip" and "/c/y.zip" both resume from "/a/b/Temp".
        for (downloadInfo in _downloadInfoList) {
            val fileParent = File(downloadInfo.saveFileStr).parent
            // Only the first file's parent directory decides where this batch's Temp folder lives;
            // later entries never override it, so every file shares one resume folder.
            if (parentPathFile == null) {
                parentPathFile = File(fileParent, "/Temp")
            }
        }

        //Files/Android/data/{包名}/cache/Temp
        if (parentPathFile == null) {
            // Reached only when no entry produced a parent path.
            parentPathFile = File(mContext?.externalCacheDir, "/Temp")
        }

        if (parentPathFile != null && !parentPathFile!!.exists()) {
            parentPathFile?.mkdirs()
        }

        // Runs after the Temp folder exists because checkDisk looks inside it to detect a resumed
        // batch.
        if (!checkDisk()) {
            Log.e(TAG, "磁盘空间大小不满足下载要求，停止下载")

            downLoadCallBack?.onFail(DownLoadError.INSUFFICIENT_DISK_SPACE_ERROR)
            return
        }

        //初始化数据
        initData()

        //计算已下载的进度
        calculateStartProgress()

        //清理与当前下载信息不匹配的旧文件夹
        checkFiles()

        // Holds the result of the scan below, which is kept apart from the state-restore steps
        // above so that createDGTask runs only when something is actually missing.
        var state = false
        // state stays false only when every task is recorded and its target file is present,
        // either complete or with a length equal to fileSize. Any missing entity or file sends
        // the batch through createDGTask instead of straight to hash checking.
        for ((key, downloadInfo) in downloadInfoMap) {
            // Aria looks up its stored task record by url; null means this url has never been
            // queued or its record was deleted.
            val task = Aria.download(this).getFirstDownloadEntity(downloadInfo.url)
            if (task == null) {
                Log.d(TAG, "completeCheck->null->url:" + downloadInfo.url)
                state = true
                break
            } else {
                if (task.state != IEntity.STATE_COMPLETE) {
                    //查看 info file是否存在
                    if (downloadInfo.tempFile.exists()) {
                        //检查文件长度是否满足
                        Log.d(TAG, "info.tempFile.length() =>:" + downloadInfo.tempFile.length() + " | info.fileSize=>:" + downloadInfo.fileSize)
                        // A temp file of exactly fileSize counts as downloaded even when Aria's
                        // record is not complete. For example, fileSize 1048576 with length
                        // 1048576 moves on, while length 1000000 sends the batch to createDGTask.
                        if (downloadInfo.tempFile.length() == downloadInfo.fileSize) {
                            continue
                        }
                    }
                    state = true
                    break
                } else {
                    if (!downloadInfo.tempFile.exists()) {
                        state = true
                        Log.d(TAG, "completeCheck->notExists->url:" + downloadInfo.url)
                        break
                    }
                }
            }
        }

        //state = false  说明当前所有下载任务全部已下载完毕
        //进行md5后续检查
        if (state) {
            // Tasks are created or resumed first, then the 200 ms progress loop starts, and only
            // then does network recovery begin listening.
            createDGTask()
            mHandler.sendEmptyMessage(FLAG_CALCULATE_PROGRESS)
            addNetworkChangeReceiver()  //添加网络状态监听
        } else {
            //全部检查校验
            for ((key, downloadInfo) in downloadInfoMap) {
                // The non-null assertion holds because the scan above sets state to true and stops
                // at the first url without an entity.
                val task = Aria.download(this).getFirstDownloadEntity(downloadInfo.url)!!
                // Each call adds its url to startCheckMd5List, so the last one switches polling to
                // FINAL_CHECK and fires onLastMd5Check.
                checkFileMd5(task)
            }
        }
    }


    /**
     * 检测磁盘容量是否足够
     */
    private fun checkDisk(): Boolean {
        //如果到下载到Temp文件夹中有下载文件，不检查磁盘剩余大小
        if (parentPathFile != null) {
            // Any entry in Temp, whether file or folder, is taken as a resumed batch and skips the
            // free-space check entirely.
            val files = parentPathFile!!.listFiles()
            if (files.isNotEmpty()) {
                Log.i(TAG, "断点不检查磁盘剩余大小")
                return true
            }
        }
        Log.i(TAG, "正在检查磁盘空间....")

        //获取可用大小
        val available = DiskUtils.getAvailableInternalMemorySize()
        Log.i(TAG, "可用磁盘剩余大小-不计算保留空间->$available")
        Log.i(TAG, "可用磁盘剩余大小-不计算保留空间->" + DiskUtils.getUnit(available.toFloat()))


        //总共需要的磁盘大小
        var needSize = 0L
        downloadInfoList.forEach {
            needSize += it.decompressSize
        }

        //解压总大小加上最大的压缩包大小，需不超过磁盘剩余空间
        val maxFileSize = downloadInfoList.maxOf {
            //比较压缩包大小
            it.fileSize
        }

        // Example: decompressSize 300 and 500 with fileSize 100 and 200 needs 800 + 200 = 1000
        // available.
        return (needSize + maxFileSize <= available)
    }

    /**
     * 检测临时文件夹，删除与当前下载信息不匹配的旧文件夹
     */
    private fun checkFiles() {
        // Folder names follow initData's "<hash>_<urlMd5>" pattern. Each folder is compared with
        // every DownloadInfo and deleted with its direct children when the hash matches but the
        // url md5 differs, or when the url md5 matches but the hash equals neither md5 nor
        // xxhash64.
        val files = parentPathFile!!.listFiles()
        for (i in files.size - 1 downTo 0) {
            val file = files[i]
            if (file.isDirectory) {
                val nameArray = file.name.split("_")
                downloadInfoList.forEach {
                    // Each pass also stores the url md5 on the DownloadInfo as a side effect.
                    it.urlMd5 = MD5Utils.stringToMd5(it.url)
                    val md5Url = it.urlMd5
                    val md5 = nameArray[0] == it.md5 || nameArray[0] == it.xxhash64
                    // True when the folder's url part differs. Example: folder "H_U1" checked
                    // against a file with hash H and url md5 U2 matches the first delete rule.
                    val urlMd5 = md5Url != nameArray[1]
                    if (md5 && urlMd5 && md5Url.isNotEmpty()) {
                        Log.d(TAG, "delete ${file.name}")
                        val files = file.listFiles()
                        for (o in files.indices.reversed()) {
                            files[o].delete()
                        }
                        file.delete()
                    }

                    if (md5Url == nameArray[1]
                        && md5Url.isNotEmpty()
                        && nameArray[0] != it.md5
                        && nameArray[0] != it.xxhash64
                    ) {
                        Log.d(TAG, "delete2 ${file.name}")
                        val files = file.listFiles()
                        for (o in files.indices.reversed()) {
                            files[o].delete()
                        }
                        file.delete()
                    }
                }

            }
        }
    }

    /**
     * 计算已下载的进度
     */
    private fun calculateStartProgress() {
        // Runs after initData and overwrites the file-length progress that initData set. Aria's
        // recorded progress is kept only when the target file or a part file exists; otherwise
        // progress is set to 0.
        for ((key, downloadInfo) in downloadInfoMap) {
            //拼接下载任务的文件地址
            val task = Aria.download(this).getFirstDownloadEntity(downloadInfo.url)
            var partState = true
            if (task != null) {
                if (!downloadInfo.tempFile.exists()) {
                    //文件不存在检测断点文件是否存在
                    partState = false
                    // Probes "<tempFile>.0.part" through ".3.part", matching the four threads of
                    // single-file mode. For example, a leftover "x.zip.2.part" is enough to keep
                    // the recorded progress.
                    val threadNum = 4
                    for (threadId in 0 until threadNum) {
                        val suffix = "$threadId.part"
                        val tempPath: String = downloadInfo.tempFile.path + "." + suffix
                        val filePart = File(tempPath)
                        if (filePart.exists()) {
                            partState = true
                            break
                        }
                    }
                }
            }

            //task 存在，且目标文件或分段文件存在时，沿用任务记录的进度
            if (task != null && partState) {
                downloadInfo.progress = task.currentProgress
            } else {
                //任务不存在或文件都不存在，按文件未下载处理
                downloadInfo.progress = 0
            }
        }

    }

    /**
     * 添加网络变更接收器
     */
    private fun addNetworkChangeReceiver() {
        // Registration needs the context stored by startDownload; without it no receiver is
        // created.
        if (mContext == null) return
        networkChangeReceiver = NetworkChangeReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        // The first broadcast arrives right after registration and describes the current state, so
        // it is skipped. Only later changes to Wi-Fi or cellular reassign tasks.
        isFirstNetworkChange = true
        // Any network type other than Wi-Fi or cellular is ignored, so losing connectivity
        // triggers nothing here.
        networkChangeReceiver!!.setNetworkChangeCallback { networkType ->
            if (!isFirstNetworkChange) {
                //网络类型为 WIFI 或蜂窝网络时视为恢复正常网络
                if (networkType == NetworkType.TYPE_WIFI || networkType == NetworkType.TYPE_CELLULAR) {
                    //网络状态变为正常网络状态，重新分配下载任务
                    changeToNormalNetwork()
                }
            } else {
                //忽略注册后的首次回调
                isFirstNetworkChange = false
            }
        }
        Log.i(TAG, "注册网络变更广播接收者: ")
        // Registered on mContext so that unRegister can unregister this same instance.
        mContext!!.registerReceiver(networkChangeReceiver, intentFilter)
    }

    /**
     * 当前网络变更为正常网络状态
     */
    private fun changeToNormalNetwork() {
        // createDGTask resumes tasks whose path still matches and recreates those that do not, so
        // repeated network changes are harmless for finished tasks.
        Log.i(TAG, "changeToNormalNetwork: 网络状态变更为正常网络状态")
        //重新分配任务下载
        createDGTask()
    }

    /**
     * 初始化数据
     * 将多个不同下载地址的任务进行拼接组合，便于分析整理
     */
    private fun initData() {
        // Clearing the check, merge and error state lets a new batch start without counting urls
        // from the previous one.
        downloadInfoMap.clear()
        startCheckMd5List.clear()
        checkOffMd5List.clear()
        errorMap.clear()
        startMergeList.clear()
        var totalSize = 0L
        for (info in downloadInfoList) {
            val fileName = File(info.url).name
            val preNaming: String
            //重命名优先检测 xxhash64->md5
            if (info.xxhash64 != null && info.xxhash64.isNotEmpty()) {
                // With hash H and url md5 U the folder is "H_U"; because the url is part of the
                // name, the same file from two urls gets two folders.
                preNaming = info.xxhash64 + "_" + MD5Utils.stringToMd5(info.url)
            } else {
                preNaming = info.md5 + "_" + MD5Utils.stringToMd5(info.url)
            }

            val saveEntryDir = File(parentPathFile, "/$preNaming")
            if (!saveEntryDir.exists()) {
                saveEntryDir.mkdirs()
            }

            val file = File(saveEntryDir, fileName)
            info.tempFile = file
            // A repeated url overwrites the earlier entry here, but its fileSize is still added to
            // totalSize below.
            downloadInfoMap[info.url] = info
            Log.i(TAG, "下载文件->file:" + file.path + " | fileSize:" + file.length())

            totalSize += info.fileSize

            if (file.exists()) {
                info.progress = info.tempFile.length()

                //检测是不是普通线程模式
                val config = Aria.get(mContext).downloadConfig
                val threadNum = config.threadNum
                val maxTaskNum = config.maxTaskNum
                // With the current configs, a multi-file batch (2 threads, 2 tasks) pre-marks
                // existing files as merged, while a single-file batch (4 threads, 1 task) does
                // not, since maxTaskNum is 1.
                if (!(threadNum == 1 || maxTaskNum <= 1)) {
                    //提前设置完成合并记录
                    startMergeList.add(info.url)
                }

                Log.i(TAG, "下载文件已存在->file:" + file.path + " | fileSize:" + file.length())
            }
        }
        allTotalSize = totalSize
        lastProgress = 0

        // errorMap was cleared above, so this branch runs every time and each url starts with zero
        // failures.
        if (errorMap.isEmpty()) {
            for (info in downloadInfoList) {
                errorMap[info.url] = 0
            }
        }
    }

    /***
     * 获取下载队列md5
     */
    private fun getGroupLoadTaskMd5(): String {
        // Sorting first makes the result independent of input order; the sorted list is serialized
        // to JSON and that string is hashed.
        val groupLoadUrlList = mutableListOf<String>()
        downloadInfoList.forEach {
            groupLoadUrlList.add(it.url)
        }

        groupLoadUrlList.sort()
        val listJson = Gson().toJson(groupLoadUrlList)
        return MD5Utils.stringToMd5(listJson)
    }

    /**
     * 创建下载
     */
    private fun createDGTask() {
        Log.i(TAG, "开始执行多任务下载")
        // Sorted keys queue tasks in a stable order across calls.
        for (url in downloadInfoMap.keys.sorted()) {
            if (downloadInfoMap[url] == null) continue
            val info = downloadInfoMap[url]
            var downloadEntity = Aria.download(this).getFirstDownloadEntity(info!!.url)

            if (downloadEntity == null) {
                Log.i(TAG, "create: url:$url | 任务不存在，准备新建")
            } else {
                Log.i(TAG, "create: url:$url | state:" + getTaskStateStr(downloadEntity.state))
            }

            if (downloadEntity == null) {
                createDownloadTask(info)
            } else {
                //自动任务，先检查path是否正确，防止path不一致情况
                if (downloadEntity.filePath == info.tempFile.path) {
                    resumeDownloadTask(downloadEntity)
                } else {
                    //取消当前任务-》清理数据-》创建新的任务
                    Log.d(TAG, "info =>${info.url}")
                    Aria.download(this).load(downloadEntity.id).cancel()
                    clearParentSingleFile(downloadEntity)
                    //重新创建
                    downloadEntity.deleteData()
                    createDownloadTask(info)
                }
            }
        }
    }

    /**
     * 创建下载任务
     */
    private fun createDownloadTask(info: DownloadInfo) {
        Log.i(TAG, "创建任务: " + info.url)
        // The task writes straight to tempFile's path; ignoreCheckPermissions skips Aria's
        // permission check.
        Aria.download(this).load(info.url).setFilePath(info.tempFile.path).ignoreCheckPermissions().create()
    }

    /**
     * 恢复下载任务
     */
    private fun resumeDownloadTask(entity: DownloadEntity, isForceRetry: Boolean = false) {
        // Three paths: a forced retry; a completed task whose file exists, which goes to the hash
        // check; and resume for complete-but-missing, stopped, failed or waiting tasks. Running
        // and preprocessing tasks are left untouched.
        val state = entity.state
        if (isForceRetry) {
            //这里重置下载状态，避免下载进度卡着不动
            resetDownloadStartStatus()
            clearParentSingleFile(entity)
            Log.i(TAG, "强制重新下载！")
            Aria.download(this).load(entity.id).ignoreCheckPermissions().reTry()
            return
        }
        val isExist = File(entity.filePath).exists()
        if (state == IEntity.STATE_COMPLETE && isExist) {
            Log.i(TAG, "已下载完成任务&文件存在: " + entity.url)
            val info = downloadInfoMap[entity.url]
            if (info != null) info.progress = info.fileSize

            // Prevents a second hash check for a url whose check has already started.
            if (startCheckMd5List.indexOf(entity.url) == -1) {
                checkFileMd5(entity)
            }
        } else {
            //如果所有任务都完成了，但是有部分任务出现了错误，需要重置下载状态
            resetDownloadStartStatus()
            if (state == IEntity.STATE_COMPLETE) {
                Log.i(TAG, "任务状态为成功，但是文件不存在，执行重新下载: " + entity.url)
                startCheckMd5List.remove(entity.url)
                checkOffMd5List.remove(entity.url)
                resetDownloadStartStatus()
                Aria.download(this).load(entity.id).ignoreCheckPermissions().resume()
            } else if (
                state == IEntity.STATE_STOP ||
                state == IEntity.STATE_FAIL ||
                state == IEntity.STATE_WAIT
            ) {
                startCheckMd5List.remove(entity.url)
                checkOffMd5List.remove(entity.url)
                Log.i(TAG, "恢复任务: " + entity.url)
                Aria.download(this).load(entity.id).ignoreCheckPermissions().resume()
            }
        }
    }

    /**
     * 由于下载是异步操作，相关任务回调不完整，所以只能主动重置下载状态
     */
    fun resetDownloadStartStatus() {
        // Returns early if polling is already in START so a second FLAG_CALCULATE_PROGRESS chain
        // is not queued; two chains would double the poll rate and the speed figures.
        if (isStopLoop == DownLoadStatus.START) return
        // A loop left in FINAL_MERGE, FINAL_CHECK or COMPLETE has stopped rescheduling, so one
        // fresh message restarts the download poll.
        isStopLoop = DownLoadStatus.START
        mHandler.sendEmptyMessage(FLAG_CALCULATE_PROGRESS)
    }

    /**
     * 停止所有下载任务
     */
    fun stopAllDownloadTask() {
        // Pending polls and retries are dropped first so none of them restarts a task while tasks
        // are being stopped.
        mHandler.removeCallbacksAndMessages(null)
        //停止所有的下载任务，切亦不要使用removeAllTask()方法，这样会删除下载任务的文件的
        Aria.download(this).taskList?.forEach {
            Log.i(TAG, "stop-> url:${it?.url} | state:${it?.state?.let { state -> getTaskStateStr(state) }}")
            if (it != null) {
                // A task is stopped only when the folder of its file still exists.
                val parentFile = File(it.filePath).parentFile
                if (parentFile.exists()) {
                    Aria.download(this).load(it.id).stop()
                }
            }
        }
        unRegister()
    }

    /**
     * Readable state labels used only in log output; unlisted codes map to "未知".
     */
    private fun getTaskStateStr(state: Int): String = when (state) {
        IEntity.STATE_FAIL -> "失败"
        IEntity.STATE_COMPLETE -> "完成"
        IEntity.STATE_PRE -> "预处理"
        IEntity.STATE_POST_PRE -> "预处理完成"
        IEntity.STATE_STOP -> "停止"
        IEntity.STATE_RUNNING -> "正在执行"
        IEntity.STATE_WAIT -> "等待"
        IEntity.STATE_CANCEL -> "取消任务"
        else -> "未知"
    }

    override fun onWait(task: DownloadTask?) {
        Log.d(TAG, "onWait ${task?.entity?.url}")
    }

    override fun onPre(task: DownloadTask?) {
        Log.d(TAG, "onPre ${task?.entity?.url}")
    }

    override fun onTaskPre(task: DownloadTask?) {
        Log.d(TAG, "onTaskPre ${task?.entity?.url}")
    }

    override fun onTaskResume(task: DownloadTask?) {
        Log.d(TAG, "onTaskResume ${task?.entity?.url}")
    }

    override fun onTaskStart(task: DownloadTask?) {
        Log.d(TAG, "onTaskStart ${task?.entity?.url}")
    }

    override fun onTaskStop(task: DownloadTask?) {
        Log.d(TAG, "onTaskStop ${task?.entity?.url}")
    }

    override fun onTaskCancel(task: DownloadTask?) {
        Log.d(TAG, "onTaskCancel ${task?.entity?.url}")
    }

    /**
     * Removing the url from the merge and check lists lets it be counted again when it re-enters
     * those stages after a retry.
     */
    override fun onTaskFail(task: DownloadTask?, e: java.lang.Exception?) {
        val downloadEntity = task?.entity
        Log.i(TAG, "任务执行失败 url:${task?.entity?.url}")
        if (downloadEntity != null) {
            //还原错误任务状态值
            if (startMergeList.contains(downloadEntity.url)) {
                startMergeList.remove(downloadEntity.url)
            }
            if (startCheckMd5List.contains(downloadEntity.url)) {
                startCheckMd5List.remove(downloadEntity.url)
            }
        }

        // A failure with a connection schedules a retry through FLAG_RETRY_TASK after 3 seconds;
        // without a connection only NETWORK_ERROR is reported, and the network receiver drives
        // recovery.
        if (NetUtils.isConnected(mContext)) {
            Log.i(TAG, "网络正常，失败任务，3秒后开始重试！")
            downloadEntity?.let { taskEntity ->
                val msg = mHandler.obtainMessage()
                msg.what = FLAG_RETRY_TASK
                msg.obj = taskEntity
                mHandler.sendMessageDelayed(msg, 3000)
                //额外数据更新
                val downloadInfo = downloadInfoMap[taskEntity.url]
                if (downloadInfo != null) {
                    // blockTime counts connected failures. FLAG_RETRY_TASK resumes at 1, cancels
                    // and recreates at 2 through 5, and calls finalError above 5; for example, a
                    // third failure cancels, clears and recreates the task.
                    downloadInfo.blockTime = downloadInfo.blockTime + 1
                }
            }
            val error = DownLoadError.BLOCK_ERROR
            Log.d(TAG, error.toString())
            downLoadCallBack?.onFail(error)
        } else {
            downLoadCallBack?.onFail(DownLoadError.NETWORK_ERROR)
        }
    }

    /**
     * Not an Aria override here; it hands merge events to checkMergeFile.
     */
    fun onTaskMergeFile(task: DownloadTask?) {
        checkMergeFile(task)
    }

    override fun onTaskComplete(task: DownloadTask?) {
        Log.i(TAG, "onTaskComplete: 下载完成->Url:${task?.entity?.url}")
        // Progress is stored before the hash check so the final total includes this file's last
        // bytes.
        setTaskProgress(task)
        checkFileMd5(task!!.entity)
    }

    override fun onTaskRunning(task: DownloadTask?) {
        // Only stores and logs bytes; the handler poll does the reporting to the callback.
        showProgressText(task)
        setTaskProgress(task)
    }

    override fun onNoSupportBreakPoint(task: DownloadTask?) {
        Log.i(TAG, "onNoSupportBreakPoint: 下载完成->Url:${task?.entity?.url}")
    }

    private fun setTaskProgress(task: DownloadTask?) {
        if (task != null) {
            // Events for urls outside the current batch are ignored.
            val downloadInfo = downloadInfoMap[task.entity.url]
            if (downloadInfo != null) {
                downloadInfo.progress = task.entity.currentProgress
            }
        }
    }

    /**
     * md5校验
     */
    private fun checkFileMd5(entity: DownloadEntity) {
        // An entity outside the current batch returns without starting a check.
        val downloadInfo = downloadInfoMap[entity.url]
        if (downloadInfo == null) {
            return
        }
        Log.i(TAG, "开始MD5校验->url:" + downloadInfo.url + " | GameMd5:" + downloadInfo.md5)
        // The add and the size comparison share the singleton as a lock. For example, with three
        // files the third url added switches polling to FINAL_CHECK and fires onLastMd5Check once.
        synchronized(instance) {
            startCheckMd5List.add(entity.url)
            if (startCheckMd5List.size >= downloadInfoMap.size) {
                //所有任务都完成后，开始进行md5校验
                isStopLoop = DownLoadStatus.FINAL_CHECK
                mHandler.sendEmptyMessage(FLAG_CHECK_CALCULATE_PROGRESS)
                downLoadCallBack?.onLastMd5Check()
            }
        }

        //开启子线程，不阻塞
        thread {
            val isPass = checkMd5OrHash(downloadInfo, entity)
            if (isPass) {
                //添加校验通过
                if (!checkOffMd5List.contains(entity.url)) {
                    checkOffMd5List.add(entity.url)
                }
                //当全部条目校验完成通过后，开始文件整理
                mHandler.post(Runnable {
                    checkMd5AllCompleted()
                })
            } else {
                //清理操作
                startCheckMd5List.remove(entity.url)
                checkOffMd5List.remove(entity.url)

                //校验不通过，重新启动下载
                val isError = addRetryNumber(entity.url)
                if (isError) {
                    finalError(entity)
                    return@thread
                }
                downLoadCallBack?.onFail(DownLoadError.FILE_CHECK_ERROR)
                // The forced retry clears the task's folder and downloads the file again through
                // reTry.
                resumeDownloadTask(entity, true)
            }
        }
    }

    /**
     * A non-empty xxhash64 is always used when present, and a mismatch there does not fall back to
     * md5. The md5 comparison ignores case, and a file with neither value never passes.
     */
    private fun checkMd5OrHash(downloadInfo: DownloadInfo, entity: DownloadEntity): Boolean {
        //优先检测 xxhash64，其次md5
        if (downloadInfo.xxhash64 != null && downloadInfo.xxhash64.isNotEmpty()) {
            //使用xxhash64进行文件hash校验
            val xxhash64 = XXHashUtil.calculateHash64(downloadInfo)
            Log.i(TAG, "checkFileXXHash64->url:" + entity.url + " | MD5:" + xxhash64)
            if (xxhash64 == downloadInfo.xxhash64) {
                Log.i(TAG, "XXHash64校验通过，url: " + entity.url)
                return true
            }
        } else if (downloadInfo.md5 != null && downloadInfo.md5.isNotEmpty()) {
            //计算文件md5与md5字段进行比对
            //读取失败时返回空串
            val fileMd5 = MD5Utils.calculateMD5(downloadInfo)
            Log.i(TAG, "checkFileMD5->url:" + entity.url + " | MD5:" + fileMd5)
            if (fileMd5.isNotEmpty() && fileMd5.equals(downloadInfo.md5, ignoreCase = true)) {
                Log.i(TAG, "MD5校验通过，url: " + entity.url)
                return true
            }
        }
        Log.e(TAG, "校验不通过，重启下载，url:" + entity.url)
        return false
    }

    /**
     * 检测合并文件
     */
    private fun checkMergeFile(task: DownloadTask?) {
        // Duplicate merge events are ignored; the count is compared against downloadInfoList, so
        // files pre-marked by initData count too.
        if (task?.entity?.url != null && !startMergeList.contains(task.entity.url)) {
            startMergeList.add(task.entity.url)
            if (startMergeList.size >= downloadInfoList.size) {
                downLoadCallBack?.onLastMargeFile()
                //所有任务都进入合并阶段后，开始轮询合并进度
                isStopLoop = DownLoadStatus.FINAL_MERGE
                mHandler.sendEmptyMessage(FLAG_MERGE_CALCULATE_PROGRESS)
            }
        }
    }

    /**
     * 最后失败
     */
    private fun finalError(entity: DownloadEntity) {
        // stopAllDownloadTask also unregisters, so after this the batch receives no more events or
        // polls.
        Log.e(TAG, "任务执行重试次数超出限制！")
        stopAllDownloadTask()
        Aria.download(this).load(entity.id).cancel()
        clearParentSingleFile(entity)
        entity.deleteData()
        downLoadCallBack?.onFail(DownLoadError.FINAL_ERROR)
    }

    /**
     * Example: 5 earlier failures become 6, which is above the limit, so true is returned.
     */
    private fun addRetryNumber(url: String): Boolean {
        val number = errorMap[url] ?: 0
        val total = number + 1
        errorMap[url] = total
        Log.i(TAG, "RetryNumber: $total | url:$url")
        return total > ERROR_MAX_RETRY_NUMBER
    }

    /**
     * 当所有md5校验全部通过后，开始文件整理
     */
    private fun checkMd5AllCompleted() {
        // Runs on the main looper after each passing check.
        Log.i(TAG, "执行MD5校验完成检查~ total:" + downloadInfoList.size + " | pass:" + checkOffMd5List.size)
        // Fewer passes than files means some checks failed or have not run. If no unpassed task is
        // running or preprocessing, no further callback is expected, so unfinished tasks are
        // stopped and the batch is redistributed to avoid a stalled state.
        if (checkOffMd5List.size < downloadInfoList.size) {
            //异常捕获，存在未知任务失败状态，因未收到回调
            var isError = true
            for ((key, downloadInfo) in downloadInfoMap) {
                //查询未通过校验的任务中是否存在执行中或预处理状态的任务
                if (!checkOffMd5List.contains(key)) {
                    val downloadEntity = Aria.download(this).getFirstDownloadEntity(downloadInfo.url)
                    if (downloadEntity != null && (downloadEntity.state == IEntity.STATE_PRE
                                || downloadEntity.state == IEntity.STATE_POST_PRE
                                || downloadEntity.state == IEntity.STATE_RUNNING)
                    ) {
                        isError = false
                    }
                }
            }

            if (isError) {
                Log.d(TAG, "暂无 STATE_PRE 状态的任务")
                //这里重置下载状态，避免下载进度卡着不动
                for (info in downloadInfoList) {
                    // Completed tasks are left alone; unfinished ones are stopped so createDGTask
                    // can resume or recreate them.
                    val downloadEntity = Aria.download(this).getFirstDownloadEntity(info.url)
                    Log.d(TAG, downloadEntity.url + " status is " + downloadEntity.state)
                    if (downloadEntity.state != IEntity.STATE_COMPLETE) {
                        speedZeroTime = 0
                        Log.d(TAG, "remove not complete " + info.url)
                        Aria.download(this).load(downloadEntity.id).stop()
                    }
                }
                resetDownloadStartStatus()
                createDGTask()
            }

            return
        }

        // Reached only when every file in the list has passed.
        for (url in checkOffMd5List) {
            Log.i(TAG, "check pass url : $url")
        }

        //全局都校验完成后，进行文件移动操作
        startMoveFile()
    }

    /**
     * 开始整理文件
     */
    private fun startMoveFile() {
        // Both hash checks can pass before either posted check runs, so this is reached twice;
        // a second move would delete the files the first one moved into place.
        if (isStopLoop == DownLoadStatus.COMPLETE) return
        //移除进度更新消息队列
        isStopLoop = DownLoadStatus.COMPLETE
        // Removing queued polls stops progress callbacks from arriving after the move begins.
        mHandler.removeMessages(FLAG_CALCULATE_PROGRESS)
        mHandler.removeMessages(FLAG_MERGE_CALCULATE_PROGRESS)
        mHandler.removeMessages(FLAG_CHECK_CALCULATE_PROGRESS)

        Log.i(TAG, "下载校验全部完成,开始移动文件")
        // Moving runs off the main thread; results return through mHandler.post.
        thread {
            var isMoved = true
            for ((url, downloadInfo) in downloadInfoMap) {
                val saveFile = File(downloadInfo.saveFileStr)
                Log.i(TAG, "startMoveFile: " + saveFile.path)
                //如果有重名文件，执行删除逻辑
                if (saveFile.exists()) {
                    saveFile.delete()
                    Log.i(TAG, "目标位置存在同名文件，执行删除操作~")
                }

                //父级文件夹如果不存在，创建一下
                val parentFile = saveFile.parentFile
                if (!parentFile.exists()) {
                    parentFile.mkdirs()
                }

                // Files.move needs API 26. ATOMIC_MOVE throws an IOException when an atomic move
                // is not possible, and renameTo is used as the fallback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        Files.move(
                            downloadInfo.tempFile.toPath(),
                            saveFile.toPath(),
                            StandardCopyOption.ATOMIC_MOVE
                        )
                        Log.i(TAG, "startMoveFile:true")
                    } catch (e: IOException) {
                        //移动失败时改用重命名
                        Log.d(TAG, e.toString())
                        Log.i(TAG, "startMoveFile: ${downloadInfo.tempFile.renameTo(saveFile)}")
                    }
                } else {
                    Log.i(TAG, "startMoveFile: ${downloadInfo.tempFile.renameTo(saveFile)}")
                }
                //移动失败时，校验过的文件留在Temp中
                if (downloadInfo.tempFile.exists()) isMoved = false

                // File.delete removes a directory only when it is empty, so a per-file folder that
                // still holds files stays in place.
                val downloadTempFile = File(downloadInfo.tempFile.parent)
                if (downloadTempFile.exists()) {
                    downloadTempFile.delete()
                }
            }

            // Also removed only when empty, which leaves it behind if any per-file folder remains.
            if (parentPathFile != null && parentPathFile!!.exists()) {
                parentPathFile!!.delete()
            }

            Log.i(TAG, "文件全部移动完成")

            // Completion callbacks run on the main looper, and unRegister comes last so the
            // callback reference is still set when they fire. A file that could not be moved into
            // place fails the batch instead.
            mHandler.post(Runnable {
                // isMoved is false when any temp file still exists after its move attempt.
                if (isMoved) {
                    downLoadCallBack?.onCheckPercent(100f)
                    downLoadCallBack?.onComplete()
                } else downLoadCallBack?.onFail(DownLoadError.FILE_MERGE_ERROR)
                unRegister()
            })
        }
    }

    /**
     * 清理parent文件夹下的所有文件
     */
    private fun clearParentAllFile() {
        // Empties Temp recursively through deleteFile but keeps the Temp folder itself.
        if (parentPathFile == null) return
        // 获取目录下,所有文件(关键)
        val files = parentPathFile!!.listFiles()
        if (files != null) {
            for (i in files.indices) {
                deleteFile(files[i])
            }
        }
    }

    /**
     * 清理parent文件夹下当前解压出来的文件
     */
    private fun clearParentSingleFile(entity: DownloadEntity) {
        // Deletes the files directly inside the task's folder, such as the temp file and its part
        // files, but keeps the folder itself.
        val file = File(entity.filePath)
        val parent = file.parentFile
        if (parent.exists()) {
            val files = parent.listFiles()
            for (o in files) {
                o.delete()
            }
        }
    }

    // 删除指定的文件
    fun deleteFile(file: File) {
        // 如果文件是一个文件夹(递归检查)
        if (file.isDirectory) {
            // 拿到文件夹所有文件
            val files = file.listFiles()
            // 不为空,迭代操作
            if (files?.isNotEmpty()!!) {
                // Children are deleted first so the directory is empty by the time it is deleted.
                for (f in files) {
                    deleteFile(f)
                }
            }
        }
        // 存在则直接删除
        if (file.exists()) file.delete()
    }

    companion object {
        /**
         * Single shared instance created on first use; lazy initialization is synchronized by
         * default, and checkFileMd5 also locks on this instance.
         */
        val instance: DLHelper by lazy { DLHelper() }
    }

    /**
     * Runs on the main looper, so every poll, retry and task call made from here happens on the
     * main thread; returning true marks each message handled.
     */
    private val mHandler = Handler(Looper.getMainLooper()) { msg ->
        when (msg.what) {
            FLAG_CALCULATE_PROGRESS -> {
                // The loop reschedules only while in START, so any other state ends it after the
                // current message.
                if (isStopLoop == DownLoadStatus.START) {
                    val loadingProgress = calculateProgress()
                    if (loadingProgress <= 0) {
                        speedZeroTime += 1
                    } else {
                        speedZeroTime = 0
                    }

                    //连续60次轮询（约12秒）没有加载进度更新，则重新开始轮询下载,排除断网检测
                    if (speedZeroTime > 60) {
                        // When offline, the counter is reset instead of restarting tasks, leaving
                        // recovery to the network receiver.
                        val checkNet = NetUtils.isConnected(mContext)
                        if (checkNet) {
                            for (info in downloadInfoList) {
                                val downloadEntity = Aria.download(this).getFirstDownloadEntity(info.url)
                                Log.d(TAG, downloadEntity.url + " status is " + downloadEntity.state)
                                // Only unfinished tasks are stopped before createDGTask resumes or
                                // recreates them.
                                if (downloadEntity.state != IEntity.STATE_COMPLETE) {
                                    speedZeroTime = 0
                                    Log.d(TAG, "remove not complete " + info.url)
                                    Aria.download(this).load(downloadEntity.id).stop()
                                }
                            }
                            Log.d(TAG, "restart download url")
                            resetDownloadStartStatus()
                            createDGTask()
                        } else {
                            speedZeroTime = 0
                        }
                    }
                    //这里延时获取下载轮询
                    msg.target.sendEmptyMessageDelayed(FLAG_CALCULATE_PROGRESS, 200)
                }
            }

            // Posted 3 seconds after a connected failure; the retry action is chosen by that url's
            // blockTime.
            FLAG_RETRY_TASK -> {
                val entity = msg.obj as? DownloadEntity
                if (entity != null) {
                    val downloadInfo = downloadInfoMap[entity.url]
                    if (downloadInfo != null) {
                        if (downloadInfo.blockTime > 1) {
                            if (downloadInfo.blockTime <= ERROR_MAX_RETRY_NUMBER) {
                                Aria.download(this).load(entity.id).cancel()
                                clearParentSingleFile(entity)
                                entity.deleteData()
                                //重置下载状态
                                resetDownloadStartStatus()
                                //创建任务
                                createDGTask()
                            } else {
                                finalError(entity)
                            }
                        } else {
                            resumeDownloadTask(entity)
                        }
                    }
                }
            }

            FLAG_MERGE_CALCULATE_PROGRESS -> {
                // Ends once startMoveFile sets COMPLETE or another phase replaces FINAL_MERGE.
                if (isStopLoop == DownLoadStatus.FINAL_MERGE) {
                    calculateFinalProgress()
                    msg.target.sendEmptyMessageDelayed(FLAG_MERGE_CALCULATE_PROGRESS, 200)
                }
            }

            FLAG_CHECK_CALCULATE_PROGRESS -> {
                //当所有下载任务都完成后，在计算此项，否则该项未达到100%时，其余项已经更新
                if (isStopLoop == DownLoadStatus.FINAL_CHECK) {
                    // Same percentage calculation as the merge phase, kept alive only while in
                    // FINAL_CHECK.
                    calculateFinalProgress()
                    msg.target.sendEmptyMessageDelayed(FLAG_CHECK_CALCULATE_PROGRESS, 200)
                }
            }
        }
        true
    }


    /**
     * 计算所有文件 MD5 校验解压等 任务总进度
     */
    private fun calculateFinalProgress() {
        // Each file adds two fractions: temp file length over fileSize and readSize over fileSize.
        // Example: one file fully present and half read gives (1 + 0.5) / 2 = 0.75, reported as
        // 75.0 with two decimals kept.
        var progress = 0f
        var total = 0
        for ((key, downloadInfo) in downloadInfoMap) {
            progress += downloadInfo.tempFile.length().toFloat() / downloadInfo.fileSize +
                    downloadInfo.readSize.toFloat() / downloadInfo.fileSize
            total += 2
        }
        downLoadCallBack?.onCheckPercent((progress / total * 10000).toInt() / 100f)
    }

    /**
     * 计算所有文件 下载总进度
     */
    private fun calculateProgress(): Long {
        // Example: allTotalSize 1000, previous total 300 and current total 450 give lastLoad 150
        // and percent 45. A drop, such as after a task is recreated, is clamped to 0, and the
        // returned gain is the handler's stall signal.
        var allPercent = 0.0
        var progress = 0L
        for ((key, downloadInfo) in downloadInfoMap) {
            progress += downloadInfo.progress
        }
        var lastLoad = progress - lastProgress
        if (lastLoad <= 0) {
            lastLoad = 0
        }
        lastProgress = progress
        allPercent = progress.toDouble() / allTotalSize
        // Rounded down, so 99.9 percent is reported as 99 until every byte arrives.
        var percent = Math.floor(allPercent * 100).toInt()
        if (percent > 100) {
            percent = 100
        }
        val progressStr = CommonUtil.formatFileSize(progress.toDouble())
        val allSizeStr = CommonUtil.formatFileSize(allTotalSize.toDouble())
        val speedStr = CommonUtil.formatFileSize(lastLoad.toDouble()) + "/s"
        downLoadCallBack?.onProgress(progress, allTotalSize, lastLoad)
        downLoadCallBack?.onConvertProgress(progressStr, allSizeStr, speedStr)
        downLoadCallBack?.onPercent(percent)

        return lastLoad
    }

    /**
     * 显示进度文本
     */
    private fun showProgressText(task: DownloadTask?) {
        // Logging only; no state is changed here.
        if (task == null) {
            return
        }

        val progress = task.currentProgress
        val fileSize = task.fileSize
        val speed = task.speed

        Log.i(TAG, "name:" + task.entity.fileName + " | state:" + getTaskStateStr(task.state) + " || progress:  " + progress + " | " + fileSize + " | " + speed)
    }


    /**
     * Values assigned to isStopLoop; see the field for which loop each value keeps alive.
     */
    enum class DownLoadStatus {
        START, FINAL_MERGE, FINAL_CHECK, COMPLETE
    }

}
