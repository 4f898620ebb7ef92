/*
 * Exposes JVM system properties as a property source. Each lookup reads System properties live, so
 * values set after construction are seen, and an absent key yields an empty Optional.
 */
package org.jalrenor.mc.environment;

import java.util.Optional;
import java.util.Set;

public class SystemProperties extends AbstractProperties {
    SystemProperties(final Properties interpolatingProperties) {
        super(interpolatingProperties);
    }

    @Override
    protected Optional<String> getProperty(final String name) {
        return Optional.ofNullable(System.getProperty(name));
    }

    @Override
    public Set<String> names() {
        return System.getProperties().stringPropertyNames();
    }
}
