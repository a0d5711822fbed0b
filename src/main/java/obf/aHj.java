package obf;

/**
 * The client's product info.
 */
public class aHj {
    public String avk() {
        return "Lanladex";
    }
}
