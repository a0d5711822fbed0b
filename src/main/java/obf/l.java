package obf;

import java.util.Arrays;
import java.util.Locale;

public class l {
    /**
     * The names of the locales, as Locale.toString() gives them.
     */
    public static String[] a(Locale[] locales) {
        return Arrays.stream(locales).map(Locale::toString).toArray(String[]::new);
    }
}
