/*
 * Stand-in for OS, the natives of SWT's Carbon port (32-bit macOS only). It keeps what macOS keeps
 * for the calls made here: the application menu, command states, CFStrings, event and Apple event
 * handlers. Menu picks and Apple events come as lines on standard input (see receive).
 */
package org.eclipse.swt.internal.carbon;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.widgets.Display;

public class OS {
    static final int eventNotHandledErr = -9874;
    static final int eventParameterNotFoundErr = -9870;
    static final int menuItemNotFoundErr = -5620;
    static final int errAEEventNotHandled = -1717;
    static final int kMenuItemAttrSeparator = 64;
    static final int applicationMenu = 1;
    static final int applicationTarget = 1;

    /** A menu item; a separator has no text. */
    static final class Item {
        final String text;
        final int command;
        char key;

        Item(String text, int command) {
            this.text = text;
            this.command = command;
        }

        @Override
        public String toString() {
            return this.text == null ? "-----" : this.text + (this.key != 0 ? " [Cmd-" + this.key + "]" : "") + (disabled.contains(this.command) ? " (disabled)" : "");
        }
    }

    /** The application menu as macOS sets it up. */
    static final List<Item> menu = new ArrayList<>(List.of(new Item("Preferences...", code("pref")), new Item(null, 0),
            new Item("Services", code("serv")), new Item(null, 0), new Item("Hide", code("hide")), new Item("Hide Others", code("hido")),
            new Item("Show All", code("shal")), new Item(null, 0), new Item("Quit", code("quit"))));
    /** Preferences stays disabled until the application enables it. */
    static final Set<Integer> disabled = new HashSet<>(Set.of(code("pref")));
    static final Map<Integer, String> strings = new HashMap<>();
    /** The handlers of each (class, kind), newest first, as {callback address, user data}. */
    static final Map<Long, LinkedList<int[]>> handlers = new HashMap<>();
    static final Map<Long, int[]> appleHandlers = new HashMap<>();
    /** The events being delivered, as {class, kind, command or Apple event id}. */
    static final Map<Integer, int[]> events = new HashMap<>();
    static int lastRef;
    static Thread hostInput;

    static int code(String fourChars) {
        return fourChars.charAt(0) << 24 | fourChars.charAt(1) << 16 | fourChars.charAt(2) << 8 | fourChars.charAt(3);
    }

    static long key(int eventClass, int kind) {
        return (long) eventClass << 32 | kind & 0xffffffffL;
    }

    public static int GetApplicationEventTarget() {
        return applicationTarget;
    }

    public static int InstallEventHandler(int target, int handler, int numTypes, int[] list, int userData, int[] outRef) {
        for (int n = 0; n < numTypes; n++) {
            handlers.computeIfAbsent(key(list[2 * n], list[2 * n + 1]), k -> new LinkedList<>()).addFirst(new int[] {handler, userData});
        }
        readHostInput();
        return 0;
    }

    public static int AEInstallEventHandler(int eventClass, int eventID, int handler, int refcon, boolean isSysHandler) {
        appleHandlers.put(key(eventClass, eventID), new int[] {handler, refcon});
        return 0;
    }

    public static int GetEventClass(int theEvent) {
        return events.get(theEvent)[0];
    }

    public static int GetEventKind(int theEvent) {
        return events.get(theEvent)[1];
    }

    public static int GetEventParameter(int theEvent, int name, int desiredType, int[] actualType, int bufferSize, int[] actualSize, HICommand command) {
        int[] event = events.get(theEvent);
        if (event[0] != code("cmds")) {
            return eventParameterNotFoundErr;
        }
        command.commandID = event[2];
        return 0;
    }

    public static int GetEventParameter(int theEvent, int name, int desiredType, int[] actualType, int bufferSize, int[] actualSize, int[] data) {
        int[] event = events.get(theEvent);
        if (event[0] != code("eppc")) {
            return eventParameterNotFoundErr;
        }
        data[0] = event[2];
        return 0;
    }

