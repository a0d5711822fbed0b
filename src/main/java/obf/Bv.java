package obf;

/**
 * A user of the client.
 */
public class Bv {
}
