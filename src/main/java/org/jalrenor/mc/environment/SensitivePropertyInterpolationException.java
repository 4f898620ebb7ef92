package org.jalrenor.mc.environment;

import java.text.MessageFormat;

/**
 * An exception to be thrown when an attempt to interpolate a sensitive property into a regular property is detected.
 */
public class SensitivePropertyInterpolationException extends PropertyException {
    /**
     * {0} is the referring name and {1} the sensitive one. Any apostrophe added here must be
     * doubled, because MessageFormat treats ' as a quote.
     */
    private static final String MESSAGE = "Regular property {0} referring sensitive property {1}";

    SensitivePropertyInterpolationException(final String referringPropertyName,
                                            final String sensitivePropertyName) {
        super(MessageFormat.format(MESSAGE, referringPropertyName, sensitivePropertyName));
    }
}
