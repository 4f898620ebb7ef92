package org.jalrenor.mc.environment;

import ch.qos.logback.core.PropertyDefinerBase;

import java.util.Optional;

/**
 * Defines/evaluates the console logging format. If {@code shared.logging.enableJsonConsoleLogAppenders}
 * is set to true, the format is {@code json} ({@code shared.logging.consoleLog.format} does not have any effect).
 * Otherwise the format is {@code shared.logging.consoleLog.format}, or {@code jftext} if it is not defined.
 */
public class JfmcFormatPropertyDefiner extends PropertyDefinerBase {
    static final String DEFAULT_LOGGING_FORMAT = "jftext";

    @Override
    public String getPropertyValue() {
        NodeProperties nodeProperties;
        // If node properties cannot be obtained, fall back to the text format so the console
        // appender still gets a value.
        try {
            nodeProperties = EnvironmentProvider.getInstance().getNodeProperties();
        } catch (MissingPropertyException e) {
            return DEFAULT_LOGGING_FORMAT;
        }
        boolean enableJson;
        try {
            // Only a case-insensitive "true" turns JSON on. Any other value, or a missing
            // property, leaves it off.
            enableJson = nodeProperties.getValue("shared.logging.enableJsonConsoleLogAppenders").equalsIgnoreCase("true");
        } catch (MissingPropertyException e) {
            enableJson = false;
        }
        // JSON takes precedence over any configured consoleLog.format.
        if (enableJson) {
            return "json";
        }
        try {
            // A missing format property reaches the catch below and yields the default.
            return Optional.of(nodeProperties.getValue("shared.logging.consoleLog.format")).orElse(DEFAULT_LOGGING_FORMAT);
        } catch (MissingPropertyException e) {
            return DEFAULT_LOGGING_FORMAT;
        }
    }
}
