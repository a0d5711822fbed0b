/*
 * Loads the DeviceWatcher native library and passes the callback to native startService; a link
 * failure is only printed.
 */
package com.lanladex.platform;

import obf.aFQ;

public class DeviceWatcher {
    public static void start(aFQ deviceWatcher) {
        try {
            System.loadLibrary("DeviceWatcher");
            DeviceWatcher.startService(deviceWatcher);
        }
        catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public static native void startService(aFQ callback);
}
