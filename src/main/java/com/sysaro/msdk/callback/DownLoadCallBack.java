package com.sysaro.msdk.callback;

import com.sysaro.msdk.entity.DownLoadError;

/**
 * Callbacks for one download run. onProgress reports raw byte counts, while onConvertProgress
 * reports the same progress as display strings with units.
 */
public interface DownLoadCallBack {

    /**
     * 校验已检查百分比
     * @param percent
     */
    void onCheckPercent(float percent);

    /**
     * 完成
     */
    void onComplete();

    /**
     * 下载失败
     * @param type 失败原因
     */
    void onFail(DownLoadError type);
    /**
     * 转换下载进度
     * @param currentSize 当前大小（择Kb，M，G单位）
     * @param downLoadSpeed 当前下载速度
     * @param remainingTime 剩余时间
     */
     void onConvertProgress(String currentSize,String downLoadSpeed,String remainingTime);
    /**
     * 下载进度
     * @param readSize 已经读取的文件
     * @param currentSize 全部文件的总和
     * @param remainingTime 剩余时间
     */
    void onProgress(long readSize, long currentSize, long remainingTime);

    /**
     * 下载进度 百分比
     * @param percent
     */
    void onPercent(int percent);
    /**
     * 读取最后一个MD5校验码
     */
    void onLastMd5Check();

    /**
     * 合并最后一个文件
     */
    void onLastMargeFile();


}
