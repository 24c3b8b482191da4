/*
 * Checks the hash and size helpers on small temp files and strings. MD5 and xxHash64 hex digests
 * must keep their leading zeros, failed inputs must give an empty string, and DiskUtils.getUnit
 * must format a size with two decimals and a unit.
 */
package com.sysaro.msdk.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class HashAndSizeTest {

    private static File file(String text) throws Exception {
        File file = File.createTempFile("digest", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void md5OfFilesAndStringsKeepsLeadingZeros() throws Exception {
        // This expected digest begins with zeros, so formatting that dropped leading zeros would
        // fail here.
        assertEquals("0000000018e6137ac2caab16074784a6", MD5Utils.Companion.calculateMD5(file("jk8ssl")));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.Companion.calculateMD5(file("abc")));
        assertEquals("00411460f7c92d2124a67ea0f4cb5f85", MD5Utils.Companion.stringToMd5("363"));
        // A single space and a missing file both give "" instead of a digest.
        assertEquals("", MD5Utils.Companion.stringToMd5(" "));
        assertEquals("", MD5Utils.Companion.calculateMD5(new File("/no/such/file")));
    }

    @Test
    public void xxhash64OfFilesKeepsLeadingZeros() throws Exception {
        assertEquals("0bfbbc8d2c79f71e", XXHashUtil.Companion.calculateHash64(file("49")));
        assertEquals("44bc2cf5ad770999", XXHashUtil.Companion.calculateHash64(file("abc")));
    }

    @Test
    public void sizesInUnits() {
        assertEquals(" 1.50 KB", DiskUtils.Companion.getUnit(1536f));
        // 1536 becomes " 1.50 KB" while exactly 1024 stays " 1024.00 B", so 1024 itself does not
        // yet switch to KB.
        assertEquals(" 1024.00 B", DiskUtils.Companion.getUnit(1024f));
    }
}
