package BrateVia;

/** A named log for connections; one may be installed for the whole process. */
public abstract class ConnectionLog {
    private static volatile ConnectionLog logger = null;

    public static ConnectionLog getLogger() {
        return logger;
    }

    public static void setLogger(ConnectionLog log) {
        logger = log;
    }

    public abstract String getName();

    public abstract void log(String msg);
}
