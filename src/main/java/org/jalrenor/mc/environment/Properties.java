package org.jalrenor.mc.environment;

import java.util.Set;

/**
 * A read view over a single property source. Names are dotted keys.
 */
public interface Properties {
    Set<String> names();

    Set<String> sensitiveSuffixes();

    boolean isSensitive(String propertyName);

    boolean contains(String propertyName);

    String getRawValue(String propertyName);

    String getValue(String propertyName);

    String getObfuscatedValue(String propertyName);

    Properties getInterpolatingProperties();

    java.util.Properties asNativeProperties();

    java.util.Properties asNativeProperties(Set<String> propertyNames,
                                            boolean interpolate,
                                            boolean obfuscate);
}
