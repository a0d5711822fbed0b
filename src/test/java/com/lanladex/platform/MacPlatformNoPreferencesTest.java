/*
 * Runs the platform with I.bo set before GUI setup, and checks that the application menu has no
 * Preferences item and that no pick opens Options even after login. Then it checks the quit, first
 * by Apple event and then from the menu. The tests share the display and the engine's state, so
 * they run in Order.
 */
package com.lanladex.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import obf.Bv;
import obf.Fj;
import obf.I;
import obf.b;
import obf.pY;

import org.eclipse.swt.internal.carbon.OS;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * A client that leaves Preferences out (I.bo), in a JVM of its own, and its quit.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MacPlatformNoPreferencesTest {
    static Display display;

    @BeforeAll
    static void start() {
        // Set before notifyInitializedGui, so the menu it builds is the one the first test checks.
        I.bo = true;
        display = new Display();
        new MacPlatform().notifyInitializedGui(display);
    }

    @Test
    @Order(1)
    void preferencesAreLeftOut() {
        // Unlike the menu in MacPlatformTest, no Preferences line sits between the separators.
        assertEquals(List.of("About Lanladex", "-----", "-----", "-----", "Hide", "Hide Others", "Show All", "-----", "Quit"), MacPlatformTest.menu());
        // Login, which enables Preferences in MacPlatformTest, still lets a pref pick open
        // nothing: only the hidden shell remains.
        pY.mf().notifyLoggedIn(new Bv(), new Fj());
        OS.receive("cmds pref");
        assertEquals(1, display.getShells().length);
    }

    @Test
    @Order(2)
    void quitAppleEventAsksWhileTheEngineRuns() {
        // With the engine running the quit asks first; Keys types Yes, so the display is disposed
        // and the engine stopped.
        b.l().start();
        Keys.answerLater(display, Keys.YES);
        OS.receive("eppc quit");
        assertTrue(display.isDisposed());
        assertFalse(b.l().isRunning());
    }

    @Test
    @Order(3)
    void quitFromTheMenuAfterShutdownDisposesAtOnce() {
        // getDefault yields a fresh display after the last one was disposed; the engine stopped in
        // the previous test, so the menu quit must dispose it without asking and leave Quit
        // disabled.
        Display again = Display.getDefault();
        OS.receive("cmds quit");
        assertTrue(again.isDisposed());
        assertTrue(MacPlatformTest.menu().contains("Quit (disabled)"));
    }
}
