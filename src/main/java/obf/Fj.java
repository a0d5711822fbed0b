package obf;

/**
 * A user's credentials.
 */
public class Fj {
}
