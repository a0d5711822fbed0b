package obf;

public class I {
    /**
     * Leaves Preferences out of the application menu.
     */
    public static boolean bo;
}
