/*
 * Reports free space on the device's data partition and formats a byte count as a readable string
 * in 1024-based units. Both are stateless companion functions.
 */
package com.sysaro.msdk.util

import android.os.Environment
import android.os.StatFs
import java.util.Locale

class DiskUtils {

    companion object {

        /**
         * internal storage
         *
         * @return available bytes on the data partition
         */
        fun getAvailableInternalMemorySize(): Long {
            val path = Environment.getDataDirectory()
            val stat = StatFs(path.path)
            val blockSize = stat.blockSizeLong
            val availableBlocks = stat.availableBlocksLong
            // Multiplies the blocks available to apps by the block size, so the result is in bytes
            // rather than blocks.
            return availableBlocks * blockSize
        }


        private val units = arrayOf("B", "KB", "MB", "GB", "TB")

        fun getUnit(size: Float): String {
            var size = size
            var index = 0
            // The test is strictly greater than 1024, so 1536 becomes " 1.50 KB" but 1024 stays "
            // 1024.00 B". Capping index at 4 keeps anything larger in TB.
            while (size > 1024 && index < 4) {
                size /= 1024f
                index++
            }
            return String.format(
                Locale.getDefault(),
                " %.2f %s",
                size,
                units[index]
            )
        }
    }
}
