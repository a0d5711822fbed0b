/*
 * Stand-in for the 32-bit Callback of SWT's Carbon port. Its address is no native entry point but a
 * number through which the OS stand-in calls the target's method that takes argCount ints.
 */
package org.eclipse.swt.internal.carbon;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Callback {
    private static final Map<Integer, Callback> live = new HashMap<>();
    private static int lastAddress;
    private final Object target;
    private Method method;
    private int address;

    public Callback(Object target, String name, int argCount) {
        this.target = target;
        try {
            this.method = target.getClass().getDeclaredMethod(name, Collections.nCopies(argCount, int.class).toArray(new Class<?>[0]));
            this.method.setAccessible(true);
            this.address = ++lastAddress;
            live.put(this.address, this);
        } catch (NoSuchMethodException e) {
            // No such method: the address stays 0.
        }
    }

    public int getAddress() {
        return this.address;
    }

    public void dispose() {
        live.remove(this.address);
    }

    /** Calls the method behind an address; one that was disposed does not handle the event. */
    static int call(int address, int... args) {
        Callback callback = live.get(address);
        if (callback == null) {
            return OS.eventNotHandledErr;
        }
        try {
            return (Integer) callback.method.invoke(callback.target, Arrays.stream(args).boxed().toArray());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
