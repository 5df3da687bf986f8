package BrateVia;

/** Names of algorithms as the JDK knows them. */
class Encoder {

    /** "SHA256" to "SHA-256", "SHA1" to "SHA-1"; other names unchanged. */
    public static String toHashName(String name) {
        if (name.matches("SHA(1|224|256|384|512)")) {
            return name.equals("SHA1") ? "SHA-1" : "SHA-" + name.substring(3);
        }
        return name;
    }
}
