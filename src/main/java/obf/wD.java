package obf;

/**
 * Told when a user logs in and out.
 */
public interface wD {
    void notifyLoggedIn(Bv user, Fj credentials);

    void notifyLoggedOut(Bv user);
}
