/*
 * Download failure reasons passed to DownLoadCallBack.onFail, each carrying a numeric code read
 * back through getValue.
 */
package com.sysaro.msdk.entity;

public enum DownLoadError {
    UNKNOWN(0),
    FINAL_ERROR(4),
    FILE_MERGE_ERROR(6),
    FILE_CHECK_ERROR(8),
    INSUFFICIENT_DISK_SPACE_ERROR(9),
    NETWORK_ERROR(10),
    BLOCK_ERROR(11),
    ;
    int value ;

    DownLoadError(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
