/*
 * Opens the main window, titled with the product name, and records it as the window QC.Ht returns.
 */
package obf;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The client's main window.
 */
public class Vh
extends UZ {
    public void show(boolean maximized) {
        this.shell = new Shell(Display.getDefault());
        this.shell.setText(QC.c(aHj.class).avk());
        this.shell.setMaximized(maximized);
        this.shell.open();
        QC.Hi().current = this;
    }
}
