package obf;

/**
 * An action of the client's library.
 */
public interface Qa {
    void execute();
}
