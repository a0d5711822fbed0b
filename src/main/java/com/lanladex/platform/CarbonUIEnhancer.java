package com.lanladex.platform;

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
import org.eclipse.swt.internal.carbon.OS;
import org.eclipse.swt.widgets.Display;

/**
 * Singleton that routes application-menu commands and the reopen and quit Apple events into the
 * application.
 */
public class CarbonUIEnhancer
implements wD {
    /**
     * These match the event kinds 1 and 9 tested as literals in carbonEventProc.
     */
    private static final int kEventAppActivated = 1;
    private static final int kEventAppFocusNextDocumentWindow = 9;
    private String fgAboutActionName = null;
    QO library;
    private boolean initialized;
    int applicationMenuIndex;
    /**
     * The method names and three-int signatures here must match the Callback lookups in
     * registerFile.
     */
    final Object appCallbacksTarget = new Object(){

        // Activates the window from QC if there is one; otherwise it opens a new Vh and ignores
        // any exception from it.
        int appReopenProc(int nextHandler, int theEvent, int userData) {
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
            // The result of QC.aN is ignored here, unlike in the menu quit handler.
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
     * The library is replaced on every call, but menu and event setup runs only the first time.
     */
    private synchronized void init(QO library) {
        this.library = library;
        if (this.initialized) {
            return;
        }
        // About label: the localized string minus its first character, followed by avk(). It must
        // exist before setupApplicationMenu inserts it.
        this.fgAboutActionName = String.valueOf(i.getString("HelpAboutAction.0").substring(1)) + ((aHj)QC.c(aHj.class)).avk();
        this.setupApplicationMenu();
        this.hookApplicationEvents();
        this.registerFile();
        this.initialized = true;
    }

    private void setupApplicationMenu() {
        CarbonUIEnhancer$CallbackAccumulator accumulator = new CarbonUIEnhancer$CallbackAccumulator(this);
        this.setupAboutCallback(accumulator);
        this.setupApplicationQuitCallback(accumulator);
        // The Preferences handler is added only when I.bo is false; configureApplicationMenu
        // branches on the same flag.
        if (!I.bo) {
            this.setupPreferencesCallback(accumulator);
        }
        // Install failures are swallowed, so the menu items then do nothing.
        accumulator.install();
        this.configureApplicationMenu();
    }

    private void setupPreferencesCallback(CarbonUIEnhancer$CallbackAccumulator accumulator) {
        CarbonUIEnhancer$OSXMenuCallback prefsMenuCallback = new CarbonUIEnhancer$OSXMenuCallback(this, CarbonUIEnhancer$KConstant.kHICommandPreferences.appleCode()){

            @Override
            public void call() {
                CarbonUIEnhancer.this.library.getToolsOptionsAction(null).execute();
            }
        };
        accumulator.add(prefsMenuCallback);
    }

    private void setupApplicationQuitCallback(final CarbonUIEnhancer$CallbackAccumulator accumulator) {
        CarbonUIEnhancer$OSXMenuCallback callback = new CarbonUIEnhancer$OSXMenuCallback(this, CarbonUIEnhancer$KConstant.kHICommandQuit.appleCode()){

            @Override
            public void call() {
                // Quits at once when b.k() is true or b.l() is not running. Otherwise it quits
                // only when QC.aN(false) returns true.
                if (b.k() || !b.l().isRunning()) {
                    Display.getDefault().dispose();
                    // Stops command dispatch and disables Quit so it cannot fire again after
                    // disposal.
                    accumulator.commandCallback.dispose();
                    OS.DisableMenuCommand(CarbonUIEnhancer.this.applicationMenuIndex, CarbonUIEnhancer$KConstant.kHICommandQuit.appleCode());
                    return;
                }
                if (QC.aN(false)) {
                    accumulator.commandCallback.dispose();
                    OS.DisableMenuCommand(CarbonUIEnhancer.this.applicationMenuIndex, CarbonUIEnhancer$KConstant.kHICommandQuit.appleCode());
                }
            }
        };
        accumulator.add(callback);
    }

    private void setupAboutCallback(CarbonUIEnhancer$CallbackAccumulator accumulator) {
        CarbonUIEnhancer$OSXMenuCallback callback = new CarbonUIEnhancer$OSXMenuCallback(this, CarbonUIEnhancer$KConstant.kHICommandAbout.appleCode()){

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
        // Finds the application menu through the item that holds the Preferences command. On any
        // error the menu is left alone and applicationMenuIndex stays 0.
        int result = OS.GetIndMenuItemWithCommandID(0, CarbonUIEnhancer$KConstant.kHICommandPreferences.appleCode(), 1, outMenuRef, outIndex);
        if (result != 0) {
            return;
        }
        assert (result == 0);
        this.applicationMenuIndex = outMenuRef[0];
        // Both items are inserted after item 0, so About ends up on top with the separator below
        // it.
        this.insertSeparator(this.applicationMenuIndex);
        this.insertMenuEntryAt(this.applicationMenuIndex, this.fgAboutActionName, CarbonUIEnhancer$KConstant.kHICommandAbout.appleCode());
        // The item positions below count the two entries just inserted; changing those inserts
        // shifts them.
        if (!I.bo) {
            OS.SetMenuItemCommandKey(this.applicationMenuIndex, (short)2, false, '+');
            OS.DeleteMenuItem(this.applicationMenuIndex, (short)5);
        } else {
            OS.DeleteMenuItem(this.applicationMenuIndex, (short)3);
            OS.DeleteMenuItem(this.applicationMenuIndex, (short)4);
        }
    }

    /**
     * If no application menu was found, applicationMenuIndex is still 0 here.
     */
    public void disableSystemMenuEntries() {
        OS.DisableMenuCommand(this.applicationMenuIndex, CarbonUIEnhancer$KConstant.kHICommandPreferences.appleCode());
        OS.DisableMenuCommand(this.applicationMenuIndex, CarbonUIEnhancer$KConstant.kHICommandAbout.appleCode());
    }

    private void insertSeparator(int menu) {
        // Inserted at position 0 with no text and no command.
        OS.InsertMenuItemTextWithCFString(menu, 0, (short)0, 64, 0);
    }

    private void insertMenuEntryAt(int menu, String label, int refcon) {
        // Stays 0 if creation fails, so finally releases only a string that was really created.
        int itemCFString = 0;
        try {
            int nativeStringLen = label.length();
            char[] nativeStringBuf = new char[nativeStringLen];
            label.getChars(0, nativeStringLen, nativeStringBuf, 0);
            itemCFString = OS.CFStringCreateWithCharacters(0, nativeStringBuf, nativeStringLen);
            OS.InsertMenuItemTextWithCFString(menu, itemCFString, (short)0, 0, refcon);
        }
        finally {
            if (itemCFString != 0) {
                OS.CFRelease(itemCFString);
            }
        }
    }

    public void hookApplicationEvents() {
        Object carbonEventProcTarget = new Object(){

            // Kind 1 activates the window or calls Hs() when there is none. Kind 9 is only logged,
            // and every event not acted on returns -9874.
            int carbonEventProc(int nextHandler, int theEvent, int userData) {
                switch (OS.GetEventKind(theEvent)) {
                    case 9: {
                        System.err.println("kEventAppFocusNextDocumentWindow received!!!!!!!!!!!!!");
                        break;
                    }
                    case 1: {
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
        // Three int arguments, matching carbonEventProc's signature.
        Callback callback = new Callback(carbonEventProcTarget, "carbonEventProc", 3);
        int callbackAddress = callback.getAddress();
        // A zero address means no callback slot was obtained, so no handler is installed.
        if (callbackAddress == 0) {
            callback.dispose();
            return;
        }
        // Pairs of (event class, kind); the count passed is length / 2 = 2.
        int[] decl = new int[]{1634758764, 1, 1634758764, 9};
        int defaultTarget = OS.GetApplicationEventTarget();
        OS.InstallEventHandler(defaultTarget, callbackAddress, decl.length / 2, decl, 0, null);
    }

    private void registerFile() {
        // Both Apple event callbacks must resolve before either handler is installed.
        Callback appReopenCallback = new Callback(this.appCallbacksTarget, "appReopenProc", 3);
        int callbackAddress = appReopenCallback.getAddress();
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
        // Registered with the Apple event dispatcher; appleEventProc hands matching events to it.
        int result = OS.AEInstallEventHandler(CarbonUIEnhancer$KConstant.kCoreEventClass.appleCode(), CarbonUIEnhancer$KConstant.kAEReopenApplication.appleCode(), callbackAddress, 0, false);
        if (result != 0) {
            System.err.println("OSX: Could Install OpenDocs Event Handler. Error: " + result);
            appReopenCallback.dispose();
            appQuitCallback.dispose();
            return;
        }
        result = OS.AEInstallEventHandler(CarbonUIEnhancer$KConstant.kCoreEventClass.appleCode(), CarbonUIEnhancer$KConstant.kAEQuitApplication.appleCode(), quitCallbackAddress, 0, false);
        if (result != 0) {
            System.err.println("OSX: Could Install OpenDocs Event Handler. Error: " + result);
            appQuitCallback.dispose();
            return;
        }
        int defaultTarget = OS.GetApplicationEventTarget();
        Callback cb = new Callback(this, "appleEventProc", 3);
        int appleEventProcAddress = cb.getAddress();
        // One (class, kind) pair; appleEventProc checks the same class value again.
        int[] kinds = new int[]{1701867619, 1};
        result = OS.InstallEventHandler(defaultTarget, appleEventProcAddress, kinds.length / 2, kinds, 0, null);
        if (result != 0) {
            System.err.println("OSX: Could Install Event Handler. Error: " + result);
            return;
        }
    }

    /**
     * Only events of that class whose parameter type is reopen or quit go to AEProcessAppleEvent;
     * all others return -9874.
     */
    int appleEventProc(int nextHandler, int theEvent, int userData) {
        if (OS.GetEventClass(theEvent) == 1701867619) {
            int[] actualType = new int[1];
            int ERR = OS.GetEventParameter(theEvent, 1702261865, 1954115685, null, 4, null, actualType);
            if (ERR != 0) {
                return -9874;
            }
            if (actualType[0] != CarbonUIEnhancer$KConstant.kAEReopenApplication.appleCode() && actualType[0] != CarbonUIEnhancer$KConstant.kAEQuitApplication.appleCode()) {
                return -9874;
            }
            EventRecord record = new EventRecord();
            OS.ConvertEventRefToEventRecord(theEvent, record);
            OS.AEProcessAppleEvent(record);
            return 0;
        }
        return -9874;
    }

    @Override
    public void notifyLoggedIn(Bv user, Fj credentials) {
        // Preferences stays enabled only while a user is logged in.
        OS.EnableMenuCommand(this.applicationMenuIndex, CarbonUIEnhancer$KConstant.kHICommandPreferences.appleCode());
    }

    @Override
    public void notifyLoggedOut(Bv user) {
        OS.DisableMenuCommand(this.applicationMenuIndex, CarbonUIEnhancer$KConstant.kHICommandPreferences.appleCode());
    }
}