    public static boolean ConvertEventRefToEventRecord(int inEvent, EventRecord outEvent) {
        int[] event = events.get(inEvent);
        outEvent.message = event[2];
        return event[0] == code("eppc");
    }

    /** Hands a high-level event to the Apple event handler installed for its id. */
    public static int AEProcessAppleEvent(EventRecord theEventRecord) {
        int[] handler = appleHandlers.get(key(code("aevt"), theEventRecord.message));
        return handler == null ? errAEEventNotHandled : Callback.call(handler[0], 0, 0, handler[1]);
    }

    public static int GetIndMenuItemWithCommandID(int menuRef, int commandID, int index, int[] outMenu, short[] outIndex) {
        for (int n = 0; n < menu.size(); n++) {
            if (menu.get(n).command == commandID && --index == 0) {
                outMenu[0] = applicationMenu;
                outIndex[0] = (short) (n + 1);
                return 0;
            }
        }
        return menuItemNotFoundErr;
    }

    public static int InsertMenuItemTextWithCFString(int menuRef, int inString, short afterItem, int attributes, int commandID) {
        menu.add(afterItem, new Item((attributes & kMenuItemAttrSeparator) != 0 ? null : strings.get(inString), commandID));
        return 0;
    }

    public static void DeleteMenuItem(int menuRef, short item) {
        menu.remove(item - 1);
    }

    public static int SetMenuItemCommandKey(int menuRef, short item, boolean virtualKey, char key) {
        menu.get(item - 1).key = key;
        return 0;
    }

    public static void EnableMenuCommand(int menuRef, int commandID) {
        disabled.remove(commandID);
    }

    public static void DisableMenuCommand(int menuRef, int commandID) {
        disabled.add(commandID);
    }

    public static int CFStringCreateWithCharacters(int alloc, char[] chars, int numChars) {
        strings.put(++lastRef, new String(chars, 0, numChars));
        return lastRef;
    }

    public static void CFRelease(int cf) {
        strings.remove(cf);
    }

    /**
     * Takes one line of host input: "cmds CODE" a menu pick of that command (none while it is
     * disabled), "eppc ID" an Apple event, "appl KIND" an application event, "menu" prints the
     * application menu.
     */
    public static void receive(String line) {
        String[] words = line.trim().split("\\s+");
        String arg = words.length == 2 ? words[1] : "";
        if (words.length == 1 && words[0].equals("menu")) {
            menu.forEach(System.out::println);
        } else if (words[0].equals("cmds") && arg.length() == 4) {
            if (disabled.contains(code(arg))) {
                System.err.println("Command " + arg + " is disabled");
            } else {
                deliver(code("cmds"), 1, code(arg));
            }
        } else if (words[0].equals("eppc") && arg.length() == 4) {
            deliver(code("eppc"), 1, code(arg));
        } else if (words[0].equals("appl") && arg.matches("\\d{1,9}")) {
            deliver(code("appl"), Integer.parseInt(arg), 0);
        } else {
            System.err.println("Unknown host event: " + line);
        }
    }

    /** Calls the handlers of the event's class and kind, newest first, until one handles it. */
    static void deliver(int eventClass, int kind, int param) {
        int event = ++lastRef;
        events.put(event, new int[] {eventClass, kind, param});
        try {
            for (int[] handler : new ArrayList<>(handlers.getOrDefault(key(eventClass, kind), new LinkedList<>()))) {
                if (Callback.call(handler[0], 0, event, handler[1]) != eventNotHandledErr) {
                    return;
                }
            }
        } finally {
            events.remove(event);
        }
    }

    /** Reads host input on a daemon thread and delivers each line on the installing thread's Display. */
    static void readHostInput() {
        if (hostInput != null) {
            return;
        }
        Display display = Display.getCurrent();
        hostInput = new Thread(() -> new BufferedReader(new InputStreamReader(System.in)).lines().filter(line -> !line.isBlank())
                .forEach(line -> display.asyncExec(() -> receive(line))), "Host input");
        hostInput.setDaemon(true);
        hostInput.start();
    }
}
