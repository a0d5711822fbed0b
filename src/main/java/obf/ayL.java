/*
 * Declares how the client reaches its host platform: GUI setup, tray and bar icon, hidden shell,
 * language and devices.
 */
package obf;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The client's platform layer.
 */
public interface ayL {
    void notifyInitializedGui(Display display);

    void initTray(Display display);

    void initBarIcon(Display display);

    void activatHidden();

    Shell getDefaultParent();

    boolean hasNoMoreShellsOpen();

    void ensureLanguageSet();

    void initDeviceWatcher(aFQ callback);
}
