/*
 * Turns a string into the lower-case hex of its MD5 digest, with no shared state, so the same
 * input always gives the same 32-character result.
 */
package com.syteria.blogeditor.ui.global;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hides an account number in names made from it, such as the per-account preference name: the
 * result is the MD5 digest in lower-case hex, so it is safe in a file name.
 */
public class SecurityUtil {

    public static String encrypt(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF makes a negative byte such as -1 print as ff instead of a
                // sign-extended value, and %02x pads 0x0a to 0a so each byte takes exactly two
                // characters.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is one of the digests every Java platform must provide, so this path is not
            // expected; it is rethrown unchecked so callers need no catch.
            throw new IllegalStateException(e);
        }
    }
}
