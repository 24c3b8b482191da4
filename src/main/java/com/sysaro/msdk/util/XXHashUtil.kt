/*
 * Computes 64-bit xxHash values with seed 0 over a file or over a DownloadInfo's temporary file.
 * It streams 16 KB chunks through the fastest implementation the library finds. Results are 16
 * lowercase hex digits. A missing file gives "", while read errors propagate after the stream is
 * closed.
 */
package com.sysaro.msdk.util

import com.sysaro.msdk.entity.DownloadInfo
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import net.jpountz.xxhash.StreamingXXHash64
import net.jpountz.xxhash.XXHashFactory

class XXHashUtil {
    companion object {

        @Throws(IOException::class)
        fun calculateHash64(file: File): String {
            val inputStream: FileInputStream
            try {
                inputStream = FileInputStream(file)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                return ""
            }

            val buffer = ByteArray(16 * 1024)
            var len: Int
            val factory: XXHashFactory = XXHashFactory.fastestInstance()
            val hash64: StreamingXXHash64 = factory.newStreamingHash64(0)
            try {
                while (true) {
                    len = inputStream.read(buffer)
                    if (len > 0) {
                        hash64.update(buffer, 0, len)
                    } else {
                        break
                    }
                }
            } finally {
                inputStream.close()
            }
            // "%#018x" adds a "0x" prefix and zero-pads to 18 characters, so substring(2) leaves
            // exactly 16 digits. A value of 255 gives "00000000000000ff", and negative values
            // print as their two's-complement digits.
            return String.format("%#018x",hash64.value).substring(2)
        }

        fun calculateHash64(info: DownloadInfo): String {
            // readSize restarts at 0 and counts each chunk read, the same progress bookkeeping as
            // the MD5 variant.
            info.readSize = 0
            val inputStream: FileInputStream
            try {
                inputStream = FileInputStream(info.tempFile)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                return ""
            }

            val buffer = ByteArray(16 * 1024)
            var len: Int
            val factory: XXHashFactory = XXHashFactory.fastestInstance()
            val hash64: StreamingXXHash64 = factory.newStreamingHash64(0)
            try {
                while (true) {
                    len = inputStream.read(buffer)
                    if (len > 0) {
                        info.readSize += len
                        hash64.update(buffer, 0, len)
                    } else {
                        break
                    }
                }
            } finally {
                inputStream.close()
            }
            // Reached only if the whole file was read; an exception leaves readSize at the partial
            // count.
            info.readSize = info.fileSize
            return String.format("%#018x",hash64.value).substring(2)
        }
    }
}
