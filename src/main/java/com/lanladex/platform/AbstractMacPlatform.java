/*
 * Base class for the macOS platform hooks. Once SWT is up, notifyInitializedGui opens an invisible
 * hidden shell, creates the aAx bar icon, and then calls the subclass's initEnhancer with the same
 * QW instance it passed into new aMO. activatHidden later reactivates the hidden shell, and
 * hasNoMoreShellsOpen counts it. The class also picks the default locale and starts a background
 * device-watcher thread.
 */
package com.lanladex.platform;

import java.util.Locale;

import obf.QO;
import obf.QW;
import obf.aAx;
import obf.aFQ;
import obf.aMO;
import obf.aiP;
import obf.ayL;
import obf.h;
import obf.l;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractMacPlatform
implements ayL {
    private aAx taskBarIcon;
    private Shell hiddenShell = null;

    @Override
    public void notifyInitializedGui(Display display) {
        // The shell is zero-size and placed at y = -1000, so opening it shows nothing on screen;
        // initEnhancer runs only after this shell and the bar icon exist.
        this.hiddenShell = new Shell(display, SWT.NONE);
        QW library = new QW();
        new aiP(this.hiddenShell, new aMO(library));
        this.hiddenShell.setSize(0, 0);
        this.hiddenShell.setLocation(0, -1000);
        this.hiddenShell.open();
        this.initBarIcon(display);
        this.initEnhancer(library);
    }

    @Override
    public void initTray(Display display) {
    }

    @Override
    public void initBarIcon(Display display) {
        if (this.taskBarIcon == null) {
            this.taskBarIcon = new aAx(display);
        }
    }

    @Override
    public void activatHidden() {
        if (this.hiddenShell != null && !this.hiddenShell.isDisposed()) {
            this.hiddenShell.setActive();
        }
    }

    @Override
    public Shell getDefaultParent() {
        return null;
    }

    @Override
    public boolean hasNoMoreShellsOpen() {
        // A count of exactly one means no other shells: after notifyInitializedGui, the hidden
        // shell is itself among Display.getShells().
        return Display.getCurrent().getShells().length == 1;
    }

    @Override
    public void ensureLanguageSet() {
        String currentLang = JNIWrapper.getLocale(l.a(h.U));
        for (Locale locale : h.U) {
            if (locale.toString().equals(currentLang)) {
                Locale.setDefault(locale);
                return;
            }
        }
        // No listed locale's toString matched, so the whole raw string becomes the language of the
        // new default Locale, with no country split off.
        Locale.setDefault(new Locale(currentLang));
    }

    public abstract void initEnhancer(QO library);

    @Override
    public void initDeviceWatcher(final aFQ callback) {
        Thread th = new Thread(new Runnable(){

            @Override
            public void run() {
                DeviceWatcher.start(callback);
            }
        }, "DeviceWatcher");
        // It is a daemon thread, so the JVM can exit while the native watcher is still running.
        th.setDaemon(true);
        th.start();
    }

    public abstract void disableSystemMenuEntries();

}
