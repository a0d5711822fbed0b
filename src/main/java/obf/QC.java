package obf;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;

/**
 * The client's controller: its single instances, its window manager (QC's own instance) and the
 * orderly quit.
 */
public class QC {
    private static final Map<Class<?>, Object> instances = new HashMap<>();
    UZ current;

    /** The client's one instance of a class, made on first use. */
    public static synchronized <T> T c(Class<T> type) {
        return type.cast(instances.computeIfAbsent(type, QC::create));
    }

    private static Object create(Class<?> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static QC Hi() {
        return QC.c(QC.class);
    }

    /** The open main window, or null. */
    public UZ Ht() {
        return this.current != null && !this.current.shell.isDisposed() ? this.current : null;
    }

    public void Hs() {
        new Vh().show(false);
    }

    /**
     * Quits unless the engine runs and the user answers No; force skips the question.
     */
    public static boolean aN(boolean force) {
        Display display = Display.getDefault();
        if (!force && b.l().isRunning()) {
            MessageBox question = new MessageBox(display.getShells()[0], SWT.ICON_QUESTION | SWT.YES | SWT.NO);
            question.setText(QC.c(aHj.class).avk());
            question.setMessage(i.getString("QC.quit"));
            if (question.open() != SWT.YES) {
                return false;
            }
        }
        b.shutdown = true;
        b.l().stop();
        display.dispose();
        return true;
    }
}
