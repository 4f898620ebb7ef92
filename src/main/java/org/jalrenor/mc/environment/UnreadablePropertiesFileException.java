package org.jalrenor.mc.environment;

/**
 * Unchecked wrapper; the cause carries all the detail.
 */
public class UnreadablePropertiesFileException extends RuntimeException {
    UnreadablePropertiesFileException(final Exception cause) {
        super(cause);
    }
}
