package obf;

/**
 * The client's engine, reduced to its run state, and the shutdown flag.
 */
public class b {
    static volatile boolean shutdown;
    private volatile boolean running;

    /** Whether the shutdown has begun. */
    public static boolean k() {
        return shutdown;
    }

    public static b l() {
        return QC.c(b.class);
    }

    public boolean isRunning() {
        return this.running;
    }

    public void start() {
        this.running = true;
    }

    public void stop() {
        this.running = false;
    }
}
