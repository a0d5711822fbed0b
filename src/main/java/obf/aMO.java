package obf;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.swt.widgets.Shell;

/**
 * The entries of the client's library, in menu order: the message key of each label and its action
 * for a parent shell.
 */
public class aMO {
    final Map<String, Function<Shell, Qa>> entries = new LinkedHashMap<>();

    public aMO(QW library) {
        this.entries.put("ToolsOptionsAction.0", library::getToolsOptionsAction);
        this.entries.put("HelpAboutAction.0", library::getHelpAboutAction);
    }
}
