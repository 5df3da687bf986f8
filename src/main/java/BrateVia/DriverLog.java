package BrateVia;

import java.util.logging.Level;
import java.util.logging.Logger;

/** The driver's log: log writes a message to it. */
public class DriverLog {
    private static final Logger LOG = Logger.getLogger("BrateVia");

    public static void log(String message) {
        LOG.log(Level.FINE, message);
    }
}
