package obf;

import org.eclipse.swt.widgets.Shell;

/**
 * The library the client creates: Options and About each open their window.
 */
public class QW
implements QO {
    @Override
    public Qa getToolsOptionsAction(Shell parent) {
        return () -> open(parent, i.getString("ToolsOptionsAction.0").substring(1));
    }

    @Override
    public Qa getHelpAboutAction(Shell parent) {
        // The same About label that CarbonUIEnhancer puts in the application menu.
        return () -> open(parent, i.getString("HelpAboutAction.0").substring(1) + QC.c(aHj.class).avk());
    }

    private static void open(Shell parent, String title) {
        Shell window = new Shell(parent);
        window.setText(title);
        window.open();
    }
}
