package ru.seltevo.bgbilling.common;

/**
 * Unchecked wrapper of an exception that a caller cannot declare.
 */
public class BGRuntimeException extends RuntimeException {

    /**
     * Body that may throw a checked exception.
     */
    @FunctionalInterface
    public interface ThrowingRunnable {
        void run() throws Exception;
    }

    public BGRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Runs body; a checked exception from it is rethrown as BGRuntimeException, an unchecked one
     * as it is.
     */
    public static void mask(ThrowingRunnable body) {
        try {
            body.run();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            // The message is copied from the cause and may be null. The original exception stays
            // reachable through getCause().
            throw new BGRuntimeException(e.getMessage(), e);
        }
    }
}
