/*
 * Unchecked exception that only wraps a cause, constructible only within this package.
 */
package org.jalrenor.mc.environment;

class PropertyImportException extends RuntimeException {
    PropertyImportException(final Throwable cause) {
        super(cause);
    }
}
