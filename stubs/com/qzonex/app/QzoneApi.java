package com.qzonex.app;

/**
 * Sign-in stand-in: the host's account service. No sign-in runs here; one account, SIGNED_IN_UIN,
 * is always signed in.
 */
public class QzoneApi {

    public static final long SIGNED_IN_UIN = 10001L;

    public static long getUin() {
        return SIGNED_IN_UIN;
    }
}
