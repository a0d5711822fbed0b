/*
 * Groups static native calls into the OSXAccess library, which the static initializer loads on
 * first use of the class. The one Java method asks a Yes/No question in an SWT MessageBox before
 * passing the script path to the native call.
 */
package com.lanladex.platform;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class JNIWrapper {
    /**
     * MacPlatform's constructor passes false here.
     */
    public static native void setCocoa(boolean cocoa);

    public static native byte[] getIcon(String path, int size);

    public static native boolean checkLanladexLoginItem();

    public static native void addLanladexLoginItem();

    public static native void removeLanladexLoginItem();

    /**
     * Runs the script only when the answer is Yes; any other result leaves it unrun.
     */
    public static void considerToExecuteScriptWithAdminRights(String scriptPath, Shell shell, String question, String instruction) {
        MessageBox msg = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
        msg.setText(question);
        msg.setMessage(instruction);
        // open() blocks until the box closes and returns the id of the button pressed.
        if (msg.open() == SWT.YES) {
            JNIWrapper.executeScriptWithAdminRights(scriptPath);
        }
    }

    public static native void executeScriptWithAdminRights(String scriptPath);

    public static native void bounceDock();

    public static native String getLocale(String[] availableLocales);

    public static native String[] getAppsForFile(String path);

    public static native String getLocalizedAppName(String appPath);

    public static native String getPathForApplication(String appName);

    public static native String chooseAppForFile(String path, String title, String prompt);

    public static native boolean isBundle(String path);

    static {
        System.loadLibrary("OSXAccess");
    }
}
