/*
 * Returns the MD5 digest of a string's UTF-8 bytes or of a file's contents as 32 lower-case hex
 * digits; the file form streams in 8 KB blocks and returns null if the file cannot be read.
 */
package com.oblanix.gateway2.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 as 32 lower-case hex digits: of a text (the message ukey) or of a file (the avatar).
 */
public class FileEncoder {

    public static String encode(String text) {
        MessageDigest md5 = md5();
        return hex(md5.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String encode(File file) {
        MessageDigest md5 = md5();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                md5.update(buffer, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return hex(md5.digest());
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] digest) {
        // Sign 1 keeps the number positive and %032x pads leading zeros, so a digest starting with
        // a zero byte still gives 32 digits.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
