/*
 * Message lookup in the obf.messages bundle, loaded once for the default locale when the class
 * initializes.
 */
package obf;

import java.util.ResourceBundle;

/**
 * The client's messages.
 */
public class i {
    private static final ResourceBundle MESSAGES = ResourceBundle.getBundle("obf.messages");

    public static String getString(String key) {
        return MESSAGES.getString(key);
    }
}
