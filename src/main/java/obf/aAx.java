package obf;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;

/**
 * The client's icon in the system bar, where the display has one.
 */
public class aAx {
    public aAx(Display display) {
        Tray tray = display.getSystemTray();
        if (tray != null) {
            TrayItem item = new TrayItem(tray, SWT.NONE);
            item.setImage(new Image(display, 16, 16));
            item.setToolTipText(QC.c(aHj.class).avk());
        }
    }
}
