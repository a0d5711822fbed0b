package com.lanladex.platform;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.internal.carbon.Callback;
import org.eclipse.swt.internal.carbon.HICommand;
import org.eclipse.swt.internal.carbon.OS;

/**
 * Collects menu callbacks and dispatches all of them through one Carbon command handler.
 */
class CarbonUIEnhancer$CallbackAccumulator {
    Callback commandCallback;
    final List callbacks = new LinkedList();
    private final Object callbackTarget;
    final CarbonUIEnhancer this$0;

    CarbonUIEnhancer$CallbackAccumulator(CarbonUIEnhancer carbonUIEnhancer) {
        this.this$0 = carbonUIEnhancer;
        this.callbackTarget = new Object(){

            // Only kind 1 is processed. The first callback whose code matches runs, so later
            // duplicates never run.
            int commandProc(int nextHandler, int theEvent, int userData) {
                if (OS.GetEventKind(theEvent) != 1) {
                    return -9874;
                }
                HICommand command = new HICommand();
                OS.GetEventParameter(theEvent, 757935405, 1751346532, null, 14, null, command);
                Iterator iterator = CarbonUIEnhancer$CallbackAccumulator.this.callbacks.iterator();
                while (iterator.hasNext()) {
                    CarbonUIEnhancer$OSXMenuCallback ocb = (CarbonUIEnhancer$OSXMenuCallback)iterator.next();
                    if (command.commandID != ocb.getCommandCode()) continue;
                    ocb.call();
                    return 0;
                }
                // No callback matched this command.
                return -9874;
            }
        };
    }

    public void install() {
        try {
            this.installHandler();
        }
        catch (CarbonUIEnhancer$CallbackAccumulator$CallbackInstallationFailure failure) {
            // The menu simply stays without command handling.
        }
    }

    private void installHandler() throws CarbonUIEnhancer$CallbackAccumulator$CallbackInstallationFailure {
        // Kept in a field so the quit callback can dispose it later.
        this.commandCallback = new Callback(this.callbackTarget, "commandProc", 3);
        int callbackAddress = this.commandCallback.getAddress();
        if (callbackAddress == 0) {
            throw new CarbonUIEnhancer$CallbackAccumulator$CallbackInstallationFailure(this);
        }
        // One (class, kind) pair, so nKinds is 1.
        int[] kinds = new int[]{1668113523, 1};
        int nKinds = kinds.length / 2;
        int defaultTarget = OS.GetApplicationEventTarget();
        int result = OS.InstallEventHandler(defaultTarget, callbackAddress, nKinds, kinds, 0, null);
        if (result != 0) {
            // Released before failure is reported.
            this.commandCallback.dispose();
            throw new CarbonUIEnhancer$CallbackAccumulator$CallbackInstallationFailure(this);
        }
    }

    public void add(CarbonUIEnhancer$OSXMenuCallback cb) {
        // Callbacks may be added after install, since the list is read again on every event.
        this.callbacks.add(cb);
    }
}
