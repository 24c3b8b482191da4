/*
 * Computes hex MD5 digests of a file, of a DownloadInfo's temporary file, and of a string. The
 * DownloadInfo variant also tracks bytes read as it goes. Each method builds its own digest and
 * returns an empty string instead of throwing when the algorithm, file or read fails. The two file
 * variants read in 8 KB chunks and pad the result to 32 lowercase hex digits.
 */
package com.sysaro.msdk.util

import com.sysaro.msdk.entity.DownloadInfo
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class MD5Utils {
    companion object {
        /**
         * 返回文件的MD5
         * @param file 文件
         * @return md5
         */
        fun calculateMD5(file: File): String {
            val md5: MessageDigest
            try {
                md5 = MessageDigest.getInstance("MD5")
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
                return ""
            }

            val inputStream: FileInputStream
            try {
                inputStream = FileInputStream(file)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                return ""
            }

            var bytesIn: Int
            val buffer = ByteArray(8*1024)
            var md: String? = null
            try {
                while (true) {
                    bytesIn = inputStream.read(buffer)
                    // read returns -1 at end of file, which ends the loop.
                    if (bytesIn > 0) {
                        md5.update(buffer,0, bytesIn)
                    } else {
                        break
                    }
                }
                val digest = md5.digest()
                val bigInt = BigInteger(1,digest)
                md = bigInt.toString(16)
                // BigInteger drops leading zero digits, so a digest starting with byte 0x0f gives
                // only 31 hex characters. Right-aligning to width 32 and turning the spaces into
                // zeros restores "0f...".
                md = String.format("%32s", md).replace(" ","0")
            } catch (e: IOException) {
                e.printStackTrace()
            }  finally {
                try {
                    inputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            // md is still null when reading hit an IOException, so that case also returns "".
            return md ?: ""
        }

        /**
         * 返回文件的MD5
         * @param info DownloadInfo
         * @return md5
         */
        fun calculateMD5(info: DownloadInfo): String {
            // readSize is reset to 0 and grows by each chunk read, so it reflects progress through
            // tempFile while hashing.
            info.readSize = 0
            val md5: MessageDigest
            try {
                md5 = MessageDigest.getInstance("MD5")
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
                return ""
            }

            val inputStream: FileInputStream
            try {
                inputStream = FileInputStream(info.tempFile)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                return ""
            }

            var bytesIn: Int
            val buffer = ByteArray(8*1024)
            var md: String? = null
            try {
                while (true) {
                    bytesIn = inputStream.read(buffer)
                    if (bytesIn > 0) {
                        info.readSize += bytesIn
                        md5.update(buffer,0, bytesIn)
                    } else {
                        break
                    }
                }
                // After a full read, readSize is set to fileSize rather than the counted bytes. On
                // an IOException this line is skipped and readSize keeps the partial count.
                info.readSize = info.fileSize
                val digest = md5.digest()
                val bigInt = BigInteger(1,digest)
                md = bigInt.toString(16)
                md = String.format("%32s", md).replace(" ","0")

            } catch (e: IOException) {
                e.printStackTrace()
            }  finally {
                try {
                    inputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            return md ?: ""
        }

        /**
         * 返回字符串的MD5
         * @param str 字符串
         * @return md5
         */
        fun stringToMd5(str: String): String {
            // Blank input, including whitespace only, returns "" rather than the digest of those
            // characters.
            if (str.isBlank()) {
                return ""
            }
            try {
                //创建一个提供信息摘要算法的对象，初始化为md5算法对象
                val md = MessageDigest.getInstance("MD5")

                //计算后获得字节数组
                val bytes = md.digest(str.toByteArray())

                //把数组每一字节换成16进制连成md5字符串
                val sb = StringBuffer()
                for (bt in bytes) {
                    // Masking with 0xFF stops sign extension: byte -1 would otherwise print as
                    // "ffffffff" instead of "ff". A small value such as 0x0a prints as "a" and is
                    // padded to "0a" below.
                    var hex = Integer.toHexString(bt.toInt() and 0xFF)
                    if (hex.length < 2) {
                        hex = "0$hex"
                    }
                    sb.append(hex)
                }
                return sb.toString()
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }
            return ""
        }
    }
}
