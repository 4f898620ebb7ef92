/*
 * Reports a property reference cycle, naming the property that closed the cycle and the chain of
 * names that led to it.
 */
package org.jalrenor.mc.environment;

import java.text.MessageFormat;
import java.util.Collection;

public class CyclicPropertyException extends PropertyException {

    private static final String MESSAGE = "Cycle detected in property {0}: {1}";

    CyclicPropertyException(String propertyName, Collection<String> cyclePropertyNames) {
        super(MessageFormat.format(MESSAGE, propertyName, toString(cyclePropertyNames)));
    }

    private static String toString(Collection<String> cyclePropertyNames) {
        // Joins in the collection's iteration order. For a deque filled by push, the most recent
        // referrer comes first, e.g. 'b -> a'.
        return String.join(" -> ", cyclePropertyNames);
    }
}
