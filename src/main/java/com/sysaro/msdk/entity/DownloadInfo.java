/*
 * Holds one file download's source URL, save path, expected size and checksums, plus mutable
 * progress fields. Gson can fill it from JSON, where the keys saveFile, md5, xxhash64 and size map
 * onto their fields and the other fields use their own names. The getter for the space to free
 * falls back to the file size when none was set.
 */
package com.sysaro.msdk.entity;

import com.google.gson.annotations.SerializedName;

import java.io.File;

public class DownloadInfo {
    private String url;//下载链接
    @SerializedName("saveFile")
    private String saveFileStr;//存储路径
    private File tempFile;//临时文件
    @SerializedName("md5")
    private String md5;//md5校验
    @SerializedName("xxhash64")
    private String xxhash64;
    //文件总大小
    @SerializedName("size")
    private long fileSize;
    
    private long decompressSize;//需要释放的空间
    /**
     * Public field, so it is read and written directly, separate from progress, which has its own
     * accessors.
     */
    public long readSize;//已经下载的大小
    private long progress;
    private int  blockTime;//块时间
    private String urlMd5;

    /**
     * Zero means unset: it is replaced by fileSize and stored, so with fileSize 2048 this returns
     * 2048 and keeps returning 2048 even if setFileSize later changes the size.
     */
    public long getDecompressSize() {
        //未设置时按文件总大小计算
        if(decompressSize==0){
            decompressSize=fileSize;
        }
        return decompressSize;
    }

    public void setDecompressSize(long decompressSize) {
        this.decompressSize = decompressSize;
    }

    public String getUrlMd5() {
        return urlMd5;
    }

    public void setUrlMd5(String urlMd5) {
        this.urlMd5 = urlMd5;
    }

    public String getXxhash64() {
        return xxhash64;
    }

    public void setXxhash64(String xxhash64) {
        this.xxhash64 = xxhash64;
    }

    /**
     * decompressSize may be passed as 0, in which case getDecompressSize uses fileSize instead.
     */
    public DownloadInfo(String url, String saveFileStr, String md5, long fileSize, long decompressSize) {
        this.url = url;
        this.saveFileStr = saveFileStr;
        this.md5 = md5;
        this.fileSize = fileSize;
        this.decompressSize = decompressSize;
    }


    /**
     * Same as the other constructor but also sets the xxhash64 checksum.
     */
    public DownloadInfo(String url, String saveFileStr, String md5, long fileSize, String xxhash64,long decompressSize) {
        this.url = url;
        this.saveFileStr = saveFileStr;
        this.md5 = md5;
        this.xxhash64 = xxhash64;
        this.fileSize = fileSize;
        this.decompressSize =decompressSize;

    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSaveFileStr() {
        return saveFileStr;
    }

    public void setSaveFileStr(String saveFileStr) {
        this.saveFileStr = saveFileStr;
    }

    public File getTempFile() {
        return tempFile;
    }

    public void setTempFile(File tempFile) {
        this.tempFile = tempFile;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public int getBlockTime() {
        return blockTime;
    }

    public void setBlockTime(int blockTime) {
        this.blockTime = blockTime;
    }

}
