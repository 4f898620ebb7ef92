/*
 * Signals that one or more named properties are absent, joining all their names into one message.
 */
package org.jalrenor.mc.environment;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;

public class MissingPropertyException extends PropertyException {

    private static final String MESSAGE = "Missing property: {0}";

    /**
     * Creates an exception listing the names of the missing properties
     */
    public MissingPropertyException(Collection<String> missingPropertyNames) {
        // For the names a and b the message reads "Missing property: a, b". An empty collection
        // leaves nothing after the colon.
        super(MessageFormat.format(MESSAGE, toString(missingPropertyNames)));
    }

    public MissingPropertyException(String missingPropertyName) {
        this(Collections.singletonList(missingPropertyName));
    }

    private static String toString(Collection<String> missingPropertyNames) {
        return String.join(", ", missingPropertyNames);
    }
}
