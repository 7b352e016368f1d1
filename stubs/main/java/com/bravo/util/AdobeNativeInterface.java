/*
 * STAND-IN for the device's native Adobe DRM bridge (the epib reader's library), which cannot be
 * had. It opens nothing: every book answers that no pass hash unlocks it, and no pass hash is
 * ever accepted.
 */
package com.bravo.util;

public final class AdobeNativeInterface {
    /** The status the bridge gives when no stored pass hash unlocks the book. */
    private static final int PASSHASH_NOT_FOUND = -666;
    private static final int FAILED = -1;

    private static String sHash;

    private AdobeNativeInterface() {
    }

    public static int openEpib(String path) {
        return PASSHASH_NOT_FOUND;
    }

    public static void deleteEpibContent(String dir) {
    }

    public static void setHash(String hash) {
        sHash = hash;
    }

    public static String getHash() {
        return sHash;
    }

    public static int setPassHash(String user, String password) {
        return FAILED;
    }
}
