/*
 * Properties with no entries: lookups return null, contains and isSensitive return false, and the
 * name sets are empty.
 */
package org.jalrenor.mc.environment;

import java.util.Collections;
import java.util.Set;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class EmptyProperties implements Properties {

    @Override
    public Set<String> names() {
        return Collections.emptySet();
    }

    @Override
    public Set<String> sensitiveSuffixes() {
        return Collections.emptySet();
    }

    @Override
    public boolean isSensitive(String name) {
        return false;
    }

    @Override
    public boolean contains(String name) {
        return false;
    }

    @Override
    public String getRawValue(String name) {
        return null;
    }

    @Override
    public String getValue(String name) {
        return null;
    }

    @Override
    public String getObfuscatedValue(String name) {
        return null;
    }

    @Override
    public Properties getInterpolatingProperties() {
        // Null here, not an interpolation source, so callers must check before using it.
        return null;
    }

    @Override
    public java.util.Properties asNativeProperties() {
        // A new instance on each call, so a caller can change it without affecting any other
        // caller.
        return new java.util.Properties();
    }

    @Override
    public java.util.Properties asNativeProperties(Set<String> propertyNames, boolean interpolate, boolean obfuscate) {
        return new java.util.Properties();
    }
}
