/*
 * Supplies properties read from a classpath resource in a given format. Lookup and interpolation
 * are left to AbstractProperties through the getProperty and names overrides. The constructor
 * loads the resource once into a PropertySet. A missing or unreadable resource only logs a warning
 * and falls back to the format's empty set, so lookups then come back empty instead of failing.
 */
package org.jalrenor.mc.environment;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.environment.formats.Format;
import org.jalrenor.mc.environment.formats.PropertySet;

@Slf4j
public class ResourceProperties extends AbstractProperties {
    /**
     * Assigned by every branch of loadFromResource, so it is non-null once construction finishes.
     */
    private PropertySet propertySet;

    ResourceProperties(final String resourcePath, final Format format, final Properties interpolatingProperties) {
        super(interpolatingProperties);

        loadFromResource(resourcePath, format);
    }

    private void loadFromResource(final String resourcePath, final Format format) {
        // getResourceAsStream resolves a path without a leading slash relative to this class's
        // package, and returns null rather than throwing when nothing is found.
        try (final InputStream propertiesStream = this.getClass().getResourceAsStream(resourcePath)) {
            if (propertiesStream != null) {
                propertySet = format.load(propertiesStream);
            } else {
                log.warn("Unable to find resource {}; matching resource properties will be empty.",
                        resourcePath);

                propertySet = format.createEmpty();
            }
        } catch (final IOException ioe) {
            // Only IOException is caught here; any other exception from the format propagates out
            // of the constructor.
            log.warn("Unable to load resource {}; matching resource properties will be empty.", resourcePath, ioe);

            propertySet = format.createEmpty();
        }
    }

    @Override
    protected Optional<String> getProperty(final String name) {
        return propertySet.getProperty(name);
    }

    @Override
    public Set<String> names() {
        return propertySet.names();
    }
}
