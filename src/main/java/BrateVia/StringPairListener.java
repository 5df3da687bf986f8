package BrateVia;

/**
 * Listener for String/String pair callbacks
 *
 */
interface StringPairListener {

    void accept(String name, String value);
}
