package com.lanladex.platform;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Answers the dialog that the UI thread is about to open by typing keys through the Display.
 */
final class Keys {
    /** Enter presses the focused button, No at first. */
    static final int[] YES = {SWT.ARROW_RIGHT, SWT.CR};
    static final int[] NO = {SWT.CR};

    static void answerLater(Display display, int... keyCodes) {
        // With no window manager, keys go to the shell SWT focused last or, once it is gone, to the
        // window under the pointer: the dialog, which opens at the top left.
        Shell passing = new Shell(display);
        passing.open();
        passing.dispose();
        display.setCursorLocation(10, 10);
        Thread typist = new Thread(() -> {
            pause(1500);
            for (int keyCode : keyCodes) {
                for (int type : new int[] {SWT.KeyDown, SWT.KeyUp}) {
                    Event event = new Event();
                    event.type = type;
                    event.keyCode = keyCode;
                    display.post(event);
                    pause(100);
                }
            }
        });
        typist.setDaemon(true);
        typist.start();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
