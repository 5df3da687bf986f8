package BrateVia;

/** The driver's messages; they are given in English, the driver's only language. */
public final class Messages {
    private Messages() {
    }

    public static String get(String message) {
        return message;
    }

    public static String localize(String message) {
        return message;
    }

    public static String format(String pattern, Object[] args) {
        return ErrorFactory.format(pattern, args);
    }
}
