/*
 * Connects the application to Carbon menus and events through SWT Callback objects that expose
 * Java methods as native handlers. The single instance is set up once by init. Setup builds the
 * About label, registers About, Quit and (unless I.bo) Preferences callbacks behind one command
 * handler, edits the application menu, and installs activation, reopen and quit handlers. The menu
 * found by configureApplicationMenu is kept in applicationMenuIndex and reused by every later
 * enable and disable call, including the login and logout hooks.
 */
package com.lanladex.platform;

import java.util.LinkedList;
import java.util.List;

import obf.Bv;
import obf.Fj;
import obf.I;
import obf.QC;
import obf.QO;
import obf.UZ;
import obf.Vh;
import obf.aHj;
import obf.b;
import obf.i;
import obf.wD;

import org.eclipse.swt.internal.carbon.Callback;
import org.eclipse.swt.internal.carbon.EventRecord;
import org.eclipse.swt.internal.carbon.HICommand;
import org.eclipse.swt.internal.carbon.OS;
import org.eclipse.swt.widgets.Display;

public class CarbonUIEnhancer
implements wD {
    /**
     * The event kinds that carbonEventProc handles.
     */
    private static final int kEventAppActivated = 1;
    /**
     * carbonEventProc compares this against GetEventKind; it matches the kind 9 entry in the decl
     * array of hookApplicationEvents.
     */
    private static final int kEventAppFocusNextDocumentWindow = 9;
    /**
     * The About label, built once in init and inserted into the menu by configureApplicationMenu.
     */
    private String fgAboutActionName = null;
    /**
     * This is replaced on every init call, even after setup is done, so the menu callbacks use the
     * latest library.
     */
    QO library;
    private boolean initialized;
    /**
     * The menu reference found by configureApplicationMenu; it stays 0 if that lookup fails.
     */
    int applicationMenuIndex;
    /**
     * The Callback objects in registerFile find these two methods by name with three arguments, so
     * the names and int parameter lists must stay in step with those strings.
     */
    final Object appCallbacksTarget = new Object(){

        int appReopenProc(int nextHandler, int theEvent, int userData) {
            // With no window from QC.Hi().Ht(), a new Vh is shown and any exception it throws is
            // dropped; otherwise the window is activated.
            UZ window = QC.Hi().Ht();
            if (window == null) {
                try {
                    new Vh().show(false);
                }
                catch (Exception ignored) {}
            } else {
                window.activate();
            }
            return 0;
        }

        int appQuitProc(int nextHandler, int theEvent, int userData) {
            // The result of QC.aN(false) is ignored; this handler returns 0 either way.
            QC.aN(false);
            return 0;
        }
    };
    private static final CarbonUIEnhancer INSTANCE = new CarbonUIEnhancer();

    public static CarbonUIEnhancer getInstance() {
        return INSTANCE;
    }

    public static void initWithLibrary(QO lib) {
        CarbonUIEnhancer.getInstance().init(lib);
    }

    private CarbonUIEnhancer() {
        this.initialized = false;
    }

    /**
     * Synchronized so two callers cannot both pass the initialized check. The library is stored
     * before that check, so a repeat call only swaps it. The label must be built before
     * setupApplicationMenu inserts it.
     */
    private synchronized void init(QO library) {
        this.library = library;
        if (this.initialized) {
            return;
        }
        // substring(1) drops the first character of the looked-up text before the suffix from
        // QC.c(aHj.class).avk() is appended.
        this.fgAboutActionName = i.getString("HelpAboutAction.0").substring(1) + QC.c(aHj.class).avk();
        this.setupApplicationMenu();
        this.hookApplicationEvents();
        this.registerFile();
        this.initialized = true;
    }

    private void setupApplicationMenu() {
        // One accumulator serves every menu callback through a single command handler; if
        // installing it fails, install swallows the failure and the menu is still configured.
        CallbackAccumulator accumulator = new CallbackAccumulator(this);
        this.setupAboutCallback(accumulator);
        this.setupApplicationQuitCallback(accumulator);
        // Preferences gets a handler only when I.bo is false; configureApplicationMenu branches on
        // the same flag.
        if (!I.bo) {
            this.setupPreferencesCallback(accumulator);
        }
        accumulator.install();
        this.configureApplicationMenu();
    }

    private void setupPreferencesCallback(CallbackAccumulator accumulator) {
        OSXMenuCallback prefsMenuCallback = new OSXMenuCallback(this, KConstant.kHICommandPreferences.appleCode()){

            @Override
            public void call() {
                CarbonUIEnhancer.this.library.getToolsOptionsAction(null).execute();
            }
        };
        accumulator.add(prefsMenuCallback);
    }

    private void setupApplicationQuitCallback(final CallbackAccumulator accumulator) {
        OSXMenuCallback callback = new OSXMenuCallback(this, KConstant.kHICommandQuit.appleCode()){

            @Override
            public void call() {
                // When b.k() holds or b.l() is not running, the Display is disposed at once.
                // Otherwise only a true result from QC.aN(false) tears down. Teardown disposes the
                // one Callback shared by all registered menu commands and disables Quit; on a
                // false result, Quit stays live.
                if (b.k() || !b.l().isRunning()) {
                    Display.getDefault().dispose();
                    accumulator.commandCallback.dispose();
                    OS.DisableMenuCommand(CarbonUIEnhancer.this.applicationMenuIndex, KConstant.kHICommandQuit.appleCode());
                    return;
                }
                if (QC.aN(false)) {
                    accumulator.commandCallback.dispose();
                    OS.DisableMenuCommand(CarbonUIEnhancer.this.applicationMenuIndex, KConstant.kHICommandQuit.appleCode());
                }
            }
        };
        accumulator.add(callback);
    }

    private void setupAboutCallback(CallbackAccumulator accumulator) {
        OSXMenuCallback callback = new OSXMenuCallback(this, KConstant.kHICommandAbout.appleCode()){

            @Override
            public void call() {
                CarbonUIEnhancer.this.library.getHelpAboutAction(null).execute();
            }
        };
        accumulator.add(callback);
    }

    private void configureApplicationMenu() {
        int[] outMenuRef = new int[1];
        short[] outIndex = new short[1];
        // Looks up the first item carrying the Preferences command, and outMenuRef[0] receives its
        // menu. A nonzero status returns before any change, leaving applicationMenuIndex
        // unchanged.
        int result = OS.GetIndMenuItemWithCommandID(0, KConstant.kHICommandPreferences.appleCode(), 1, outMenuRef, outIndex);
        if (result != 0) {
            return;
        }
        assert (result == 0);
        this.applicationMenuIndex = outMenuRef[0];
        // The item numbers used below count the two entries inserted here, so changing these
        // insertions shifts which items those calls touch.
        this.insertSeparator(this.applicationMenuIndex);
        this.insertMenuEntryAt(this.applicationMenuIndex, this.fgAboutActionName, KConstant.kHICommandAbout.appleCode());
        if (!I.bo) {
            OS.SetMenuItemCommandKey(this.applicationMenuIndex, (short)2, false, '+');
            OS.DeleteMenuItem(this.applicationMenuIndex, (short)5);
        } else {
            // Item 3 is deleted first, so the next delete of item 4 removes what was item 5 before
            // both calls.
            OS.DeleteMenuItem(this.applicationMenuIndex, (short)3);
            OS.DeleteMenuItem(this.applicationMenuIndex, (short)4);
        }
    }

    public void disableSystemMenuEntries() {
        // Both commands are disabled by ID in the stored menu; notifyLoggedIn re-enables only
        // Preferences.
        OS.DisableMenuCommand(this.applicationMenuIndex, KConstant.kHICommandPreferences.appleCode());
        OS.DisableMenuCommand(this.applicationMenuIndex, KConstant.kHICommandAbout.appleCode());
    }

    private void insertSeparator(int menu) {
        OS.InsertMenuItemTextWithCFString(menu, 0, (short)0, 64, 0);
    }

    private void insertMenuEntryAt(int menu, String label, int refcon) {
        int itemCFString = 0;
        try {
            int nativeStringLen = label.length();
            char[] nativeStringBuf = new char[nativeStringLen];
            label.getChars(0, nativeStringLen, nativeStringBuf, 0);
            itemCFString = OS.CFStringCreateWithCharacters(0, nativeStringBuf, nativeStringLen);
            OS.InsertMenuItemTextWithCFString(menu, itemCFString, (short)0, 0, refcon);
        }
        finally {
            // The CFString is released only if it was created, and the finally block releases it
            // even when the insert throws.
            if (itemCFString != 0) {
                OS.CFRelease(itemCFString);
            }
        }
    }

    public void hookApplicationEvents() {
        Object carbonEventProcTarget = new Object(){

            int carbonEventProc(int nextHandler, int theEvent, int userData) {
                // Kind 9 is only logged and falls through to -9874, like any unlisted kind. Kind 1
                // activates the current window, or calls QC.Hi().Hs() when there is none, and
                // returns 0.
                switch (OS.GetEventKind(theEvent)) {
                    case kEventAppFocusNextDocumentWindow: {
                        System.err.println("kEventAppFocusNextDocumentWindow received!!!!!!!!!!!!!");
                        break;
                    }
                    case kEventAppActivated: {
                        UZ window = QC.Hi().Ht();
                        if (window == null) {
                            QC.Hi().Hs();
                        } else {
                            window.activate();
                        }
                        return 0;
                    }
                }
                return -9874;
            }
        };
        Callback callback = new Callback(carbonEventProcTarget, "carbonEventProc", 3);
        int callbackAddress = callback.getAddress();
        // An address of 0 means binding failed, so the callback is disposed and no handler is
        // installed.
        if (callbackAddress == 0) {
            callback.dispose();
            return;
        }
        // The array holds class/kind pairs, so decl.length / 2 gives 2 event types; kinds 1 and 9
        // are the two that carbonEventProc handles.
        int[] decl = new int[]{1634758764, 1, 1634758764, 9};
        int defaultTarget = OS.GetApplicationEventTarget();
        OS.InstallEventHandler(defaultTarget, callbackAddress, decl.length / 2, decl, 0, null);
    }

    private void registerFile() {
        Callback appReopenCallback = new Callback(this.appCallbacksTarget, "appReopenProc", 3);
        int callbackAddress = appReopenCallback.getAddress();
        // If either callback fails to bind, the error is printed and the callbacks created so far
        // are disposed before returning.
        if (callbackAddress == 0) {
            System.err.println("OSX: Could not find Callback 'appReopenProc'");
            appReopenCallback.dispose();
            return;
        }
        Callback appQuitCallback = new Callback(this.appCallbacksTarget, "appQuitProc", 3);
        int quitCallbackAddress = appQuitCallback.getAddress();
        if (quitCallbackAddress == 0) {
            System.err.println("OSX: Could not find Callback 'appQuitProc'");
            appReopenCallback.dispose();
            appQuitCallback.dispose();
            return;
        }
        int result = OS.AEInstallEventHandler(KConstant.kCoreEventClass.appleCode(), KConstant.kAEReopenApplication.appleCode(), callbackAddress, 0, false);
        if (result != 0) {
            System.err.println("OSX: Could Install OpenDocs Event Handler. Error: " + result);
            appReopenCallback.dispose();
            appQuitCallback.dispose();
            return;
        }
        // Reopen is installed first; if this quit install fails, the reopen handler stays
        // registered.
        result = OS.AEInstallEventHandler(KConstant.kCoreEventClass.appleCode(), KConstant.kAEQuitApplication.appleCode(), quitCallbackAddress, 0, false);
        if (result != 0) {
            System.err.println("OSX: Could Install OpenDocs Event Handler. Error: " + result);
            appQuitCallback.dispose();
            return;
        }
        int defaultTarget = OS.GetApplicationEventTarget();
        // This binds appleEventProc on this instance by name, so that method must keep its name
        // and three int parameters.
        Callback cb = new Callback(this, "appleEventProc", 3);
        int appleEventProcAddress = cb.getAddress();
        int[] kinds = new int[]{1701867619, 1};
        result = OS.InstallEventHandler(defaultTarget, appleEventProcAddress, kinds.length / 2, kinds, 0, null);
        if (result != 0) {
            System.err.println("OSX: Could Install Event Handler. Error: " + result);
            return;
        }
    }

    int appleEventProc(int nextHandler, int theEvent, int userData) {
        if (OS.GetEventClass(theEvent) == 1701867619) {
            int[] actualType = new int[1];
            // Reads an event parameter into actualType. A read error, or a value other than the
            // reopen or quit code, returns -9874 like every path that does not act.
            int ERR = OS.GetEventParameter(theEvent, 1702261865, 1954115685, null, 4, null, actualType);
            if (ERR != 0) {
                return -9874;
            }
            if (actualType[0] != KConstant.kAEReopenApplication.appleCode() && actualType[0] != KConstant.kAEQuitApplication.appleCode()) {
                return -9874;
            }
            // Converts the event to an EventRecord and passes it to AEProcessAppleEvent, then
            // returns 0.
            EventRecord record = new EventRecord();
            OS.ConvertEventRefToEventRecord(theEvent, record);
            OS.AEProcessAppleEvent(record);
            return 0;
        }
        return -9874;
    }

    @Override
    public void notifyLoggedIn(Bv user, Fj credentials) {
        OS.EnableMenuCommand(this.applicationMenuIndex, KConstant.kHICommandPreferences.appleCode());
    }

    @Override
    public void notifyLoggedOut(Bv user) {
        OS.DisableMenuCommand(this.applicationMenuIndex, KConstant.kHICommandPreferences.appleCode());
    }

    /**
     * Pairs a command code with an action; commandProc runs call() on the first registered
     * instance whose code equals the HICommand's commandID.
     */
    static abstract class OSXMenuCallback {
        private final int commandCode;
        final CarbonUIEnhancer enhancer;

        public OSXMenuCallback(CarbonUIEnhancer carbonUIEnhancer, int commandCode) {
            this.enhancer = carbonUIEnhancer;
            this.commandCode = commandCode;
        }

        public int getCommandCode() {
            return this.commandCode;
        }

        public abstract void call();
    }

    /**
     * appleCode reads exactly the first four characters, so a shorter code would throw and any
     * extra characters are ignored.
     */
    enum KConstant {
        kHICommandPreferences("pref"),
        kHICommandAbout("abou"),
        kHICommandServices("serv"),
        kHICommandQuit("quit"),
        kAEReopenApplication("rapp"),
        kAEQuitApplication("quit"),
        kCoreEventClass("aevt");

        private final String internalCode;

        private KConstant(String value) {
            this.internalCode = value;
        }

        // Packs the four-character code into a 32-bit Apple code.
        public int appleCode() {
            // For "quit": 113 << 24 = 1895825408, 117 << 16 = 7667712, 105 << 8 = 26880, plus 116
            // gives 1903520116, so kAEQuitApplication and kHICommandQuit share that value.
            return (this.internalCode.charAt(0) << 24) + (this.internalCode.charAt(1) << 16) + (this.internalCode.charAt(2) << 8) + this.internalCode.charAt(3);
        }
    }

    static class CallbackAccumulator {
        Callback commandCallback;
        /**
         * Kept in add order; commandProc scans it in that order, so the earlier of two callbacks
         * with the same code wins.
         */
        final List<OSXMenuCallback> callbacks = new LinkedList<>();
        private final Object callbackTarget;
        final CarbonUIEnhancer enhancer;

        CallbackAccumulator(CarbonUIEnhancer carbonUIEnhancer) {
            this.enhancer = carbonUIEnhancer;
            this.callbackTarget = new Object(){

                int commandProc(int nextHandler, int theEvent, int userData) {
                    // Only kind 1 is acted on; the HICommand parameter is then read and matched by
                    // commandID.
                    if (OS.GetEventKind(theEvent) != 1) {
                        return -9874;
                    }
                    HICommand command = new HICommand();
                    OS.GetEventParameter(theEvent, 757935405, 1751346532, null, 14, null, command);
                    for (OSXMenuCallback ocb : CallbackAccumulator.this.callbacks) {
                        if (command.commandID != ocb.getCommandCode()) continue;
                        ocb.call();
                        return 0;
                    }
                    return -9874;
                }
            };
        }

        public void install() {
            try {
                this.installHandler();
            }
            catch (CallbackInstallationFailure failure) {
                // The menu simply stays without command handling.
            }
        }

        private void installHandler() throws CallbackInstallationFailure {
            // A zero address and a nonzero install status both throw CallbackInstallationFailure;
            // only the second disposes the Callback first.
            this.commandCallback = new Callback(this.callbackTarget, "commandProc", 3);
            int callbackAddress = this.commandCallback.getAddress();
            if (callbackAddress == 0) {
                throw new CallbackInstallationFailure(this);
            }
            int[] kinds = new int[]{1668113523, 1};
            int nKinds = kinds.length / 2;
            int defaultTarget = OS.GetApplicationEventTarget();
            int result = OS.InstallEventHandler(defaultTarget, callbackAddress, nKinds, kinds, 0, null);
            if (result != 0) {
                this.commandCallback.dispose();
                throw new CallbackInstallationFailure(this);
            }
        }

        public void add(OSXMenuCallback cb) {
            this.callbacks.add(cb);
        }

        public static class CallbackInstallationFailure
        extends Exception {
            private static final long serialVersionUID = -5063069024172019644L;
            final CallbackAccumulator accumulator;

            public CallbackInstallationFailure(CallbackAccumulator callbackAccumulator) {
                this.accumulator = callbackAccumulator;
            }
        }
    }
}
