package obf;

import java.util.Locale;

public class h {
    /**
     * The locales the client has messages for.
     */
    public static final Locale[] U = {Locale.ENGLISH};
}
