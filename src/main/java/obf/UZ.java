/*
 * Holds a client window's shell so that the window can be activated.
 */
package obf;

import org.eclipse.swt.widgets.Shell;

/**
 * A client window.
 */
public class UZ {
    protected Shell shell;

    public void activate() {
        this.shell.setActive();
    }
}
