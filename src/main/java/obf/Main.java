/*
 * Starts the client: language, display, platform GUI setup, device watcher, engine and main
 * window, then the SWT event loop.
 */
package obf;

import com.lanladex.platform.MacPlatform;

import org.eclipse.swt.widgets.Display;

/**
 * The client's start.
 */
public class Main {
    public static void main(String[] args) {
        ayL platform = new MacPlatform();
        platform.ensureLanguageSet();
        Display display = new Display();
        platform.notifyInitializedGui(display);
        platform.initDeviceWatcher(new aFQ());
        b.l().start();
        QC.Hi().Hs();
        // Runs until the quit in QC.aN disposes the display.
        while (!display.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }
}
