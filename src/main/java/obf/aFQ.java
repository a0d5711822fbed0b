package obf;

/**
 * The client's device callback, handed to the device watcher.
 */
public class aFQ {
}
