/*
 * Unchecked exception that only wraps a cause, with no message of its own.
 */
package org.jalrenor.mc.environment;

class PropertyEncryptionException extends RuntimeException {
    PropertyEncryptionException(final Throwable cause) {
        super(cause);
    }
}
