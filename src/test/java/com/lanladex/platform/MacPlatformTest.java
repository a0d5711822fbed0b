/*
 * Drives MacPlatform as Main wires it, with host events fed to OS.receive. It checks the hidden
 * shell and its menu bar, the tray icon, and the application menu's entries and enabled states. It
 * also checks how windows open and activate, the language choice, the device watcher thread, a
 * script prompt and the quit. All tests share one display and platform and run in Order, so login,
 * menu states and the final quit carry over from test to test.
 */
package com.lanladex.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import obf.Bv;
import obf.Fj;
import obf.QC;
import obf.UZ;
import obf.aFQ;
import obf.b;
import obf.h;
import obf.pY;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.internal.carbon.OS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The platform as the client's start wires it, driven by host events through the macOS stand-in.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MacPlatformTest {
    static MacPlatform platform;
    static Display display;
    /**
     * The first shell after notifyInitializedGui; windows() and closeWindows leave it out.
     */
    static Shell hidden;

    @BeforeAll
    static void start() {
        platform = new MacPlatform();
        display = new Display();
        platform.notifyInitializedGui(display);
        hidden = display.getShells()[0];
    }

    /** The application menu, as the stand-in prints it. */
    static List<String> menu() {
        // Swaps System.out for a buffer while the menu prints itself, restores it in finally even
        // if receive throws, and returns one menu entry per line.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            OS.receive("menu");
        } finally {
            System.setOut(out);
        }
        return printed.toString().lines().toList();
    }

    static List<String> windows() {
        // Titles of the open shells other than the hidden one, in getShells order.
        return Arrays.stream(display.getShells()).filter(shell -> shell != hidden).map(Shell::getText).toList();
    }

    static void settle() {
        // Dispatches events for 300 ms without sleeping, so pending work such as activation is
        // done before the next assertion.
        for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end;) {
            display.readAndDispatch();
        }
    }

    @AfterEach
    void closeWindows() {
        // Skipped once the last test's quit has disposed the display.
        if (!display.isDisposed()) {
            Arrays.stream(display.getShells()).filter(shell -> shell != hidden).forEach(Shell::dispose);
        }
    }

    @Test
    @Order(1)
    void guiInitSetsUpHiddenShellBarIconAndApplicationMenu() {
        // The hidden shell sits at 0, -1000, and its bar shows the raw labels, each still holding
        // its & mnemonic.
        assertEquals(new Point(0, -1000), hidden.getLocation());
        assertEquals(List.of("&Options", "&About "), Arrays.stream(hidden.getMenuBar().getItems()).map(MenuItem::getText).toList());
        // The bar icon adds one item to the system tray.
        platform.initBarIcon(display);
        assertEquals(1, display.getSystemTray().getItemCount());
        // About has been added at the top, Services is gone while both its separators stay, and
        // Preferences is disabled until login.
        assertEquals(List.of("About Lanladex", "-----", "Preferences... (disabled)", "-----", "-----", "Hide", "Hide Others", "Show All", "-----", "Quit"), menu());
    }

    @Test
    @Order(2)
    void aboutAndPreferencesOpenTheirWindows() {
        // The About title is the label without its &, "About ", plus the product name, as QW
        // builds it: "About Lanladex".
        OS.receive("cmds abou");
        assertEquals(List.of("About Lanladex"), windows());
        // Before login Preferences is disabled, so receive drops the pick and no window opens.
        OS.receive("cmds pref");
        assertEquals(List.of("About Lanladex"), windows());

        // Login enables Preferences, whose pick opens "Options"; logout disables it again.
        pY.mf().notifyLoggedIn(new Bv(), new Fj());
        OS.receive("cmds pref");
        assertEquals(List.of("About Lanladex", "Options"), windows());
        pY.mf().notifyLoggedOut(new Bv());
        assertTrue(menu().contains("Preferences... (disabled)"));
    }

    @Test
    @Order(3)
    void reopenAndAppActivatedOpenOrActivateTheMainWindow() {
        // An application event of kind 9 opens no window.
        OS.receive("appl 9");
        assertEquals(List.of(), windows());
        for (String event : List.of("eppc rapp", "appl 1")) {
            // Each event starts with no window but the hidden one, so it must open the main
            // window.
            closeWindows();
            OS.receive(event);
            UZ window = QC.Hi().Ht();
            assertEquals(List.of("Lanladex"), windows());
            // With About in front, the same event must bring the existing main window forward
            // after settle, not open a second one.
            OS.receive("cmds abou");
            OS.receive(event);
            settle();
            assertEquals("Lanladex", display.getActiveShell().getText());
            assertSame(window, QC.Hi().Ht());
            assertEquals(1, Collections.frequency(windows(), "Lanladex"));
        }
    }

    @Test
    @Order(4)
    void shellsAndSystemMenuEntries() {
        // Only the hidden shell is open, and it does not count.
        assertTrue(platform.hasNoMoreShellsOpen());
        QC.Hi().Hs();
        assertFalse(platform.hasNoMoreShellsOpen());
        platform.activatHidden();
        settle();
        assertSame(hidden, display.getActiveShell());
        // A second MacPlatform that never ran notifyInitializedGui must accept the call without
        // throwing.
        new MacPlatform().activatHidden();

        // Even after login, disableSystemMenuEntries disables About and Preferences, so the About
        // pick opens nothing and only the main window from Hs remains.
        pY.mf().notifyLoggedIn(new Bv(), new Fj());
        platform.disableSystemMenuEntries();
        assertTrue(menu().containsAll(List.of("About Lanladex (disabled)", "Preferences... (disabled)")));
        OS.receive("cmds abou");
        assertEquals(List.of("Lanladex"), windows());
    }

    @Test
    @Order(5)
    void ensureLanguageSetTakesTheLocaleOfTheSystem() {
        // LANG is en_GB.UTF-8: the stand-in answers "en", the name of h.U's English.
        platform.ensureLanguageSet();
        // h.U lists only English, so the system's "en" matches it and it becomes the default.
        assertSame(Locale.ENGLISH, Locale.getDefault());
        // With German as the only listed locale nothing matches, and the default becomes a Locale
        // built from "en_GB"; finally restores h.U for the other tests.
        h.U[0] = Locale.GERMAN;
        try {
            platform.ensureLanguageSet();
            assertEquals(new Locale("en_GB"), Locale.getDefault());
        } finally {
            h.U[0] = Locale.ENGLISH;
        }
    }

    @Test
    @Order(6)
    void deviceWatcherStaysInTheServiceOnADaemonThread() throws Exception {
        // After 500 ms the watcher must be alive on a daemon thread named DeviceWatcher, so it
        // cannot keep the JVM running, with startService at the top of its stack.
        platform.initDeviceWatcher(new aFQ());
        Thread.sleep(500);
        Thread watcher = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("DeviceWatcher")).findFirst().orElseThrow();
        assertTrue(watcher.isDaemon() && watcher.isAlive());
        assertEquals("startService", watcher.getStackTrace()[0].getMethodName());
    }

    @Test
    @Order(7)
    void scriptRunsOnlyWhenTheUserAnswersYes(@TempDir Path dir) throws Exception {
        // The script creates the file ran, so the file shows whether it ran; Keys starts typing
        // before the call opens its dialog.
        Path ran = dir.resolve("ran");
        Path script = Files.writeString(dir.resolve("install.sh"), "touch '" + ran + "'\n");
        Keys.answerLater(display, Keys.NO);
        JNIWrapper.considerToExecuteScriptWithAdminRights(script.toString(), hidden, "Install", "Install the helper?");
        assertFalse(Files.exists(ran));

        Keys.answerLater(display, Keys.YES);
        JNIWrapper.considerToExecuteScriptWithAdminRights(script.toString(), hidden, "Install", "Install the helper?");
        assertTrue(Files.exists(ran));
    }

    @Test
    @Order(8)
    void quitFromTheMenuAsksWhileTheEngineRuns() {
        // With the engine running, No keeps both the display and the engine; Yes stops the engine,
        // sets b's shutdown flag, disposes the display and leaves Quit disabled, which is why this
        // test runs last.
        b.l().start();
        Keys.answerLater(display, Keys.NO);
        OS.receive("cmds quit");
        assertFalse(display.isDisposed());
        assertTrue(b.l().isRunning());

        Keys.answerLater(display, Keys.YES);
        OS.receive("cmds quit");
        assertTrue(display.isDisposed());
        assertTrue(b.k());
        assertTrue(menu().contains("Quit (disabled)"));
    }
}
