package obf;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The client, which is here also its own session and the session's login notifier, as these files
 * ask no more of them.
 */
public class pY {
    private final List<wD> listeners = new CopyOnWriteArrayList<>();

    public static pY mf() {
        return QC.c(pY.class);
    }

    public pY sH() {
        return this;
    }

    public pY sr() {
        return this;
    }

    public void A(wD listener) {
        this.listeners.add(listener);
    }

    /** The client's login calls this. */
    public void notifyLoggedIn(Bv user, Fj credentials) {
        this.listeners.forEach(listener -> listener.notifyLoggedIn(user, credentials));
    }

    public void notifyLoggedOut(Bv user) {
        this.listeners.forEach(listener -> listener.notifyLoggedOut(user));
    }
}
