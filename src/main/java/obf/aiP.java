package obf;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Gives a shell a menu bar with the library's entries, each running its action with that shell as
 * parent.
 */
public class aiP {
    public aiP(Shell shell, aMO library) {
        Menu bar = new Menu(shell, SWT.BAR);
        shell.setMenuBar(bar);
        library.entries.forEach((key, action) -> {
            MenuItem item = new MenuItem(bar, SWT.PUSH);
            item.setText(i.getString(key));
            item.addListener(SWT.Selection, event -> action.apply(shell).execute());
        });
    }
}
