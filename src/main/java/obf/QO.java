package obf;

import org.eclipse.swt.widgets.Shell;

/**
 * The client's library of actions; a null parent means no parent.
 */
public interface QO {
    Qa getToolsOptionsAction(Shell parent);

    Qa getHelpAboutAction(Shell parent);
}
