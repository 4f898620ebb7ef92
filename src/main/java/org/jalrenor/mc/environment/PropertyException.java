package org.jalrenor.mc.environment;

/**
 * Abstract unchecked base; subclasses such as the sensitive-interpolation exception pass a
 * message.
 */
public abstract class PropertyException extends RuntimeException {
    PropertyException(String msg) {
        super(msg);
    }
}
