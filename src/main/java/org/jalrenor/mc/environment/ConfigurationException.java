/*
 * Unchecked exception for invalid setup, such as an unsupported database driver class name.
 */
package org.jalrenor.mc.environment;

public class ConfigurationException extends RuntimeException {

    public ConfigurationException(final String message) {
        super(message);
    }

}
