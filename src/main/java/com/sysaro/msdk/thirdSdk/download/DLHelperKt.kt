package com.sysaro.msdk.thirdSdk.download

/**
 * Upper bound on error retries for a download.
 */
private const val ERROR_MAX_RETRY_NUMBER = 5

private const val TAG = "DLHelper"
/**
 * Distinct flag values 1 to 4 tell the progress, retry, merge-progress and check-progress actions
 * apart.
 */
private const val FLAG_CALCULATE_PROGRESS = 1
private const val FLAG_RETRY_TASK = 2
private const val FLAG_MERGE_CALCULATE_PROGRESS = 3
private const val FLAG_CHECK_CALCULATE_PROGRESS = 4
