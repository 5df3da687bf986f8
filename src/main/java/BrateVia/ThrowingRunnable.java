package BrateVia;

/**
 * Runnable whose body may throw {@link Exception}.
 */
public interface ThrowingRunnable {

    void run() throws Exception;

}
